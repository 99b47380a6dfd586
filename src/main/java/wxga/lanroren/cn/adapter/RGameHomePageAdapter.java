/*
 * Shows RGameHomeItem members in a RecyclerView as item_rgamehomepage rows with photo, getsKHNC()
 * name, a "加入时间：" line built from getsTJSJ(), and the getsKHQY() text. Child views are looked up
 * once per holder and rebound from the list on every onBindViewHolder. The adapter keeps the list
 * it was given, so that list's size drives getItemCount directly.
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

public class RGameHomePageAdapter extends
        RecyclerView.Adapter<RGameHomePageAdapter.HomePageViewHolder> {
    private List<RGameHomeItem> homeItems = new ArrayList<>();
    private Context context;

    public RGameHomePageAdapter(Context context, List<RGameHomeItem> items) {
        this.context = context;
        homeItems = items;
    }

    @Override
    public HomePageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_rgamehomepage, parent, false);
        HomePageViewHolder viewHolder = new HomePageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HomePageViewHolder holder, int position) {
        // The request goes through the application context, so Glide ties it to the app's
        // lifecycle rather than the screen's. No placeholder is set here, unlike the other
        // adapters.
        Glide.with(context.getApplicationContext()).load(Constant.Photo_URL + "?id=" + homeItems.get(position).getsPHOTO()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photo);
        holder.name.setText(homeItems.get(position).getsKHNC());
        holder.joinDate.setText("加入时间：" + homeItems.get(position).getsTJSJ());
        holder.address.setText(homeItems.get(position).getsKHQY());
    }



    // 创建ViewHolder
    class HomePageViewHolder extends RecyclerView.ViewHolder {
        private SFCircleImageView photo;
        private TextView name, joinDate, address;

        /**
         * Lookups run once per holder; the same views are reused for every position the holder is
         * later bound to.
         */
        public HomePageViewHolder(View view) {
            super(view);
            photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            name = (TextView) view.findViewById(R.id.tvRName);
            joinDate = (TextView) view.findViewById(R.id.tvRDate);
            address = (TextView) view.findViewById(R.id.tvRAddress);
        }
    }

    @Override
    public int getItemCount() {
        return homeItems.size();
    }
}
