/*
 * Shows a walking leaderboard from rows of string maps. Each row sets a rank badge or number, an
 * avatar, a shortened nickname, a value with a unit picked by rank type, and a like control.
 * Recycled rows are reused through a holder in the view tag, so every branch sets all the fields
 * it changes. The like area carries the user's UID as its tag, and a single click listener passed
 * in by the caller handles every row.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.util.SFStringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;

/**
 * 描述：步行排名Adapter
 */

public class WalkRankAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so that recycled rows are rebound without findViewById.
     */
    public class ViewHolder {
        LinearLayout lineWalkRank = null;// 步行排名布局
        TextView txtRank = null;// 排名
        ImageView imgPhoto = null;// 用户头像
        TextView txtNickname = null;// 昵称
        TextView txtSummary = null;// 排名数据摘要
        TextView txtUnit = null;//单位
        LinearLayout lineGood = null;// 点赞布局
        ImageView imgGood = null;// 是否点赞
        TextView txtGoodCount = null;// 点赞计数
    }


    /**
     * Needed for colour lookups and for Glide's application context.
     */
    private Context context = null;
    private List<HashMap<String, String>> items = null;
    /**
     * One listener is shared by all rows. It tells rows apart by the UID stored in the like area's
     * tag.
     */
    private View.OnClickListener clickListener = null;// 点赞时的点击监听
    private LayoutInflater inflater;

    public WalkRankAdapter(Context context, List<HashMap<String, String>> list,
                           View.OnClickListener listener) {
        this.context = context;
        items = list;
        clickListener = listener;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_walkrank, null);
            holder.lineWalkRank = (LinearLayout) convertView.findViewById(R.id.lineWalkRank);
            holder.txtRank = (TextView) convertView.findViewById(R.id.txtItemRank);
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgItemPhoto);
            holder.txtNickname = (TextView) convertView.findViewById(R.id.txtItemKHNC);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.txtItemPMSJ);
            holder.txtUnit = (TextView) convertView.findViewById(R.id.txtItemUnit);
            holder.lineGood = (LinearLayout) convertView.findViewById(R.id.lineGood);
            holder.imgGood = (ImageView) convertView.findViewById(R.id.imgGood);
            holder.txtGoodCount = (TextView) convertView.findViewById(R.id.txtGoodCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded by the PHOTO id with no disk cache, so every bind fetches it again.
        Glide.with(context.getApplicationContext())
                .load(Constant.Photo_URL + "?id=" + items.get(position).get("PHOTO"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imgPhoto);

        // PM must parse as an integer, or parseInt throws. Ranks 1 to 3 get a medal background and
        // empty text, because a recycled row may still hold an old number.
        if (Integer.parseInt(items.get(position).get("PM")) == 1) {
            holder.txtRank.setBackgroundResource(R.drawable.icon_r1);
            holder.txtRank.setText("");
        } else if (Integer.parseInt(items.get(position).get("PM")) == 2) {
            holder.txtRank.setBackgroundResource(R.drawable.icon_r2);
            holder.txtRank.setText("");
        } else if (Integer.parseInt(items.get(position).get("PM")) == 3) {
            holder.txtRank.setBackgroundResource(R.drawable.icon_r3);
            holder.txtRank.setText("");
        } else {
            // Other ranks clear any medal background left by a recycled row and show the number
            // itself in black.
            holder.txtRank.setBackgroundColor(ContextCompat.getColor(context,
                    android.R.color.transparent));
            holder.txtRank.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.txtRank.setText(items.get(position).get("PM"));
        }
        // The nickname passes through SFStringUtil.formatString with 6 before it is shown.
        holder.txtNickname.setText(SFStringUtil.formatString(6, items.get(position).get("KHNC")));
        holder.txtSummary.setText(items.get(position).get("PMSJ"));
        // RANKTYPE picks the unit: "1" means steps, "2" means minutes, "3" or "13" means distance,
        // and any other value falls back to minutes. A missing RANKTYPE makes equals throw.
        if(items.get(position).get("RANKTYPE").equals("1"))
        {
            holder.txtUnit.setText(R.string.Step);
        }else if (items.get(position).get("RANKTYPE").equals("2"))
        {
            holder.txtUnit.setText(R.string.Minutes);
        }else if(items.get(position).get("RANKTYPE").equals("3") || items.get(position).get("RANKTYPE").equals("13"))
        {
            holder.txtUnit.setText(R.string.Distance_Unit);
        }else
        {
            holder.txtUnit.setText(R.string.Minutes);
        }
        // The tag is reset on every bind, so a recycled row reports the UID of the user it now
        // shows.
        holder.lineGood.setTag(items.get(position).get("UID"));
        holder.lineGood.setOnClickListener(clickListener);
        holder.txtGoodCount.setText(items.get(position).get("GOOD_COUNT"));
        // A GOOD_SELF of "true", in any case, shows the filled icon. Any other value, including
        // null, shows the empty one.
        if (Boolean.parseBoolean(items.get(position).get("GOOD_SELF"))) {
            holder.imgGood.setImageResource(R.drawable.good_f);
        } else {
            holder.imgGood.setImageResource(R.drawable.good_n);
        }
        return convertView;
    }
}
