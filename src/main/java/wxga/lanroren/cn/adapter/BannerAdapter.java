/*
 * Feeds a RecyclerView card gallery with banner images that Glide loads from each item's icon.
 * Tapping an item that has a URL opens WebViewActivity and logs a "Home_Banner" event with
 * MobclickAgent. With more than one item, the adapter reports Integer.MAX_VALUE positions and maps
 * each back to an item by position modulo size, so the gallery scrolls in a loop. The constructor
 * zeroes page padding and left card width on both its own CardAdapterHelper and the given
 * CardScaleHelper, and sets scale 1, so each card fills the page unscaled.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanroren.control.cardgallery.CardAdapterHelper;
import cn.lanroren.control.cardgallery.CardScaleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.BannerItem;
import wxga.lanroren.cn.web.WebViewActivity;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    private CardAdapterHelper cardHelper;
    private List<BannerItem> items;
    private Context context;

    public BannerAdapter(Context context, List<BannerItem> items, CardScaleHelper cardScale) {
        cardHelper = new CardAdapterHelper();
        this.items = items;
        this.context = context;
        cardHelper.setPagePadding(0);
        cardHelper.setShowLeftCardWidth(0);
        cardScale.setPagePadding(0);
        cardScale.setShowLeftCardWidth(0);
        cardScale.setScale(1.0f);
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_banner_item, parent, false);
        cardHelper.onCreateViewHolder(parent, view, 0.5342592592592593);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, final int position) {
        // The helper receives the raw, unwrapped position and the full reported count, not the
        // list size.
        cardHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        // Wraps the position onto the list; for example, with 3 items position 7 loads item 7 % 3
        // = 1.
        Glide.with(context.getApplicationContext())
                .load(items.get(position % items.size()).getIcon()).asBitmap()
                .placeholder(R.drawable.pic_empty)
                .error(R.drawable.pic_empty)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.image);
        // A new listener is set on each bind and captures this bind's position, so a recycled
        // holder always opens its current item.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true for both null and "", so taps on banners without a URL
                // do nothing and log no event.
                if (!TextUtils.isEmpty(items.get(position % items.size()).getURL())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", items.get(position % items.size()).getURL());
                    context.startActivity(intent);
                    MobclickAgent.onEvent(context, "Home_Banner");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 and a single item gives 1, so only two or more items loop. This
        // also keeps the modulo above from ever dividing by zero.
        if (items.size() == 1) {
            return 1;
        } else if (items.size() > 1) {
            return Integer.MAX_VALUE;
        } else {
            return 0;
        }
    }


    class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BannerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
