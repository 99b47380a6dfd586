/*
 * Fills a list view with measurement history rows, each a string map whose "value" entry is shown
 * after rounding and whose "date" entry is shown as is. getView inflates the row layout only for a
 * new view and caches its two text views in a ViewHolder stored as the view's tag, so recycled
 * rows skip the lookups.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.base.util.SFMathUtil;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class DataHistoryAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so getCount and getView always read the caller's current list.
	 */
	private List<HashMap<String, String>> history ;
	Context context;
	
	public DataHistoryAdapter(Context context, List<HashMap<String, String>> history){
		this.history = history;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolder {
        public TextView txtMeasureValue = null;
        public TextView txtMeasureDate = null;
    }

	@Override
	public int getCount() {
		return history.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_datahistory, null);
            holder.txtMeasureValue = (TextView) convertView.findViewById(R.id.txtMeasureValue);
            holder.txtMeasureDate = (TextView) convertView.findViewById(R.id.txtMeasureDate);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Double.parseDouble throws if "value" is missing or not numeric; the number goes to
		// SFMathUtil.round with 2 as its second argument, and that result's toString() is what the
		// row shows.
		holder.txtMeasureValue.setText(SFMathUtil.round(Double.parseDouble(history.get(position).get("value")), 2).toString());
		holder.txtMeasureDate.setText(history.get(position).get("date"));
		return convertView;
	}
}
