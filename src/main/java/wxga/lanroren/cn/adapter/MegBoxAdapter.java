/*
 * Supplies a list view with one row per map, filling four text fields from the keys "DepName",
 * "Contact", "Tel" and "Addr". Rows are reused through a ViewHolder stored as the view's tag, and
 * getItem returns the backing map for the position.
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

public class MegBoxAdapter extends BaseAdapter {
    Context context;
    List<HashMap<String, String>> items;
    LayoutInflater inflater;
    public MegBoxAdapter(Context context, List<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Caches the row's four TextViews so a recycled row can be refilled without looking them up
     * again.
     */
    public class ViewHolder {
        TextView nameView = null;
        TextView contactView = null;
        TextView telView = null;
        TextView addressView = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        // Only a new row is inflated and has its TextViews looked up. A recycled convertView
        // already carries its holder in the tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_mebbox, null);
            viewholder.nameView = (TextView)convertView.findViewById(R.id.txtDepName);
            viewholder.contactView = (TextView)convertView.findViewById(R.id.txtContact);
            viewholder.telView = (TextView)convertView.findViewById(R.id.txtTel);
            viewholder.addressView = (TextView)convertView.findViewById(R.id.txtAddr);
            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder)convertView.getTag();
        }
        // A missing key makes get return null, and TextView.setText(null) shows an empty field
        // rather than failing.
        viewholder.nameView.setText(items.get(position).get("DepName"));
        viewholder.contactView.setText(items.get(position).get("Contact"));
        viewholder.telView.setText(items.get(position).get("Tel"));
        viewholder.addressView.setText(items.get(position).get("Addr"));
        return convertView;
    }
}
