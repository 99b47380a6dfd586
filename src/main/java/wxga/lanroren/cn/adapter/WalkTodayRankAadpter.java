/*
 * Shows today's walking ranking from rows of string maps. Each row has a rank badge or number, an
 * avatar, a shortened nickname, a value with a step or distance unit, and a like control tied to
 * the caller's click listener. getView inflates a new row on every call and ignores convertView,
 * so no earlier state can carry over between rows. The like area carries the user's UID as its
 * tag, which lets the single shared listener tell rows apart.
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
 * 描述：今日排行 Adapter
 */

public class WalkTodayRankAadpter extends BaseAdapter {

    public class ViewHolder {
        public LinearLayout lineWalkRank = null;// 步行今日排名布局
        public TextView txtItemRank = null;// 今日排名名次
        public ImageView imgItemPhoto = null;// 今日用户头像
        public TextView txtItemKHNC = null;// 今日用户昵称
        public TextView txtItemPMSJ = null;// 排名摘要
        public LinearLayout lineGood = null;// 点赞布局
        public TextView txtGoodCount = null;// 点赞数
        public ImageView imgGood = null;// 是否点赞
    }

    /**
     * Needed for colour lookups and for Glide's application context.
     */
    private Context context = null;
    private List<HashMap<String, String>> items = null;
    /**
     * Shared by every row. It relies on the UID tag set on the like area to know which user was
     * tapped.
     */
    private View.OnClickListener clickListener = null;// 点赞时的点击监听
    private LayoutInflater inflater;

    public WalkTodayRankAadpter(Context context, List<HashMap<String, String>> list,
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

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the top-three branches below need no reset of
        // the text or background.
        View rowView = inflater.inflate(R.layout.item_walktodayrank, null);
        LinearLayout lineWalkRank = (LinearLayout) rowView.findViewById(R.id.lineWalkRank);
        TextView txtRank = (TextView) rowView.findViewById(R.id.txtItemRank);
        ImageView imgPhoto = (ImageView) rowView.findViewById(R.id.imgItemPhoto);
        TextView txtNickname = (TextView) rowView.findViewById(R.id.txtItemKHNC);
        TextView txtSummary = (TextView) rowView.findViewById(R.id.txtItemPMSJ);
        TextView txtUnit = (TextView) rowView.findViewById(R.id.txtUnit);
        //判断运动类型（步数、里程），来确定展示不同的单位
        if(items.get(position).get("RANKTYPE").equals("1"))
        {
            // A RANKTYPE of "1" shows the step unit. Any other value shows distance. A missing
            // RANKTYPE makes equals throw.
            txtUnit.setText(R.string.Step);
        }else
        {
            txtUnit.setText(R.string.Distance_Unit);
        }

        LinearLayout lineGood = (LinearLayout) rowView.findViewById(R.id.lineGood);
        TextView txtGoodCount = (TextView) rowView.findViewById(R.id.txtGoodCount);
        ImageView imgGood = (ImageView) rowView.findViewById(R.id.imgGood);

        // The avatar is fetched by the PHOTO id and cached from the source on disk, so it is not
        // fetched again for each row.
        Glide.with(context.getApplicationContext())
                .load(Constant.Photo_URL + "?id=" + items.get(position).get("PHOTO"))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgPhoto);

        // PM must parse as an integer. Ranks 1 to 3 show only a medal background. Other ranks show
        // the number in black.
        if (Integer.parseInt(items.get(position).get("PM")) == 1) {
            txtRank.setBackgroundResource(R.drawable.icon_r1);
        } else if (Integer.parseInt(items.get(position).get("PM")) == 2) {
            txtRank.setBackgroundResource(R.drawable.icon_r2);
        } else if (Integer.parseInt(items.get(position).get("PM")) == 3) {
            txtRank.setBackgroundResource(R.drawable.icon_r3);
        } else {
            txtRank.setTextColor(ContextCompat.getColor(context, R.color.black));
            txtRank.setText(items.get(position).get("PM"));
        }
        // The nickname passes through SFStringUtil.formatString with 6 before it is shown.
        txtNickname.setText(SFStringUtil.formatString(6, items.get(position).get("KHNC")));
        txtSummary.setText(items.get(position).get("PMSJ"));

        txtGoodCount.setText(items.get(position).get("GOOD_COUNT"));
        // The UID tag lets the shared listener find the user whose like area was tapped.
        lineGood.setTag(items.get(position).get("UID"));
        lineGood.setOnClickListener(clickListener);

        // A GOOD_SELF of "true", in any case, shows the filled like icon. Any other value shows
        // the empty icon.
        if (Boolean.parseBoolean(items.get(position).get("GOOD_SELF"))) {
            imgGood.setImageResource(R.drawable.good_f);
        } else {
            imgGood.setImageResource(R.drawable.good_n);
        }
        return rowView;
    }
}
