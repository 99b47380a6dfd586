/*
 * Binds form fields, one per string map in items, each with a label and an EditText whose edits
 * are written back into the same map under "Value". Each recycled row's ViewHolder points at the
 * map it currently shows, and a single TextWatcher added per new view writes to whatever map that
 * is, so edits follow the row's present position.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class DataItemAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<HashMap<String, String>> items;
	
	public DataItemAdapter(Context context, List<HashMap<String, String>> items){
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}
	public class ViewHolder {
        public TextView txtDataItem = null;
        public EditText edtDataItem = null;
        /**
         * The map this row currently shows; the watcher writes into it, and it is null while
         * getView swaps in new data.
         */
        public HashMap<String, String> item = null;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dataitem, null);
            holder.txtDataItem = (TextView) convertView.findViewById(R.id.txtDataItem);
            holder.edtDataItem = (EditText) convertView.findViewById(R.id.edtDataItem);
            // The anonymous watcher needs a final reference; it reads item at edit time, not at
            // creation.
            final ViewHolder watched = holder;
            holder.edtDataItem.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    if (watched.item != null) {
                        watched.item.put("Value", s.toString());
                    }
                }
            });
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// With a unit, e.g. Name "Weight" and Unit "kg", the label reads "Weight( kg )"; an empty
		// or missing unit leaves only the name.
		if(!TextUtils.isEmpty(items.get(position).get("Unit"))){
			holder.txtDataItem.setText(items.get(position).get("Name") + "( " + items.get(position).get("Unit") + " )");
		}else{
			holder.txtDataItem.setText(items.get(position).get("Name"));
		}
		holder.txtDataItem.setTag(items.get(position).get("NotNull"));
		holder.edtDataItem.setTag(items.get(position).get("Key"));
		// Clearing item before setText matters because setText fires afterTextChanged; without it
		// the new row's value would be written into the previous row's map. The map is attached
		// only once the text is in place.
		holder.item = null;
		holder.edtDataItem.setText(items.get(position).get("Value"));
		holder.item = items.get(position);
		return convertView;
	}

}
