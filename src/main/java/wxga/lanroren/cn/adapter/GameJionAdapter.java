/*
 * Binds GameItem records to RecyclerView rows from item_gamejion, each with an image, a name, a
 * colored count line and a date range. In onBindViewHolder, each item's getbRunGame decides two
 * things: which base URL the image comes from and which label starts the count. The count line is
 * built as HTML with font tags and passed through Html.fromHtml, so its parts show in different
 * colors. The caller's click listener is attached once per holder, and each bind stores the row
 * position as the layout's tag so the listener can read getTag to find the item. The list is held
 * by reference, so changes need a notify call.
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
import wxga.lanroren.cn.model.GameItem;

public class GameJionAdapter extends RecyclerView.Adapter<GameJionAdapter.JionViewHolder> {

    private Context context;

    private List<GameItem> items = new ArrayList<GameItem>();

    private  View.OnClickListener  clickListener;

    public GameJionAdapter(Context context, List<GameItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public JionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gamejion, parent, false);

        return new JionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JionViewHolder holder, int position) {
        // Items with bRunGame load from Media_URL and the others from Photo_URL. Both pass sPHOTO
        // as the id parameter and share the placeholder and disk caching.
        if(items.get(position).getbRunGame()) {
            Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
        }
        else {
            Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
        }
        holder.gameName.setText(items.get(position).getsBSMC());
        // This four-way choice sets the label, 团数 when bRunGame is true and 人数 otherwise, and the
        // number after the slash. An iRSXZ of 0 prints the fixed text in place of a number.
        if(items.get(position).getbRunGame()) {
            if (items.get(position).getiRSXZ() == 0)
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>团数 </font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/无限制</font>"));
            else
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>团数 </font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
        }
        else {
            if (items.get(position).getiRSXZ() == 0)
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/无限制</font>"));
            else
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font>" + "<font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
        }
        // Dashes become slashes in each date, and a dash joins the two, so "A-B" and "C-D" give
        // "A/B-C/D". Both values must be non-null.
        holder.date.setText(items.get(position).getsKSRQ().replace("-", "/") + "-" + items.get(position).getsJSRQ().replace("-", "/"));

        // The tag is updated on every bind, so a recycled row hands the listener its current
        // position.
        holder.layout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * This is a non-static inner class so its constructor can reach the adapter's clickListener.
     */
    class JionViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photo;
        private TextView gameName;
        private TextView peopleNum;
        private TextView date;
        private RelativeLayout layout;

        public JionViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            gameName = (TextView) view.findViewById(R.id.tvGameName);
            peopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
            date = (TextView) view.findViewById(R.id.tvGameDate);
            layout = (RelativeLayout) view.findViewById(R.id.rlGame);
            layout.setOnClickListener(clickListener);
        }
    }

}
