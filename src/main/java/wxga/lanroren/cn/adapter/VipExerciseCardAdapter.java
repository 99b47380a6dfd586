/*
 * Runs a horizontally paged card gallery of exercise cards. Tapping a card opens a popup that
 * plays that exercise's GIF. CardAdapterHelper sizes and offsets each card, and the caller's
 * CardScaleHelper gets the same padding and side-card width so that scaling lines up with the
 * layout. Card icons load from the media URL by icon id. The GIF popup shows a progress dialog
 * until Glide reports success or failure, and it dims the activity until it is dismissed.
 */
package wxga.lanroren.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.cardgallery.CardAdapterHelper;
import cn.lanroren.control.cardgallery.CardScaleHelper;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.CardGifItem;

/**
 * 描述：锻炼卡adapter
 */

public class VipExerciseCardAdapter extends RecyclerView.Adapter<VipExerciseCardAdapter.CardViewHolder> {
    /**
     * Replaced by the caller's list reference in the constructor, so later changes to that list
     * appear after a notify.
     */
    private List<CardGifItem> items = new ArrayList<>();
    private Context context;
    /**
     * Holds the same object as context. The popup and the background dimming need it typed as
     * Activity.
     */
    private Activity activity;
    private CardAdapterHelper cardHelper = new CardAdapterHelper();

    /**
     * Padding 10 and side width 50 go to both helpers so that card placement and scaling agree.
     * Scale 0.9 shrinks the cards away from the centre.
     */
    public VipExerciseCardAdapter(Activity context, List<CardGifItem> list, CardScaleHelper scaleHelper) {
        this.items = list;
        this.context = context;
        this.activity = context;
        //设置页间的外边距
        cardHelper.setPagePadding(10);
        //露出左右卡片
        cardHelper.setShowLeftCardWidth(50);

        scaleHelper.setPagePadding(10);
        scaleHelper.setShowLeftCardWidth(50);
        scaleHelper.setScale(0.9f);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_vip_exercise_card_item, parent, false);
        // The helper adjusts the new card's size using the 9/16 ratio, before the holder is
        // created.
        cardHelper.onCreateViewHolder(parent, view, 9.0 / 16.0);

        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        // Lets the helper set the margins for this position. It needs the item count to treat the
        // first and last cards differently.
        cardHelper.onBindViewHolder(holder.itemView, position, getItemCount());

        // The card image is fetched by icon id and cached from the source on disk. pic_empty shows
        // while it loads.
        String url = Constant.Media_URL + "?id=" + items.get(position).getsICON();
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.pic_empty)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.cardImage);

        // position is final, so the click opens the GIF for the item that was bound at this
        // position.
        holder.cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog stays up until one of the Glide callbacks below removes it.
                DialogUtil.showProgressDialog(context, R.anim.progress_circular,
                        context.getResources().getString(R.string.Loading));
                final View contentView = LayoutInflater.from(context).inflate(R.layout.view_vip_exercise_gif, null);
                ImageView imageGifView = (ImageView) contentView.findViewById(R.id.imageGif);
                TextView txtYDMC = (TextView) contentView.findViewById(R.id.txtYDMC);
                ImageView imgCloseGifView = (ImageView) contentView.findViewById(R.id.imgCloseGif);
                txtYDMC.setText(items.get(position).getsYDMC());
                // The listener removes the dialog both on failure and when the GIF is ready.
                // Returning false in both cases leaves Glide's normal handling in place, so the
                // GIF is still set into imageGifView.
                Glide.with(context.getApplicationContext())
                        .load(items.get(position).getsGIFUrl())
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                // model is the value passed to load, the GIF URL string, hence the
                                // cast.
                                return onGlideFailed(e, (String) model, target, isFirstResource);
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return onGlideReady((GifDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                            }

                            public boolean onGlideFailed(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                DialogUtil.removeDialog(context);
                                return false;
                            }

                            public boolean onGlideReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                DialogUtil.removeDialog(context);
                                return false;
                            }
                        }).into(imageGifView);

                // The popup spans the full width and wraps its content height. The last argument
                // is read from the inflated layout's pop_layout.
                final SFPopupWindow popupWindow = new SFPopupWindow(activity, contentView,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, contentView.findViewById(R.id.pop_layout).getTop());
                // Gives the popup a non-null background drawable.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
                // Dims the activity to 0.3 alpha while the popup shows. The dismiss listener
                // restores it to 1, so every way of closing the popup undoes the dim.
                SFFileUtil.backgroundAlpha(0.3f, activity);
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SFFileUtil.backgroundAlpha(1f, activity);
                    }
                });

                // The close icon dismisses the popup, which in turn triggers the alpha restore.
                imgCloseGifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the card ImageView that both the image load and the click listener use.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView cardImage;

        CardViewHolder(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
