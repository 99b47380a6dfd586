/*
 * Lists daily walking records, one row per SportData entry, showing distance, step count, calories
 * and date. getView reuses recycled rows through a holder stored in the view tag and formats each
 * value from the caller's list.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.SportData;

/**
 * 描述：步行运动数据Adapter
 */

public class WalkHistoryAdapter extends BaseAdapter {

    /**
     * Caches the four TextViews of a row so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView distance = null;// 里程
        TextView step = null;// 步数
        TextView calories = null;// 消耗热量
        TextView time = null;
    }

    private List<SportData> items = null;
    private LayoutInflater inflater;

    public WalkHistoryAdapter(List<SportData> list, Context context) {
        items = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row is inflated and its holder is stored in the tag.
        // Otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_walkhistory, null);
            holder = new ViewHolder();
            holder.distance = (TextView) convertView.findViewById(R.id.txtDistance);
            holder.time = (TextView) convertView.findViewById(R.id.txtTime);
            holder.step = (TextView) convertView.findViewById(R.id.txtStep);
            holder.calories = (TextView) convertView.findViewById(R.id.txtXHRL);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Distance is divided by 1000 and shown with two decimals. For example, 1234 becomes
        // "1.23". Both format calls use the default locale.
        holder.distance.setText(String.format("%.2f", items.get(position).getTotal_distance() / 1000.0F));
        holder.calories.setText(String.format("%.2f", items.get(position).getTotal_calories()));
        holder.step.setText(String.valueOf(items.get(position).getTotal_step()));
        // Dashes in the date become slashes. For example, "a-b-c" shows as "a/b/c".
        holder.time.setText(items.get(position).getDate().replace("-", "/"));
        return convertView;
    }
}
