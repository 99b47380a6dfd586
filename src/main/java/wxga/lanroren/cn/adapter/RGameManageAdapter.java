/*
 * Shows RGameHomeItem members in a RecyclerView as item_rgame_manage rows with photo, getsKHNC()
 * name and getsKHQY() text. A single click listener from the constructor is set on every row's
 * rlGroupPeople layout when its holder is created. Each bind writes the row's position into that
 * layout's tag, so the listener can call getTag() to find the tapped entry in manageItems.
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
import wxga.lanroren.cn.model.RGameHomeItem;

public class RGameManageAdapter extends RecyclerView.Adapter<RGameManageAdapter.ManageViewHolder> {
    private List<RGameHomeItem> manageItems = new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener;

    public RGameManageAdapter(Context context, List<RGameHomeItem> items, View.OnClickListener clickListener) {
        this.context = context;
        manageItems = items;
        this.clickListener = clickListener;
    }

    @Override
    public ManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_rgame_manage, parent, false);
        ManageViewHolder viewHolder = new ManageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ManageViewHolder holder, int position) {
        // The photo URL is Photo_URL + "?id=" + getsPHOTO(); icon_default shows until the bitmap
        // loads.
        Glide.with(context).load(Constant.Photo_URL + "?id=" + manageItems.get(position).getsPHOTO()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photo);
        holder.name.setText(manageItems.get(position).getsKHNC());
        holder.area.setText(manageItems.get(position).getsKHQY());
        // The tag is rewritten on every bind because a recycled holder still carries the position
        // it showed before; a row bound at position 4 tags its layout with Integer 4.
        holder.groupLayout.setTag(position);
    }

    // 创建ViewHolder
    class ManageViewHolder extends RecyclerView.ViewHolder {
        private SFCircleImageView photo;
        private TextView name,area;
        private RelativeLayout groupLayout;

        public ManageViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            name = (TextView) view.findViewById(R.id.tvName);
            area = (TextView) view.findViewById(R.id.tvKHQY);
            groupLayout = (RelativeLayout) view.findViewById(R.id.rlGroupPeople);
            // The same listener instance is shared by all rows, which is why the tag is needed.
            groupLayout.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return manageItems.size();
    }
}
