/*
 * Binds GamePlayItem records to RecyclerView rows from item_gameplay, showing a ranking badge, an
 * image, a name, a total line, a today figure and an optional more button. onBindViewHolder
 * branches on getisMyGame. True rows describe a person: the image comes from Photo_URL with
 * getPhotoID, the name is sKHNC, and iBSXM 1 or 2 means steps or minutes. False rows describe a
 * group: the image comes from Media_URL with sICON, the name is sGNAME, iBSXM 11 means steps and
 * any other value minutes, and iCSRS is shown as a count. Both branches use the same ranking rule
 * and set divider visibility and the more button from list size and position. The caller's
 * listener goes on the more button once per holder, and the list is held by reference.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.GamePlayItem;

public class GamePlayAdapter extends RecyclerView.Adapter<GamePlayAdapter.PlayViewHolder> {

    private Context context;

    /**
     * This empty list is replaced by the constructor argument before any use.
     */
    private List<GamePlayItem> items = new ArrayList<GamePlayItem>();

    private View.OnClickListener clickListener;


    public GamePlayAdapter(Context context, List<GamePlayItem> items, View.OnClickListener clickListener){
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    
    @Override
    public PlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gameplay, parent, false);
        return new PlayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayViewHolder holder, int position) {
        // Holders are recycled across person and group rows, so any view a branch does not set
        // keeps whatever an earlier bind left on it.
        if(items.get(position).getisMyGame()) {
            Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getPhotoID()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
            holder.stepLabel.setText(R.string.Game_Today_Step);
            // With exactly one item this whole block is skipped, so goneView, lineView and
            // moreButton keep their inflated state or the values from a previous bind.
            if (items.size() != 1) {
                // The first row shows goneView in place of the divider line, and every later row
                // shows the line.
                if (position == 0) {
                    holder.goneView.setVisibility(View.VISIBLE);
                    holder.lineView.setVisibility(View.GONE);
                }
                else {
                    holder.goneView.setVisibility(View.GONE);
                    holder.lineView.setVisibility(View.VISIBLE);
                }

                // The more button appears only on the last row of a list of exactly 10 or 11
                // items, and only when iCSRS is above 10. For example, 10 items with iCSRS 25 show
                // it at position 9. Position 8, or an iCSRS of 10, hides it.
                if (position == 9 && items.get(position).getiCSRS() > 10 && items.size() == 10)
                    holder.moreButton.setVisibility(View.VISIBLE);
                else if (position == 10 && items.get(position).getiCSRS() > 10 && items.size() == 11)
                    holder.moreButton.setVisibility(View.VISIBLE);
                else
                    holder.moreButton.setVisibility(View.GONE);
            }
            // iBSPM picks the badge. 0 hides both the image and the text, 1 to 3 use the three
            // drawables, and any other value is printed as text, so iBSPM 7 shows "7".
            switch (items.get(position).getiBSPM()) {
                case 0: {
                    holder.rankingImage.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    holder.rankingImage.setBackgroundResource(R.drawable.icon_match_r1);
                    holder.rankingImage.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    holder.rankingImage.setBackgroundResource(R.drawable.icon_match_r2);
                    holder.rankingImage.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    holder.rankingImage.setBackgroundResource(R.drawable.icon_match_r3);
                    holder.rankingImage.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                default: {
                    holder.rankingImage.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.VISIBLE);
                    holder.rankingText.setText(String.valueOf(items.get(position).getiBSPM()));
                    break;
                }
            }

            holder.gameName.setText(items.get(position).getsKHNC());
            // Only iBSXM 1 and 2 are handled, so any other value leaves totalStep and jrbsText as
            // a previous bind set them. 1 formats iBSDF as total steps, so 1200 gives "总步数：1200步";
            // 2 formats it as minutes.
            switch (items.get(position).getiBSXM()) {
                case 1: {
                    holder.totalStep.setText("总步数：" + items.get(position).getiBSDF() + "步");
                    holder.jrbsText.setText(String.valueOf(items.get(position).getiJRBS()));
                    break;
                }
                case 2: {
                    holder.totalStep.setText("总有效运动：" + items.get(position).getiBSDF() + "分钟");
                    holder.jrbsText.setText(String.valueOf(items.get(position).getiJRBS()));
                    break;
                }
            }
        }
        else {
            // The group branch loads its image by sICON rather than the photo id, and it uses the
            // Game_Today_Steps label resource.
            Glide.with(context).load(Constant.Media_URL + "?id=" + items.get(position).getsICON()).asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.photo);
            holder.stepLabel.setText(R.string.Game_Today_Steps);

            // Group rows never show goneView; when there is more than one item, each row gets the
            // divider line.
            if (items.size() != 1) {
                holder.goneView.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.VISIBLE);

                // This is the same rule as the person branch but tested against iPTRS, so a group
                // list of 11 items shows the button at position 10 when iPTRS is above 10.
                if (position == 9 && items.get(position).getiPTRS() > 10 && items.size() == 10)
                    holder.moreButton.setVisibility(View.VISIBLE);
                else if (position == 10 && items.get(position).getiPTRS() > 10 && items.size() == 11)
                    holder.moreButton.setVisibility(View.VISIBLE);
                else
                    holder.moreButton.setVisibility(View.GONE);
            }
            switch (items.get(position).getiBSPM()) {
                case 0: {
                    holder.rankingImage.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    holder.rankingImage.setBackgroundResource(R.drawable.icon_match_r1);
                    holder.rankingImage.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    holder.rankingImage.setBackgroundResource(R.drawable.icon_match_r2);
                    holder.rankingImage.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    holder.rankingImage.setBackgroundResource(R.drawable.icon_match_r3);
                    holder.rankingImage.setVisibility(View.VISIBLE);
                    holder.rankingText.setVisibility(View.GONE);
                    break;
                }
                default: {
                    holder.rankingImage.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.VISIBLE);
                    holder.rankingText.setText(String.valueOf(items.get(position).getiBSPM()));
                    break;
                }
            }

            holder.gameName.setText(items.get(position).getsGNAME());
            // iBSXM 11 means steps and any other value means minutes. For example, iBSDF 5000 and
            // iCSRS 8 with iBSXM 11 give "5000步  人数:8人".
            if (items.get(position).getiBSXM() == 11)
                holder.totalStep.setText(items.get(position).getiBSDF() + "步  人数:" + items.get(position).getiCSRS() + "人");
            else
                holder.totalStep.setText(items.get(position).getiBSDF() + "分钟  人数:" + items.get(position).getiCSRS() + "人");

            holder.jrbsText.setText(String.valueOf(items.get(position).getiJRBS()));
            // Only group rows store their position on the more button, and the shared listener
            // reads this tag to learn which row was tapped.
            holder.moreButton.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This is an inner class so its constructor can reach clickListener; one listener instance is
     * shared by all holders.
     */
    class PlayViewHolder extends RecyclerView.ViewHolder {

        private SFCircleImageView photo;
        private ImageView rankingImage;
        private TextView rankingText;
        private TextView gameName;
        private TextView totalStep;
        private TextView stepLabel;
        private TextView jrbsText;
        private TextView moreButton;
        private View lineView;
        private View goneView;


        public PlayViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            rankingImage = (ImageView) view.findViewById(R.id.imgRanking);
            rankingText = (TextView) view.findViewById(R.id.tvRanking);
            gameName = (TextView) view.findViewById(R.id.tvGameName);
            totalStep = (TextView) view.findViewById(R.id.tvTotalStep);
            stepLabel = (TextView) view.findViewById(R.id.tvStep);
            jrbsText = (TextView) view.findViewById(R.id.tvJRBS);
            moreButton = (TextView) view.findViewById(R.id.tvMore);
            lineView = view.findViewById(R.id.vLine);
            goneView = view.findViewById(R.id.vGone);
            moreButton.setOnClickListener(clickListener);
        }
    }

}
