/*
 * Drives a horizontal RecyclerView after attachToRecyclerView has been called. Its scroll listener
 * rescales the visible cards on every scroll. It also stops the carousel when a drag starts, and
 * on idle it records the snapped card as current and arms the carousel again. The Runnable next,
 * posted on a main-looper Handler every interval ms, moves one card on. It either smooth-scrolls
 * so the snap helper settles it, or jumps and sets the current card itself. The helper and the
 * scroll listener share currentItem and the pending post. destoryCardScaleHelper stops the posting
 * and drops the listeners.
 */
package cn.lanroren.control.cardgallery;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a horizontal RecyclerView a card gallery: it snaps a card to the middle, shrinks the cards
 * beside it to {@code scale}, tells listeners which card is current, and with Carousel moves on
 * to the next card (the first after the last) every given number of milliseconds while no one
 * touches it.
 */
public class CardScaleHelper {
    private RecyclerView recyclerView;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<ICurrentItemChanged> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float scale = 0.9f;
    // the card sizes themselves are set by CardAdapterHelper; these keep the same figures
    private int pagePadding = 15;
    private int showLeftCardWidth = 15;
    /**
     * Position of the last card settled on; listeners are told only when it changes.
     */
    private int currentItem = 0;
    /**
     * -1 means "not given": itemCount() then asks the adapter, while updateItemCount pins a fixed
     * count.
     */
    private int itemCount = -1;
    /**
     * 0 means no carousel, and schedule then posts nothing.
     */
    private int interval = 0;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = itemCount();
            if (recyclerView != null && count > 1) {
                // Wraps after the last card: with 5 cards and current 4, the target is 0.
                int target = (currentItem + 1) % count;
                View view = recyclerView.getLayoutManager().findViewByPosition(target);
                // Going back to the first card, or to a card not laid out yet, is a jump with no
                // snap settle, so the current card is set here.
                if (target == 0 || view == null) {
                    recyclerView.scrollToPosition(target);
                    setCurrentItem(target);
                } else {
                    // Scrolls the target card's centre onto the list's middle. For left 300, right
                    // 600 and width 600 that is (900 - 600) / 2 = 150 px; the idle callback then
                    // records it.
                    recyclerView.smoothScrollBy((view.getLeft() + view.getRight() - recyclerView.getWidth()) / 2, 0);
                }
            }
            // Always re-arms, so the carousel keeps running even when there was nothing to move.
            schedule();
        }
    };

    public void attachToRecyclerView(RecyclerView view) {
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                applyScale();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A user drag cancels the pending step; the idle branch below re-arms it, so
                    // the carousel never moves a card while it is being touched.
                    handler.removeCallbacks(next);
                } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snap helper's view is the card nearest the middle, which is the card
                    // settled on.
                    View snap = snapHelper.findSnapView(rv.getLayoutManager());
                    if (snap != null)
                        setCurrentItem(rv.getLayoutManager().getPosition(snap));
                    schedule();
                }
            }
        });
        // Children have zero width until the first layout; posting defers the first scaling until
        // then.
        view.post(new Runnable() {
            @Override
            public void run() {
                applyScale();
            }
        });
    }

    public void Carousel(int milliseconds) {
        interval = milliseconds;
        schedule();
    }

    public void setPagePadding(int dp) {
        pagePadding = dp;
    }

    public void setShowLeftCardWidth(int dp) {
        showLeftCardWidth = dp;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void updateItemCount(int count) {
        itemCount = count;
        // A list that got shorter may no longer hold the current card, so the current card goes
        // back to the first.
        if (currentItem >= count)
            setCurrentItem(0);
    }

    public void addCurrentItemChanged(ICurrentItemChanged listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Setting interval to 0 keeps the queued steps from posting again, and passing null clears
     * every message on this handler; the scroll listener stays attached.
     */
    public void destoryCardScaleHelper() {
        interval = 0;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private int itemCount() {
        if (itemCount >= 0)
            return itemCount;
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    private void schedule() {
        // Removing before posting keeps at most one step pending.
        handler.removeCallbacks(next);
        if (interval > 0)
            handler.postDelayed(next, interval);
    }

    private void setCurrentItem(int position) {
        if (position == currentItem)
            return;
        currentItem = position;
        // Iterates over a copy, so a listener may add listeners while it is being told.
        for (ICurrentItemChanged listener : new ArrayList<>(listeners))
            listener.onCurrentItemChange(position);
    }

    /** Cards shrink towards {@code scale} as their centre moves one card width from the middle. */
    private void applyScale() {
        if (recyclerView == null)
            return;
        float middle = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getWidth() == 0)
                continue;
            // Distance of the card's centre from the middle in card widths, capped at 1. A 200 px
            // card centred at 400 in a 600 px list gives 0.5, and with scale 0.9, s = 0.95.
            float share = Math.min(1f, Math.abs((child.getLeft() + child.getRight()) / 2f - middle) / child.getWidth());
            float s = 1f - (1f - scale) * share;
            child.setScaleY(s);
            child.setScaleX(s);
        }
    }
}
