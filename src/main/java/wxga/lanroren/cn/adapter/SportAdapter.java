/*
 * Feeds a ListView with one row per SportHSItem, each row showing a day, a time, a step count, a
 * distance and a completion percentage. getView inflates the row layout only for a new view and
 * keeps its widgets in a ViewHolder stored as the view's tag. It then rebinds every field on each
 * call, so a reused view never shows an earlier row's values. Styling follows the data: the
 * completion colour depends on the percentage, and the last row gets a different background.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.SportHSItem;

public class SportAdapter extends BaseAdapter {

    private Context context = null;

    private List<SportHSItem> items = null;

    public SportAdapter(Context context,List<SportHSItem> items){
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

    /**
     * Every row reports id 0; this adapter never uses row identity.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hf_sport_hs_listitem,null);
            holder.dayText = (TextView)convertView.findViewById(R.id.txt_hf_sport_clsj_d);
            holder.distanceText = (TextView)convertView.findViewById(R.id.txt_hf_sport_BXJL);
            holder.timeText = (TextView)convertView.findViewById(R.id.txt_hf_sport_clsj);
            holder.stepsText = (TextView)convertView.findViewById(R.id.txt_hf_sport_SJBS);
            holder.completionText = (TextView)convertView.findViewById(R.id.txt_hf_sportWCBFB);
            holder.container = (RelativeLayout)convertView.findViewById(R.id.rlYDXX);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // getiBXJL is divided by 1000.0 and shown with one decimal, so 12500 becomes "12.5";
        // String.format uses the default locale, so the decimal separator can be a comma.
        holder.distanceText.setText(String.format("%.1f",items.get(position).getiBXJL()/1000.0));
        holder.stepsText.setText(String.valueOf(items.get(position).getiSJBS()));
        holder.timeText.setText(items.get(position).getsCLSJ());
        holder.dayText.setText(items.get(position).getsCLSJ_D());
        holder.completionText.setText(String.format("%.1f",items.get(position).getWCBFB())+"%");
        // Only values strictly above 100 show green, and anything up to and including 100 shows
        // red, so exactly 100.0 is red. Both branches set a colour because a recycled view keeps
        // its previous one.
        if(items.get(position).getWCBFB()>100 ){
            holder.completionText.setTextColor(ContextCompat.getColor(context,R.color.lawnGreen));
        }else{
            holder.completionText.setTextColor(ContextCompat.getColor(context,R.color.darkRed));
        }
        // Only the row at index size-1 gets the bottom background; the else branch resets any
        // recycled view that was once the last row.
        if(position==items.size()-1){
            holder.container.setBackgroundResource(R.drawable.hisdata_bg_bottom);
        }else{
            holder.container.setBackgroundResource(R.drawable.hisdata_bg);
        }
        return convertView;
    }

    public static class ViewHolder{
        private TextView completionText;
        private TextView stepsText;
        private TextView distanceText;
        private TextView timeText;
        private TextView dayText;
        private RelativeLayout container;
    }
}
