/*
 * Binds BannerItem entries to RecyclerView rows that show an icon, title and description. Row
 * clicks are reported to an optional OnItemClickListener. Icons load through a Glide SimpleTarget
 * stored on each holder, and each bind clears the target left by the holder's previous bind before
 * issuing a new request. A recycled row therefore shows only the icon of the item it currently
 * holds.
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

public class MedicalServiceInquisitionAdapter extends RecyclerView.Adapter<MedicalServiceInquisitionAdapter.InquisitionViewHolder> {
    private Context context;
    private List<BannerItem> items;
    /**
     * Null until setOnItemClickListener is called; clicks before then are ignored.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    public MedicalServiceInquisitionAdapter(Context context, List<BannerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public InquisitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medicalservice_inquisition, parent, false);
        InquisitionViewHolder holder = new InquisitionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final InquisitionViewHolder holder, int position) {
        // Cancels the load started for the item this holder showed before, so that image cannot
        // arrive after this item's icon.
        if (holder.iconTarget != null) {
            Glide.clear(holder.iconTarget);
        }
        // The placeholder appears at once. When the load finishes, the untyped SimpleTarget casts
        // the result to GlideDrawable, the type a plain load(...) request produces, and sets it on
        // the icon view.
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
    }


    /**
     * Holders read the field when a click happens, so the listener may be set or replaced after
     * rows are bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class InquisitionViewHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView titleView;
        private TextView contentView;
        /**
         * The Glide target from the most recent bind, kept only so the next bind can clear it.
         */
        private SimpleTarget iconTarget;

        public InquisitionViewHolder(View view) {
            super(view);
            iconView = (ImageView)view.findViewById(R.id.imgIcon);
            titleView = (TextView)view.findViewById(R.id.tvTitle);
            contentView = (TextView)view.findViewById(R.id.tvContent);

            // Attached once when the holder is created. getLayoutPosition() is taken at click
            // time, so the reported position follows the row if items shift.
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
