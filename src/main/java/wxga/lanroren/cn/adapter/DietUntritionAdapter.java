/*
 * Shows nutrition text lines in alternating styles: position 0 and every even position get a light
 * background, right padding and the layout's own gravity, while odd positions get a transparent
 * background, left padding and left, vertically centred text. Views are reused, so each branch
 * sets all three properties again.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.base.util.SFMobileUtil;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;

public class DietUntritionAdapter extends BaseAdapter {

	private List<String> items = new ArrayList<String>();
	private Context context;

	public DietUntritionAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	class UntritionHolder {
		TextView textView;
		/**
		 * Gravity read from the layout when the view is first inflated, kept so even rows can
		 * restore it after the view was styled as an odd row.
		 */
		int gravity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UntritionHolder untritionHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_diet_untrition,
					null);
			untritionHolder = new UntritionHolder();
			untritionHolder.textView = (TextView) convertView
					.findViewById(R.id.tvContent);
			untritionHolder.gravity = untritionHolder.textView.getGravity();
			convertView.setTag(untritionHolder);
		} else {
			untritionHolder = (UntritionHolder) convertView.getTag();
		}
		untritionHolder.textView.setText(items.get(position));
		// Position 0 gets the same styling as the other even positions.
		if(position == 0){
			untritionHolder.textView
					.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteSmoke));
			untritionHolder.textView.setPadding(0, 0, SFMobileUtil.px2dip(context, 30.0F), 0);
			untritionHolder.textView.setGravity(untritionHolder.gravity);
		}else{
			if (position % 2 == 0) {
				untritionHolder.textView
						.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteSmoke));
				untritionHolder.textView.setPadding(0, 0, SFMobileUtil.px2dip(context, 30.0F), 0);
				untritionHolder.textView.setGravity(untritionHolder.gravity);
			} else {
				// Odd positions, e.g. 1 and 3, move the padding to the left side and pin the text
				// left.
				untritionHolder.textView.setBackgroundColor(Color.TRANSPARENT);
				untritionHolder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				untritionHolder.textView.setPadding(SFMobileUtil.px2dip(context, 30.0F), 0, 0, 0);
			}
		}
		return convertView;
	}

}
