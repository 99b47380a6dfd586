/*
 * Shows one row per string map in items, with its "Dep" and "Count" entries in two text views; a
 * row is inflated once and its views cached in a ViewHolder tag for reuse.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class DepMegBoxAdapter extends BaseAdapter {
	Context context;
	List<HashMap<String, String>> items;
	LayoutInflater inflater;

	public DepMegBoxAdapter(Context context,
							List<HashMap<String, String>> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolder {
		TextView depText = null;
		TextView countText = null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the backing map for the position, while getItemId returns 0 for every row.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_depmegbox, null);
			holder.depText = (TextView) convertView.findViewById(R.id.txtDep);
			holder.countText = (TextView) convertView.findViewById(R.id.txtCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// A missing key gives null, which a TextView shows as empty text; the list is read on each
		// bind, so changes to it appear once rows are bound again.
		holder.countText.setText(items.get(position).get("Count"));
		holder.depText.setText(items.get(position).get("Dep"));
		return convertView;
	}

}
