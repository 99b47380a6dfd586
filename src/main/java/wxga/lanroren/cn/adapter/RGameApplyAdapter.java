/*
 * Lists RGameHomeItem entries in a RecyclerView, each an item_rgamejionapply row with photo,
 * getsKHNC() name, a "申请时间:" line and accept and refuse buttons. The holder wires both buttons
 * once, when it is created, and each tap goes to whichever listener was registered through the two
 * setters, if any. A listener set after rows exist still receives later taps, because the click
 * handlers read the field at tap time. onBindViewHolder only refreshes the row content and button
 * visibility.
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
import wxga.lanroren.cn.model.RGameHomeItem;

public class RGameApplyAdapter extends RecyclerView.Adapter<RGameApplyAdapter.ApplyViewHolder> {
    private List<RGameHomeItem> applyItems = new ArrayList<>();
    private Context context;

    /**
     * Both listeners start null, and taps are dropped until a setter supplies one.
     */
    private OnItemAcceptClickListener acceptListener;
    private OnItemRefuseClickListener refuseListener;

    public RGameApplyAdapter(Context context,List<RGameHomeItem> items) {
        this.context = context;
        applyItems = items;
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_rgamejionapply, parent, false);
        ApplyViewHolder viewHolder = new ApplyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        // The photo URL is Photo_URL + "?id=" + getsPHOTO(); icon_default shows while loading, and
        // SOURCE keeps the fetched data in Glide's disk cache.
        Glide.with(context).load(Constant.Photo_URL + "?id=" + applyItems.get(position).getsPHOTO()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photo);
        holder.name.setText(applyItems.get(position).getsKHNC());
        holder.applyDate.setText("申请时间:" + applyItems.get(position).getsTJSJ());
        // Visibility is set on every bind because holders are reused; the refuse button shows only
        // when getbJoin() is true.
        if (applyItems.get(position).getbJoin()){
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.refuseButton.setVisibility(View.VISIBLE);
        }else{
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.refuseButton.setVisibility(View.GONE);
        }
    }

    // 创建ViewHolder
    class ApplyViewHolder extends RecyclerView.ViewHolder {
        private SFCircleImageView photo;
        private TextView name, applyDate;
        private TextView acceptButton, refuseButton;

        public ApplyViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            name = (TextView) view.findViewById(R.id.tvName);
            applyDate = (TextView) view.findViewById(R.id.tvDate);
            acceptButton = (TextView) view.findViewById(R.id.tvAccept);
            refuseButton = (TextView) view.findViewById(R.id.tvRefuse);

            // Listeners receive getLayoutPosition() minus one, so a tap on the row at layout
            // position 2 reports 1; callers must map that value to applyItems themselves.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(acceptListener != null)
                    {
                        acceptListener.OnItemClick(view, getLayoutPosition()-1);
                    }
                }
            });
            refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(refuseListener != null)
                    {
                        refuseListener.OnItemClick(view, getLayoutPosition()-1);
                    }
                }
            });
        }
    }

    public void setOnItemAcceptClickListener(OnItemAcceptClickListener listener) {
        acceptListener = listener;
    }

    public void setOnItemRefuseClickListener(OnItemRefuseClickListener listener) {
        refuseListener = listener;
    }

    /**
     * Both listener types share one signature but are kept separate, so accept and refuse taps can
     * go to different handlers.
     */
    public static interface OnItemAcceptClickListener {
        void OnItemClick(View view, int position);
    }

    public static interface OnItemRefuseClickListener {
        void OnItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return applyItems.size();
    }
}
