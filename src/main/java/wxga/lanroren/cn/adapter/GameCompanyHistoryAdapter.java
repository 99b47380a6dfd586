/*
 * Fills a RecyclerView with GameItem history rows: image, name, optional "我创建的" tag, a plain-text
 * count line and a date range. bRunGame decides both the image base URL (Photo_URL when false,
 * Media_URL when true) and the count label (人数 versus 团数). An iRSXZ of 0 prints the limit as
 * "无限制". Each holder's rlHistory container gets the shared click listener once, and each bind
 * stores the row position in its tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import wxga.lanroren.cn.model.GameItem;

public class GameCompanyHistoryAdapter extends RecyclerView.Adapter<GameCompanyHistoryAdapter.ViewHolder> {

    private Context context;

    private List<GameItem> games = new ArrayList<GameItem>();

    private View.OnClickListener clickListener;

    public GameCompanyHistoryAdapter(Context context, List<GameItem> games, View.OnClickListener clickListener) {
        this.context = context;
        this.games = games;
        this.clickListener = clickListener;
    }

    /**
     * The holder is a non-static inner class so its constructor can use the adapter's
     * clickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photo;

        private TextView creatorTag;

        private TextView name;

        private TextView peopleCount;

        private TextView dateText;

        private RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);

            photo = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            name = (TextView) itemView.findViewById(R.id.tvGameName);
            peopleCount = (TextView) itemView.findViewById(R.id.tvPeopleNum);
            dateText = (TextView) itemView.findViewById(R.id.tvGameDate);
            creatorTag = (TextView) itemView.findViewById(R.id.tvCreateGame);
            container = (RelativeLayout) itemView.findViewById(R.id.rlHistory);
            // The listener is set once per holder; only the tag set in onBindViewHolder changes
            // when the holder is reused.
            container.setOnClickListener(clickListener);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView supply layout params and add the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_gamecompanyhistory, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (!games.get(position).getbRunGame()) {
            Glide.with(context).load(Constant.Photo_URL + "?id=" + games.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
            // The count is plain text with no coloring. For example, iCJRS 5 with iRSXZ 0 gives
            // "人数 5/无限制", and with iRSXZ 12 gives "人数 5/12".
            if (games.get(position).getiRSXZ() == 0) {
                holder.peopleCount.setText("人数 " + games.get(position).getiCJRS() + "/" + "无限制");
            } else {
                holder.peopleCount.setText("人数 " + games.get(position).getiCJRS() + "/" + games.get(position).getiRSXZ());
            }
        } else {
            Glide.with(context).load(Constant.Media_URL + "?id=" + games.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
            // Same layout with the 团数 label: iCJRS 2 and iRSXZ 6 give "团数 2/6".
            if (games.get(position).getiRSXZ() == 0) {
                holder.peopleCount.setText("团数 " + games.get(position).getiCJRS() + "/" + "无限制");
            } else {
                holder.peopleCount.setText("团数 " + games.get(position).getiCJRS() + "/" + games.get(position).getiRSXZ());
            }
        }

        if (games.get(position).getbSELF()) {
            // Visibility is set in both branches so a reused holder never keeps the tag from
            // another game.
            holder.creatorTag.setVisibility(View.VISIBLE);
            holder.creatorTag.setText("我创建的");
        } else {
            holder.creatorTag.setVisibility(View.GONE);
        }
        holder.name.setText(games.get(position).getsBSMC());
        // Dashes inside each date become slashes before the two dates are joined with "-", so the
        // joining dash is the only one left. yyyy-MM-dd values become "yyyy/MM/dd-yyyy/MM/dd".
        // Both getsKSRQ and getsJSRQ must be non-null, since replace is called on them.
        holder.dateText.setText(games.get(position).getsKSRQ().replace("-", "/") + "-" + games.get(position).getsJSRQ().replace("-", "/"));
        // The Integer position tag is what the container's listener reads to find the tapped game.
        holder.container.setTag(position);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }
}
