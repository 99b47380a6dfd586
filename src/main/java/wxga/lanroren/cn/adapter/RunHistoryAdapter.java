/*
 * Lists run records, each a map of strings, as item_runhistory rows. getView parses the
 * "distance", "duration" and "startTime" entries into numbers and formats them through SFDateUtil
 * and WalkUtil, while "position" is shown as is. Rows are recycled through a ViewHolder kept in
 * the view tag, and getItem returns the record map itself.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.modules.walk.WalkUtil;

//自定义的Adapter

public class RunHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HashMap<String, String>> records = null;

    public RunHistoryAdapter(List<HashMap<String, String>> list, Context context) {
        records = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_runhistory, null);
            holder = new ViewHolder();
            /**得到各个控件的对象*/
            holder.time = (TextView) convertView.findViewById(R.id.txtTime);
            holder.pace = (TextView) convertView.findViewById(R.id.txtPace);
            holder.distance = (TextView) convertView.findViewById(R.id.txtDistance);
            holder.runTime = (TextView) convertView.findViewById(R.id.txtRunTime);
            holder.address = (TextView) convertView.findViewById(R.id.txtAddr);
            convertView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }

        holder.address.setText(records.get(position).get("position"));
        // The "distance" value is divided by 1000 and printed with two decimals, so "5234" shows
        // as "5.23". String.format uses the default locale, which may print a comma instead of a
        // point.
        holder.distance.setText(String.format("%.2f", Double.parseDouble(records.get(position).get("distance")) / 1000));
        holder.runTime.setText(SFDateUtil.secToTime(Integer.parseInt(records.get(position).get("duration"))));
        // Pace is WalkUtil.getAvgPace of the parsed "duration" and distance / 1000, then formatted
        // by SFDateUtil.formatMinAndSec. All number fields must be present and numeric, because
        // parseInt and parseDouble throw otherwise.
        holder.pace.setText(SFDateUtil.formatMinAndSec(WalkUtil.getAvgPace(Integer.parseInt(records.get(position).get("duration")), Double.parseDouble(records.get(position).get("distance")) / 1000)));
        // "startTime" is parsed as an int and formatted with the "yyyy/MM/dd" pattern.
        holder.time.setText(SFDateUtil.SecondsToTime(Integer.parseInt(records.get(position).get("startTime")), "yyyy/MM/dd"));

        return convertView;
    }

    public class ViewHolder {
        TextView pace = null;
        TextView distance = null;
        TextView runTime = null;
        TextView time = null;
        TextView address = null;
    }
}
