/*
 * Binds a list of GameItem records to RecyclerView rows built from item_gamehistory. Each row
 * shows a photo, a participant count, an optional self tag, a name and a date range. The adapter
 * keeps the caller's list by reference, so the caller must call the RecyclerView notify methods
 * after changing it. The caller's click listener is attached to each row's layout once, when its
 * holder is created. onBindViewHolder then stores the row's position as that layout's tag, so the
 * listener can read getTag to find the clicked item.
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

public class GameHistoryAdapter extends RecyclerView.Adapter<GameHistoryAdapter.HistoryViewHolder> {


    private Context context;

    /**
     * This empty list never survives construction, because the only constructor replaces it with
     * the caller's list.
     */
    private List<GameItem> items = new ArrayList<GameItem>();

    private View.OnClickListener clickListener;



    public GameHistoryAdapter(Context context, List<GameItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }


    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gamehistory, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // The image URL is Photo_URL plus an id query parameter taken from sPHOTO. The placeholder
        // shows until the load finishes, and SOURCE caches the downloaded data on disk.
        Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap()
                .placeholder(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.photo);

        // An iRSXZ of 0 puts a fixed literal after the slash in place of a number; otherwise the
        // row shows iCJRS/iRSXZ, so 4 and 20 give "4/20" after the prefix.
        if (items.get(position).getiRSXZ() == 0)
            holder.peopleNum.setText("\u4eba\u6570 " + items.get(position).getiCJRS() + "/" + "\u65e0\u9650\u5236");
        else
            holder.peopleNum.setText("\u4eba\u6570 " + items.get(position).getiCJRS() + "/" + items.get(position).getiRSXZ());

        // Both branches set visibility because holders are recycled; without the GONE branch a row
        // could keep the tag shown for an earlier item.
        if (items.get(position).getbSELF()) {
            holder.selfTag.setVisibility(View.VISIBLE);
            holder.selfTag.setText("我创建的");
        }
        else {
            holder.selfTag.setVisibility(View.GONE);
        }
        holder.gameName.setText(items.get(position).getsBSMC());
        // Each date has its dashes turned into slashes, and the two dates are joined by a dash, so
        // "A-B" and "C-D" become "A/B-C/D". Both getters must return non-null strings.
        holder.date.setText(items.get(position).getsKSRQ().replace("-", "/") + "-" + items.get(position).getsJSRQ().replace("-", "/"));
        // The tag is set again on every bind, so a recycled row reports its current position and
        // not the one it was created for.
        holder.layout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * This is a non-static inner class so its constructor can read the adapter's clickListener.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photo;
        private TextView gameName;
        private TextView peopleNum;
        private TextView date;
        private TextView selfTag;
        private RelativeLayout layout;

        public HistoryViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            gameName = (TextView) view.findViewById(R.id.tvGameName);
            peopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
            date = (TextView) view.findViewById(R.id.tvGameDate);
            selfTag = (TextView) view.findViewById(R.id.tvCreateGame);
            layout = (RelativeLayout) view.findViewById(R.id.rlHistory);
            layout.setOnClickListener(clickListener);
        }
    }

}
