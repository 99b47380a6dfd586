/*
 * Shows each ExerciseData.ExerciseDataInfo as its YDMC title and a line with the YDSL amount, the
 * SLDW unit and computed kilocalories. The kcal figure scales DWRL by the factor given at
 * construction and by YDSL. Rows are recycled through a ViewHolder in the tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.ExerciseData;

public class ExerciseWordAdapter extends BaseAdapter {
    /**
     * Scratch value overwritten on every getView call. It holds only the last row bound and
     * carries nothing from one row to the next.
     */
    private int calories;
    private float ratio = 0;
    private Context context;
    private ArrayList<ExerciseData.ExerciseDataInfo> items = new ArrayList<>();

    public ExerciseWordAdapter(Context context, ArrayList<ExerciseData.ExerciseDataInfo> items, float factor) {
        this.context = context;
        this.items = items;
        this.ratio = factor;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is recycled. Reused views must already carry a
        // ViewHolder tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exercise_children, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.content = (TextView) convertView.findViewById(R.id.txtContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).YDMC);
        // The product DWRL × ratio × YDSL is rounded half-up to an int. For example, DWRL 2, ratio
        // 1.5 and YDSL 30 give 90, shown as "30" + SLDW + "/90Kcal".
        calories = new BigDecimal(items.get(position).DWRL * ratio * items.get(position).YDSL).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        holder.content.setText(items.get(position).YDSL + items.get(position).SLDW + "/" + calories + "Kcal");
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
    }
}
