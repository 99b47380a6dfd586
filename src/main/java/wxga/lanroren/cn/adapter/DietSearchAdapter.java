/*
 * Shows food search results, each row with a round image from the media server, the food name, and
 * a calorie line built from DWRL and the unit text. Rows are built once per new view and reused
 * through a SearchHolder tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.math.BigDecimal;
import java.util.ArrayList;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.DietSearchData;

public class DietSearchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This empty list is replaced by the constructor argument.
	 */
	private ArrayList<DietSearchData.DietSearchDataInfo> items = new ArrayList<>();

	public DietSearchAdapter(Context context,
							 ArrayList<DietSearchData.DietSearchDataInfo> items) {
		this.context = context;
		this.items = items;
	}

	class SearchHolder {
		SFCircleImageView picture;
		TextView nameText;
		TextView calorieText;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchHolder searchHolder = null;

		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.item_diet_search,
					null);
			searchHolder = new SearchHolder();
			searchHolder.picture = (SFCircleImageView) convertView
					.findViewById(R.id.imgMID);
			searchHolder.nameText = (TextView) convertView
					.findViewById(R.id.txtSSMC);
			searchHolder.calorieText = (TextView) convertView
					.findViewById(R.id.txtRLXS);
			convertView.setTag(searchHolder);
		} else {
			searchHolder = (SearchHolder) convertView.getTag();
		}
		String name = items.get(position).CPMC;
		searchHolder.nameText.setText(name);
		// DWRL is multiplied by 100 and rounded half up to a whole number; e.g. DWRL 0.875 gives
		// 87.5, shown as 88 followed by "大卡/100" and the unit text.
		float rl = items.get(position).DWRL * 100.0F;
		BigDecimal rlDeci = new BigDecimal(rl);
		String rlStr = rlDeci.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
				+ "大卡/100" + items.get(position).SLDW_Text;
		searchHolder.calorieText.setText(rlStr);

		// DiskCacheStrategy.SOURCE caches the downloaded original rather than a resized copy, so
		// showing the same image at another size needs no second download.
		Glide.with(context.getApplicationContext()).load( Constant.Media_URL + "?id=" + items.get(position).CPTP)
				.asBitmap()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(searchHolder.picture);

		return convertView;
	}

}
