/*
 * Shows a list of selectable options, each given as a map with the keys "Value" (label text),
 * "Key" (icon and tag id) and "Check" ("1" when selected). getView recycles rows through an
 * ItemViewHolder and restyles each one from its Check flag. A checked row gets the check icon, a
 * greenBlue background and white text; any other row gets the plain icon, a lightGray background
 * and gray text.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class TXLBAdapter extends BaseAdapter {

    private List<HashMap<String, String>> data;

    private LayoutInflater inflater;

    Context context;

    public TXLBAdapter(Context context, List<HashMap<String, String>> data) {

        this.context = context;
        this.data = data;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(int arg0, View convertView, ViewGroup arg2) {

        ItemViewHolder holder;

        if (convertView == null) {

            holder = new ItemViewHolder();

            convertView = inflater.inflate(R.layout.item_txlb, null);

            holder.container = (LinearLayout) convertView.findViewById(R.id.lineTXLB);

            holder.icon = (ImageView) convertView.findViewById(R.id.imgTXLB);

            holder.label = (TextView) convertView.findViewById(R.id.txtTXLB);

            convertView.setTag(holder);

        } else {

            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.label.setText(data.get(arg0).get("Value"));

        // The Key is stored on the label so code holding the row view can recover it without the
        // list.
        holder.label.setTag(data.get(arg0).get("Key"));

        // Every row map must contain Check, since equals is called on its value; only the exact
        // string "1" counts as checked.
        if (data.get(arg0).get("Check").equals("1")) {

            // Icon files are named by Key: Key 3 loads "khtx/icon_check_3.png" here and
            // "khtx/icon_3.png" when unchecked.
            Bitmap icon = SFBitMapUtil.getImageFromAssetsFile(context, "khtx/icon_check_" + data.get(arg0).get("Key") + ".png");
            holder.icon.setImageBitmap(icon);

            // Both branches set the icon, background and text colour, so a recycled row never
            // keeps the other state's look.
            holder.container.setBackgroundResource(R.color.greenBlue);
            holder.label.setTextColor(context.getResources().getColor(android.R.color.white));

        } else {
            Bitmap icon = SFBitMapUtil.getImageFromAssetsFile(context, "khtx/icon_" + data.get(arg0).get("Key") + ".png");
            holder.icon.setImageBitmap(icon);
            holder.container.setBackgroundResource(R.color.lightGray);
            holder.label.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return convertView;
    }

    private class ItemViewHolder {

        LinearLayout container = null;

        ImageView icon = null;

        TextView label = null;
    }

}
