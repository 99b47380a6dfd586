/*
 * Pages through images addressed by id, each page a ZoomImageView with a loading ProgressBar.
 * Glide fetches each image from Constant.Media_URL with the id in the query. A custom SimpleTarget
 * drives the progress bar: it is shown when loading starts and hidden when the bitmap is ready,
 * the load fails or the request is cleared. instantiateItem adds each page to the container and
 * returns the same view as the page key, so isViewFromObject compares by identity and destroyItem
 * removes that view.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.lanroren.control.gallery.ZoomImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;

public class BigImgPageAdapter extends PagerAdapter {
    private Context context;
    private List<String> urls;

    public BigImgPageAdapter(Context context, List<String> list) {
        this.context = context;
        this.urls = list;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // True only when the page key is the view itself, matching what instantiateItem returns.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new page view is inflated for each position, since PagerAdapter passes no recycled
        // view.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_zoomimg, null);
        final ZoomImageView zoomImageView = (ZoomImageView) itemView.findViewById(R.id.zoom_image_view);
        final ProgressBar loadingBar = (ProgressBar) itemView.findViewById(R.id.loading);
        // The id is appended as a query parameter; for example, id "42" requests Media_URL +
        // "?id=42".
        String mediaUrl = Constant.Media_URL + "?id=" + urls.get(position);
        Glide.with(context.getApplicationContext())
                .load(mediaUrl)
                .asBitmap()
                .placeholder(R.drawable.image_no)
                .error(R.drawable.image_error)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(final Bitmap bitmap, final GlideAnimation<? super Bitmap> glideAnimation) {
                        loadingBar.setVisibility(View.GONE);
                        zoomImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        loadingBar.setVisibility(View.GONE);
                    }
                });
        // The page must be in the container before being returned, because destroyItem later
        // removes the same view object.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
