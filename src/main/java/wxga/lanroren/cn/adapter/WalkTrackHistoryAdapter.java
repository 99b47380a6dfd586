/*
 * Lists one user's recorded walking tracks from rows of string maps. Each row shows the place, the
 * distance in kilometres, the duration, the average pace and the start time. Recycled rows are
 * reused through a holder in the view tag. Every row shows the same avatar, loaded from the uid
 * given to the constructor.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFDateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.modules.walk.WalkUtil;

/**
 * 描述：运动轨迹Adapter
 */

public class WalkTrackHistoryAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView imgPhoto = null;// 用户头像
        TextView txtPace = null;// 平均配速
        TextView txtDistance = null;// 运动里程
        TextView txtRunTime = null;// 运动时长
        TextView txtTime = null;// 运动时间
        TextView txtAddr = null;// 运动地址
    }

    private List<HashMap<String, String>> items = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
    private Date date = null;
    private LayoutInflater inflater;
    /**
     * Only the avatar URL uses this, so all rows show the same photo.
     */
    private String uid;

    public WalkTrackHistoryAdapter(List<HashMap<String, String>> list,
                                   Context context, String uid) {
        items = list;
        this.uid = uid;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row is inflated and its holder is stored. Otherwise the
        // stored holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_walktrackhistory, null);
            holder = new ViewHolder();
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtPace = (TextView) convertView.findViewById(R.id.txtPace);
            holder.txtDistance = (TextView) convertView
                    .findViewById(R.id.txtDistance);
            holder.txtRunTime = (TextView) convertView
                    .findViewById(R.id.txtRunTime);
            holder.txtAddr = (TextView) convertView.findViewById(R.id.txtAddr);
            holder.imgPhoto = (ImageView) convertView
                    .findViewById(R.id.imgPhoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded with no disk cache, so each bind fetches it again.
        Glide.with(holder.imgPhoto.getContext().getApplicationContext())
                .load(Constant.Photo_URL + "?id=" + uid)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imgPhoto);
        holder.txtAddr.setText(items.get(position).get("position"));
        // distance is divided by 1000 and shown with two decimals. For example, "5230" shows as
        // "5.23". A non-numeric value makes parseDouble throw.
        holder.txtDistance.setText(String.format("%.2f", Double.parseDouble(items.get(position).get("distance")) / 1000));
        // duration must parse as an integer. SFDateUtil.secToTime turns it into the text shown.
        holder.txtRunTime.setText(SFDateUtil.secToTime(Integer.parseInt(items.get(position).get("duration"))));
        // Pace comes from WalkUtil.getAvgPace, using the same duration and the distance in
        // kilometres. The result is formatted by SFDateUtil.formatMinAndSec.
        holder.txtPace.setText(SFDateUtil.formatMinAndSec
                (
                        WalkUtil.getAvgPace(Integer.parseInt(items.get(position).get("duration")),
                                Double.parseDouble(items.get(position).get("distance")) / 1000)
                ));
        // startTime must parse as an integer. SFDateUtil.SecondsToTime formats it with the "MM/dd
        // HH:mm" pattern.
        holder.txtTime.setText(SFDateUtil.SecondsToTime(
                Integer.parseInt(items.get(position).get("startTime")), "MM/dd HH:mm"));
        return convertView;
    }
}
