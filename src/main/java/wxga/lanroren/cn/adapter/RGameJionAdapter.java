/*
 * Shows RGameJionItem games in a RecyclerView as item_rgamejion rows with icon, name, a "团长:" line
 * and a member count. One View.OnClickListener from the constructor is attached to every row's
 * rlGame layout. onBindViewHolder stores the bound position as that layout's tag, so the shared
 * listener can read getTag() to tell which row was tapped. Because holders are recycled, the tag
 * is rewritten on each bind.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.RGameJionItem;

public class RGameJionAdapter extends
        RecyclerView.Adapter<RGameJionAdapter.JionViewHolder> {
    private List<RGameJionItem> jionItems = new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener;

    public RGameJionAdapter(Context context, List<RGameJionItem> items,
                            View.OnClickListener clickListener) {
        this.context = context;
        jionItems = items;
        this.clickListener = clickListener;
    }

    @Override
    public JionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_rgamejion, parent, false);
        JionViewHolder viewHolder = new JionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(JionViewHolder holder, int position) {
        // The icon URL is Media_URL + "?id=" + getsICON(); icon_default shows while loading.
        Glide.with(context).load(Constant.Media_URL + "?id=" + jionItems.get(position).getsICON()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photo);
        holder.gameName.setText(jionItems.get(position).getsGNAME());
        holder.leaderName.setText("团长:" + jionItems.get(position).getsKHNC());
        // A getiSLXZ() of 0 shows "/无限制". Otherwise, for example, getiCYSL() 5 and getiSLXZ() 8
        // yield "人数：5/8", with the 5 in #FF9561 and the 8 after the closing font tag, in the
        // view's default color.
        if (jionItems.get(position).getiSLXZ() == 0) {
            holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>" + "人数：" + "</font>" + "<font color='#FF9561'>" + jionItems.get(position).getiCYSL() + "</font>" + "<font color='#AAAAAA'>" + "/无限制" + "</font>"));
        } else {
            holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>" + "人数：" + "</font>" + "<font color='#FF9561'>" + jionItems.get(position).getiCYSL() + "</font>" + "<font color='#AAAAAA'>" + "/" + "</font>" + jionItems.get(position).getiSLXZ()));
        }
        // The tag is an Integer index into jionItems; the listener needs it because the same
        // listener instance serves every row.
        holder.gameLayout.setTag(position);
    }

    // 创建ViewHolder
    class JionViewHolder extends RecyclerView.ViewHolder {
        private SFCircleImageView photo;
        private TextView gameName, peopleNum, leaderName;
        private RelativeLayout gameLayout;

        public JionViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            gameName = (TextView) view.findViewById(R.id.tvGameName);
            peopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
            leaderName = (TextView) view.findViewById(R.id.tvKHNC);
            gameLayout = (RelativeLayout) view.findViewById(R.id.rlGame);
            // The listener is attached once per holder; only the tag changes between binds.
            gameLayout.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return jionItems.size();
    }
}
