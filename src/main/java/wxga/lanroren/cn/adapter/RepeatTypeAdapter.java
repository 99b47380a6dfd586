/*
 * Shows a list of string maps as item_repeattype cells, each displaying its "Key" text and
 * highlighted when its "Value" is "1". getView reuses cells through a holder kept as the view tag,
 * and recolors every cell on each call.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;

public class RepeatTypeAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> repeatItems;

    public RepeatTypeAdapter(Context context, List<HashMap<String, String>> repeatItems) {
        this.context = context;
        this.repeatItems = repeatItems;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return repeatItems.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepeatTypeHolder holder;
        View rowView = null;
        // New cells are inflated without a parent and get a new holder; recycled ones reuse
        // convertView and its holder.
        if (convertView == null) {
            holder = new RepeatTypeHolder();

            rowView = inflater.inflate(R.layout.item_repeattype, null);
            holder.container = (LinearLayout) rowView
                    .findViewById(R.id.lineRepeatType);
            holder.dayText = (TextView) rowView
                    .findViewById(R.id.txtDay);
            rowView.setTag(holder);
        } else {
            holder = (RepeatTypeHolder) convertView.getTag();
            rowView = convertView;
        }

        holder.dayText.setText(repeatItems.get(position).get("Key"));
        // Each map needs a "Value" entry, since a missing one makes equals throw
        // NullPointerException. "1" gives a greenBlue background and white text; any other value,
        // such as "0" or "true", gets lightGray and gray.
        if (repeatItems.get(position).get("Value").equals("1")) {
            holder.container
                    .setBackgroundResource(R.color.greenBlue);
            holder.dayText.setTextColor(context.getResources().getColor(
                    R.color.white));
        } else {
            holder.container
                    .setBackgroundResource(R.color.lightGray);
            holder.dayText.setTextColor(context.getResources().getColor(
                    R.color.gray));
        }
        return rowView;
    }

    /**
     * Both fields are set before the tag is attached, so a recycled cell's holder already has both
     * views looked up.
     */
    private class RepeatTypeHolder {
        LinearLayout container = null;
        TextView dayText = null;
    }
}
