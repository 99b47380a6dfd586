/*
 * Binds a list of GameItem objects to RecyclerView cards showing a photo, a name, a participant
 * count, a date range and a marker for games the user created. onCreateViewHolder inflates the
 * card, and the GameViewHolder constructor finds its views and attaches the single click listener
 * passed to the adapter. onBindViewHolder then fills the card and stores the row position on the
 * clickable container, which is how that shared listener can tell rows apart. The list is held by
 * reference, so callers change it and then notify the adapter.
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

public class SportsGameAdapter extends RecyclerView.Adapter<SportsGameAdapter.GameViewHolder> {

    private Context context;
    private View.OnClickListener clickListener;
    /**
     * The empty list set here is always replaced by the constructor argument.
     */
    private List<GameItem> items = new ArrayList<>();

    public SportsGameAdapter(Context context, List<GameItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sportsgame, parent, false);

        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {

        // getbRunGame chooses two things: the image endpoint (Media_URL or Photo_URL, with the
        // photo id appended as an id query parameter) and the count label, 团数 (team count) instead
        // of 人数 (people count).
        if (items.get(position).getbRunGame()) {

            // SOURCE disk caching keeps the downloaded original. The placeholder shows until the
            // bitmap arrives, which also covers a reused card while its new image loads.
            Glide.with(context)
                    .load(Constant.Media_URL + "?id=" + items.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photoImage);

            // A getiRSXZ of 0 is shown as no limit (无限制). Otherwise the count reads as
            // participants over the limit: getiCJRS 5 and getiRSXZ 20 give "人数：5/20". The limit
            // sits outside any font tag, so it keeps the TextView's own colour.
            if (items.get(position).getiRSXZ() == 0) {
                holder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font>" + "<font color='#AAAAAA'>/无限制</font>"));
            } else {
                holder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font>" + "<font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
            }
        } else {

            Glide.with(context)
                    .load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photoImage);

            if (items.get(position).getiRSXZ() == 0) {
                holder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font>" + "<font color='#AAAAAA'>/无限制</font>"));
            } else {
                holder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font>" + "<font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
            }

        }

        holder.gameNameText.setText(items.get(position).getsBSMC());

        // For other rows the marker is set to GONE, so a recycled card does not keep it and its
        // space collapses.
        if (items.get(position).getbSELF()) {
            holder.createdText.setVisibility(View.VISIBLE);
            holder.createdText.setText("我创建的");
        } else {
            holder.createdText.setVisibility(View.GONE);
        }

        // The start and end dates are joined with 至 ("to").
        holder.dateText.setText(items.get(position).getsKSRQ() + "至" + items.get(position).getsJSRQ());
        // The position is re-tagged on every bind because a holder moves between positions. The
        // shared listener receives only the clicked view, so this tag is what identifies the row.
        holder.container.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This is a non-static inner class so it can read the adapter's clickListener; the listener is
     * attached once per holder, not on every bind.
     */
    class GameViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photoImage;
        private TextView gameNameText;
        private TextView createdText;
        private TextView peopleNumText;
        private TextView dateText;
        private LinearLayout container;

        public GameViewHolder(View view) {
            super(view);
            photoImage = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            gameNameText = (TextView) view.findViewById(R.id.tvGameName);
            createdText = (TextView) view.findViewById(R.id.tvCreateGame);
            peopleNumText = (TextView) view.findViewById(R.id.tvPeopleNum);
            dateText = (TextView) view.findViewById(R.id.tvGameDate);
            container = (LinearLayout) view.findViewById(R.id.llGame);
            container.setOnClickListener(clickListener);
        }
    }
}
