/*
 * Feeds a ListView with PunchCardHistoryModel.SSDK.ValueBean rows. Each row shows CPMC, the SSRL
 * value rounded to whole kilocalories, and SSSL joined with its SLDW_Text unit. Recycled row views
 * are reused through a ViewHolder kept in the view's tag.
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

public class DietWordInfoAdapter extends BaseAdapter {
    private Context context;
    private List<PunchCardHistoryModel.SSDK.ValueBean> items;

    public DietWordInfoAdapter(Context context, List<PunchCardHistoryModel.SSDK.ValueBean> items) {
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
        // A view is inflated only when the list has none to recycle. The holder in its tag saves
        // later findViewById lookups, so every reused view must carry a ViewHolder tag.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_diet_word_info,null);
            holder=new ViewHolder();
            holder.productName= (TextView) convertView.findViewById(R.id.txt_CPMC);
            holder.calorie= (TextView) convertView.findViewById(R.id.txt_SSRL);
            holder.amount= (TextView) convertView.findViewById(R.id.txt_SSSL);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        holder.productName.setText(items.get(position).CPMC);
        // SSRL is rounded half-up to zero decimals before the unit is appended, so 152.5 shows as
        // "153kcal" and 152.4 as "152kcal".
        holder.calorie.setText(new BigDecimal(items.get(position).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP)+"kcal");
        holder.amount.setText(items.get(position).SSSL+items.get(position).SLDW_Text);
        return convertView;
    }

    class ViewHolder{
        TextView productName;
        TextView calorie;
        TextView amount;
    }
}
