/*
 * Feeds a ListView with PunchCardHistoryModel.YDDK.ValueBean rows: YDMC, the YDRL value rounded to
 * whole kilocalories, and YDSL followed by its SLDW unit. Row views are recycled, with their
 * TextViews cached in a ViewHolder stored as the view's tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.PunchCardHistoryModel;

public class ExerciseWordInfoAdapter extends BaseAdapter {
    private Context context;
    private List<PunchCardHistoryModel.YDDK.ValueBean> items;

    public ExerciseWordInfoAdapter(Context context, List<PunchCardHistoryModel.YDDK.ValueBean> items) {
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating only when nothing is recycled keeps scrolling cheap. The else branch assumes
        // every recycled view came from this adapter and carries a ViewHolder tag.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_exercise_word_info,null);
            holder=new ViewHolder();
            holder.name= (TextView) convertView.findViewById(R.id.txt_YDMC);
            holder.calorie= (TextView) convertView.findViewById(R.id.txt_YDRL);
            holder.amount= (TextView) convertView.findViewById(R.id.txt_YDSL);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        holder.name.setText(items.get(position).YDMC);
        // Half-up rounding to zero decimals means a YDRL of 80.5 shows "81kcal" and 80.49 shows
        // "80kcal".
        holder.calorie.setText(new BigDecimal(items.get(position).YDRL).setScale(0, BigDecimal.ROUND_HALF_UP)+"kcal");
        holder.amount.setText(items.get(position).YDSL+items.get(position).SLDW);
        return convertView;
    }

    class ViewHolder{
        TextView name;
        TextView calorie;
        TextView amount;
    }
}
