/*
 * Drives a RecyclerView of GameItem cards: an image, a colored count line, the name with an
 * optional "我创建的" tag, and a start "至" end date line. The bRunGame flag picks both the image base
 * URL and the count label: Media_URL and 团数 when true, Photo_URL and 人数 otherwise. One click
 * listener is attached to each card's container when its holder is created. Each bind then stores
 * the current position in the container's tag, so the listener can tell which game was tapped.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.GameItem;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    private Context context;

    private List<GameItem> games = new ArrayList<GameItem>();

    private View.OnClickListener clickListener;

    public GameAdapter(Context context, List<GameItem> games, View.OnClickListener clickListener) {
        this.context = context;
        this.games = games;
        this.clickListener = clickListener;
    }

    /**
     * The holder is a non-static inner class so its constructor can read the adapter's
     * clickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photo;

        private TextView name;

        private TextView creatorTag;

        private TextView peopleCount;

        private TextView dateText;

        private LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            name = (TextView) itemView.findViewById(R.id.tvGameName);
            creatorTag = (TextView) itemView.findViewById(R.id.tvCreateGame);
            peopleCount = (TextView) itemView.findViewById(R.id.tvPeopleNum);
            dateText = (TextView) itemView.findViewById(R.id.tvGameDate);

            container = (LinearLayout) itemView.findViewById(R.id.llGame);
            // The listener is set once per holder rather than on every bind, since holders are
            // reused; only the tag changes as positions move.
            container.setOnClickListener(clickListener);
        }
    }

    @Override
    public GameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the item RecyclerView layout
        // params without adding the view to the parent here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_mygame, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GameAdapter.ViewHolder holder, int position) {

        //图片加载
        if (games.get(position).getbRunGame()) {
            Glide.with(context).load(Constant.Media_URL + "?id=" + games.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
        } else {
            Glide.with(context).load(Constant.Photo_URL + "?id=" + games.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
        }
        //人数加载
        if (games.get(position).getiRSXZ() == 0) {
            // An iRSXZ of 0 means no limit and prints "/无限制". The iCJRS count is shown in #FF9561
            // and the labels in #AAAAAA.
            if (games.get(position).getbRunGame()) {
                holder.peopleCount.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font><font color='#FF9561'>" + games.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/无限制</font>"));
            } else {
                holder.peopleCount.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>" + games.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/无限制</font>"));
            }
        } else {
            if (games.get(position).getbRunGame()) {
                // The limit is appended after the closing font tag, so it takes the TextView's
                // default color. For iCJRS 3 and iRSXZ 10 this renders grey "团数：", colored "3",
                // grey "/" and an uncolored "10".
                holder.peopleCount.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font><font color='#FF9561'>" + games.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/</font>" + games.get(position).getiRSXZ()));
            } else {
                holder.peopleCount.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>" + games.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/</font>" + games.get(position).getiRSXZ()));
            }
        }

        //加载创建者标签
        holder.name.setText(games.get(position).getsBSMC());
        if (games.get(position).getbSELF()) {
            // Visibility is set in both branches so a recycled holder never keeps the tag shown
            // for another game.
            holder.creatorTag.setVisibility(View.VISIBLE);
            holder.creatorTag.setText("我创建的");
        } else {
            holder.creatorTag.setVisibility(View.GONE);
        }

        //加载游戏时间
        holder.dateText.setText(games.get(position).getsKSRQ() + "至" + games.get(position).getsJSRQ());
        // The position is stored as an Integer tag for the container's click listener to read.
        holder.container.setTag(position);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }
}
