/*
 * Shows day entries in a two-column layout where each inflated item_data7 row has a left and a
 * right cell. An index whose 1-based number is even (1, 3, 5) fills the left cell, and any other
 * index fills the right cell. Labels come from dayNames by index, so dates can hold at most seven
 * entries. A day whose date string is contained in selectedDate gets the "on" backgrounds and
 * black text. Other days get the drawables, colors and visibility captured from the freshly
 * inflated layout. Every shown cell is tagged with its date and wired to the shared click
 * listener.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;

public class Data7DietAdapter extends BaseAdapter{
    /**
     * This initial list is always replaced by the constructor argument.
     */
    private List<String> dates = new ArrayList<>();
    private String[] dayNames = {"第一天","第二天","第三天","第四天","第五天","第六天","第七天"};
    private Context context;
    /**
     * Matched with contains, so it must not be null. A selectedDate holding several date strings
     * marks each of them as selected.
     */
    private String selectedDate;
    private  View.OnClickListener clickListener;

    public Data7DietAdapter(Context context, List<String> dates, String currentDate, View.OnClickListener clickListener) {
        this.context = context;
        this.dates = dates;
        this.selectedDate = currentDate;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DietHolder holder;
        // Defaults are read right after inflation, before any cell is styled, so recycled rows can
        // later be reset to the layout's own look.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_data7,null);
            holder= new DietHolder();
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rlRight);
            holder.rightText = (TextView) convertView.findViewById(R.id.tvRightData);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.ivRight);
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.rlLeft);
            holder.leftText = (TextView) convertView.findViewById(R.id.tvLeftData);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.ivLeft);
            holder.rightBg = holder.rightLayout.getBackground();
            holder.rightIconBg = holder.rightIcon.getBackground();
            holder.rightColor = holder.rightText.getTextColors();
            holder.rightVisibility = holder.rightLayout.getVisibility();
            holder.leftBg = holder.leftLayout.getBackground();
            holder.leftIconBg = holder.leftIcon.getBackground();
            holder.leftColor = holder.leftText.getTextColors();
            holder.leftVisibility = holder.leftLayout.getVisibility();
            convertView.setTag(holder);
        }else {
            holder = (DietHolder) convertView.getTag();
        }
        // Traces as follows: position 0 gives 1 % 2 = 1 and uses the right cell, while position 1
        // gives 2 % 2 = 0 and uses the left cell.
        if((position+1)%2==0){//偶数为左边
            // Restores the unused cell to its inflated visibility, so a recycled row last used for
            // the other side does not keep showing it.
            holder.rightLayout.setVisibility(holder.rightVisibility);
            if (selectedDate.contains(dates.get(position))) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftLayout.setBackgroundResource(R.drawable.bg_dayleft_on);
                holder.leftIcon.setBackgroundResource(R.drawable.icon_fsenter_on);
                // Indexes dayNames by position, which throws for any position past 6.
                holder.leftText.setText(dayNames[position]);
                holder.leftText.setTextColor(Color.BLACK);
                holder.leftLayout.setTag(dates.get(position));
                holder.leftLayout.setOnClickListener(clickListener);
            }else {
                holder.leftLayout.setVisibility(View.VISIBLE);
                // Puts back the inflated background, icon and text colors, undoing any "on"
                // styling left from an earlier bind of this row.
                holder.leftLayout.setBackgroundDrawable(holder.leftBg);
                holder.leftIcon.setBackgroundDrawable(holder.leftIconBg);
                holder.leftText.setTextColor(holder.leftColor);
                holder.leftText.setText(dayNames[position]);
                holder.leftLayout.setTag(dates.get(position));
                holder.leftLayout.setOnClickListener(clickListener);
            }
        }else {
            holder.leftLayout.setVisibility(holder.leftVisibility);
            // Mirrors the left-cell branch for the right cell, using the right-side "on"
            // background.
            if (selectedDate.contains(dates.get(position))) {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setBackgroundResource(R.drawable.bg_dayright_on);
                holder.rightIcon.setBackgroundResource(R.drawable.icon_fsenter_on);
                holder.rightText.setText(dayNames[position]);
                holder.rightText.setTextColor(Color.BLACK);
                holder.rightLayout.setTag(dates.get(position));
                holder.rightLayout.setOnClickListener(clickListener);

            } else {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setBackgroundDrawable(holder.rightBg);
                holder.rightIcon.setBackgroundDrawable(holder.rightIconBg);
                holder.rightText.setTextColor(holder.rightColor);
                holder.rightText.setText(dayNames[position]);
                holder.rightLayout.setTag(dates.get(position));
                holder.rightLayout.setOnClickListener(clickListener);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views together with the original drawables, text colors and visibility read
     * at inflation, which getView uses to reset unselected cells.
     */
    class DietHolder{
        RelativeLayout rightLayout;
        TextView rightText;
        ImageView rightIcon;
        RelativeLayout leftLayout;
        TextView leftText;
        ImageView leftIcon;
        Drawable rightBg;
        Drawable rightIconBg;
        ColorStateList rightColor;
        int rightVisibility;
        Drawable leftBg;
        Drawable leftIconBg;
        ColorStateList leftColor;
        int leftVisibility;
    }

}
