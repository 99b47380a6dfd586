/*
 * Lists name/value rows, each row a map read by the keys "Name", "Unit" and "Value". getView
 * reuses row views through a ViewHolder stored as the tag. It appends the unit to the name when
 * the row has one.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class ViewDataAdapter extends BaseAdapter {

    List<HashMap<String, String>> rows;
    Context context;

    private LayoutInflater inflater;

    public ViewDataAdapter(Context context, List<HashMap<String, String>> rows) {
        this.rows = rows;
        this.context = context;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * getItem and getItemId return a fixed null and 0, so row data is reached only through the
     * list itself.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_viewdata, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.txtItemName);
            holder.valueText = (TextView) convertView.findViewById(R.id.txtItemValue);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // TextUtils.isEmpty treats both a missing key (null) and "" as no unit, so such rows show
        // the bare name. Otherwise Name "Weight" and Unit "kg" give "Weight( kg )".
        if (!TextUtils.isEmpty(rows.get(arg0).get("Unit"))) {

            holder.nameText.setText(rows.get(arg0).get("Name") + "( " + rows.get(arg0).get("Unit") + " )");
        } else {

            holder.nameText.setText(rows.get(arg0).get("Name"));
        }

        holder.valueText.setText(rows.get(arg0).get("Value"));

        return convertView;
    }

    public class ViewHolder {

        TextView nameText = null;
        TextView valueText = null;

    }

}
