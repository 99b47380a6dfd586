/*
 * Binds GamePlayItem records to rows from item_gameranking as a ranking list with no click
 * handling. Each row shows an image, a rank number, a name, a total line and, for person rows,
 * today's figure. getisMyGame picks the branch. Person rows load getPhotoID from Photo_URL and
 * show sKHNC. Group rows load sICON from Media_URL, show sGNAME and blank the today label and
 * value. The list is held by reference, so the caller must call a notify method after changing it.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.GamePlayItem;

public class GameRankingAdapter extends RecyclerView.Adapter<GameRankingAdapter.RankingViewHolder> {

    private Context context;

    private List<GamePlayItem> items = new ArrayList<GamePlayItem>();

    public GameRankingAdapter(Context context, List<GamePlayItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gameranking, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {

        // The photo, rank, name and step label are set again here, since holders are recycled
        // across both kinds of row.
        if(items.get(position).getisMyGame()) {
            Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getPhotoID()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);

            // When iBSZT is 1 the ranking text is cleared.
            if (items.get(position).getiBSZT() != 1)
                holder.ranking.setText(String.valueOf(items.get(position).getiBSPM()));
            else
                holder.ranking.setText("");

            holder.gameName.setText(items.get(position).getsKHNC());
            holder.stepLabel.setText(R.string.Game_Today_Step);
            // Only iBSXM 1 (total steps) and 2 (total minutes) are handled, so other values leave
            // totalStep and jrbs as a previous bind left them.
            switch (items.get(position).getiBSXM()) {
                case 1: {
                    holder.totalStep.setText("总步数：" + items.get(position).getiBSDF() + "步");
                    holder.jrbs.setText(String.valueOf(items.get(position).getiJRBS()));
                    break;
                }
                case 2: {
                    holder.totalStep.setText("总有效运动：" + items.get(position).getiBSDF() + "分钟");
                    holder.jrbs.setText(String.valueOf(items.get(position).getiJRBS()));
                    break;
                }
            }
        }
        else {
            // Group rows load their image by sICON from Media_URL rather than by the photo id.
            Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsICON()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
            // This is the same rule as for person rows: iBSZT 1 blanks the rank and any other
            // value prints iBSPM, so iBSPM 3 shows "3".
            if (items.get(position).getiBSZT() != 1)
                holder.ranking.setText(String.valueOf(items.get(position).getiBSPM()));
            else
                holder.ranking.setText("");

            holder.gameName.setText(items.get(position).getsGNAME());
            // These are cleared because a recycled holder may still carry a person row's label and
            // today value.
            holder.stepLabel.setText("");
            holder.jrbs.setText("");
            // iBSXM 11 formats steps and anything else minutes, followed by iCSRS as a count. For
            // example, iBSDF 800, iCSRS 12 and iBSXM 2 give "800分钟  跑团人数:12人".
            if (items.get(position).getiBSXM() == 11)
                holder.totalStep.setText(items.get(position).getiBSDF() + "步  跑团人数:" + items.get(position).getiCSRS() + "人");
            else
                holder.totalStep.setText(items.get(position).getiBSDF() + "分钟  跑团人数:" + items.get(position).getiCSRS() + "人");

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This holder only caches the six child views and sets no listener on any of them.
     */
    class RankingViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photo;
        private TextView ranking;
        private TextView gameName;
        private TextView totalStep;
        private TextView jrbs;
        private TextView stepLabel;

        public RankingViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            ranking = (TextView) view.findViewById(R.id.tvRanking);
            gameName = (TextView) view.findViewById(R.id.tvGameName);
            totalStep = (TextView) view.findViewById(R.id.tvTotalStep);
            jrbs = (TextView) view.findViewById(R.id.tvJRBS);
            stepLabel = (TextView) view.findViewById(R.id.tvStep);
        }
    }

}
