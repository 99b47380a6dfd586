/*
 * Shows a list of reminder alarms. Each row gets the reminder text, a time cut from the stored
 * time string, a repeat summary decoded from the cycle code, and an icon chosen by reminder type.
 * getView reuses recycled rows through a holder kept in the view tag and reads everything from the
 * caller's list by position.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFBitMapUtil;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.AlarmItem;

/**
 * 描述：闹钟设置 Adapter
 */

class AlarmAdapter extends BaseAdapter {

    /**
     * Holds the row's child views so that a recycled row is bound without calling findViewById
     * again.
     */
    private class AlarmViewHolder {
        TextView txtContent = null;// 提醒内容
        TextView txtTime = null;// 提醒时间
        TextView txtRepeat = null;// 提醒重复
        ImageView imgMark = null;// 提醒图标
    }

    /**
     * Week day labels starting with Sunday; index k-1 matches the weekly flag at character k of
     * the cycle code.
     */
    private String[] weekNames = {"日", "一", "二", "三", "四", "五", "六"};
    private LayoutInflater inflater;
    private Context context;
    private List<AlarmItem> alarms;

    AlarmAdapter(Context context, List<AlarmItem> dataList) {
        alarms = dataList;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        AlarmViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and its holder is
        // stored in the tag. Otherwise the holder is read back from the tag.
        if (null == view) {
            view = inflater.inflate(R.layout.item_alarm, null);
            holder = new AlarmViewHolder();
            holder.txtContent = (TextView) view.findViewById(R.id.txtTXNR);
            holder.txtTime = (TextView) view.findViewById(R.id.txtTXSJ);
            holder.txtRepeat = (TextView) view.findViewById(R.id.txtTXZQ);
            holder.imgMark = (ImageView) view
                    .findViewById(R.id.imgMark);
            view.setTag(holder);
        } else {
            holder = (AlarmViewHolder) view.getTag();
        }

        holder.txtContent.setText(alarms.get(i).getTXNR());
        // Upper-casing the code lets lowercase markers match the checks below. The time text needs
        // at least 16 characters, because substring(10, 16) throws otherwise.
        String TXZQ = alarms.get(i).getTXZQ().toUpperCase();
        // 显示提醒时间（只取时间）
        holder.txtTime.setText(alarms.get(i).getTXSJ().substring(10, 16));

        // 判断提醒周期
        if (TXZQ.contains("O")) {
            holder.txtRepeat.setText("仅一次");
        } else {
            // "O" is checked before "D" and "W", so a code that contains "O" always shows as
            // one-time.
            if (TXZQ.contains("D")) {
                holder.txtTime.setText(alarms.get(i).getTXSJ().substring(10, 16));
                holder.txtRepeat.setText("每天");
            } else if (TXZQ.contains("W")) {
                // Characters 1 to 7 are day flags. For example, with '1' at indices 2 and 6, the
                // loop appends 一 and 五, giving "周一五".
                StringBuilder value = new StringBuilder();
                value.append("周");
                for (int k = 1; k <= 7; k++) {
                    char check = TXZQ.charAt(k);
                    if (check == '1')
                        value.append(weekNames[k - 1]);
                }
                holder.txtRepeat.setText(value.toString());
            } else {
                // Any other code is read as monthly: characters 1 to 31 flag days of the month.
                // With flags at 1 and 15, the text is "1 15 号 ". The code must be at least 32
                // characters long.
                StringBuilder value = new StringBuilder();
                for (int k = 1; k <= 31; k++) {
                    char check = TXZQ.charAt(k);
                    if (check == '1')
                        value.append(k).append(" ");
                }
                value.append("号 ");
                holder.txtRepeat.setText(value.toString());
            }
        }
        // The icon is loaded from assets by name, built from the reminder type.
        holder.imgMark.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(
                context, "khtx/warning_" + alarms.get(i).getTXLX() + ".png"));
        return view;
    }
}
