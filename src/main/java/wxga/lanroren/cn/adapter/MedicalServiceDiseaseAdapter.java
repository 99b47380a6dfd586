/*
 * Shows BannerItem entries as RecyclerView cells with an icon, title and description, and shows or
 * hides two divider views depending on the cell's position and on how many items follow it. Icons
 * load through a Glide SimpleTarget kept on the holder. Each bind clears the previous target
 * before starting a new load, so a recycled cell does not receive an earlier item's image. Clicks
 * go to an optional OnItemClickListener registered through setOnItemClickListener, which receives
 * the clicked view and its layout position.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.BannerItem;

public class MedicalServiceDiseaseAdapter extends RecyclerView.Adapter<MedicalServiceDiseaseAdapter.DiseaseViewHolder> {
    private Context context;
    private List<BannerItem> items;
    /**
     * May stay null; the click handler checks it before calling.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    public MedicalServiceDiseaseAdapter(Context context, List<BannerItem> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public DiseaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medicalservice_disease, parent, false);
        DiseaseViewHolder holder = new DiseaseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DiseaseViewHolder holder, int position) {
        // Clearing the target from the previous bind cancels its pending load, so a slow earlier
        // request cannot overwrite this item's icon.
        if (holder.iconTarget != null) {
            Glide.clear(holder.iconTarget);
        }
        // The placeholder shows until onResourceReady hands over the result. The raw SimpleTarget
        // receives an Object, which is cast to GlideDrawable, the type a plain load(...) request
        // delivers.
        holder.iconTarget = Glide.with(context)
                .load(items.get(position).getIcon())
                .placeholder(R.drawable.icon_default)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        showDrawable(((GlideDrawable) resource), (GlideAnimation<? super GlideDrawable>) animation);
                    }
                    public void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        holder.iconView.setImageDrawable(resource);
                    }
                });
        holder.titleView.setText(items.get(position).getTitle());
        holder.contentView.setText(items.get(position).getDesc());
        // (position + 1) % 2 == 1 is true for even positions. Positions 0, 2 and 4 show both
        // lines, while 1, 3 and 5 hide the horizontal line.
        if ((position + 1) % 2 == 1) {
            holder.lineHorizontal.setVisibility(View.VISIBLE);
            holder.lineVertical.setVisibility(View.VISIBLE);
        } else {
            holder.lineHorizontal.setVisibility(View.GONE);
        }
        // The vertical line is then set again whatever the step above did: it stays visible while
        // at least one item follows. With 5 items, positions 0 to 3 show it and position 4 hides
        // it.
        if (items.size() - (position + 1) >= 1) {
            holder.lineVertical.setVisibility(View.VISIBLE);
        } else {
            holder.lineVertical.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called at any time; the holders read the field on each click, so a listener set after
     * binding still receives clicks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DiseaseViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView titleView;
        private TextView contentView;
        private View lineHorizontal;
        private View lineVertical;
        /**
         * The Glide target from the most recent bind, kept so the next bind can clear it.
         */
        private SimpleTarget iconTarget;

        public DiseaseViewHolder(View view) {
            super(view);
            iconView = (ImageView)view.findViewById(R.id.imgIcon);
            titleView = (TextView)view.findViewById(R.id.tvTitle);
            contentView = (TextView)view.findViewById(R.id.tvContent);
            lineHorizontal = view.findViewById(R.id.vLineH);
            lineVertical = view.findViewById(R.id.vLineW);

            // Registered once per holder. getLayoutPosition() is read at click time, so it gives
            // the current position even after items move.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null)
                    {
                        itemClickListener.OnItemClick(v,getLayoutPosition());
                    }
                }
            });
        }
    }
}
