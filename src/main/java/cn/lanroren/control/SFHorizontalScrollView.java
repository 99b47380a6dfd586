/*
 * lastScrollX is shared between startScrollerTask and the task it posts. The task compares it with
 * the current position and posts itself again until two readings taken 100 ms apart match.
 */
package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells when scrolling has stopped: startScrollerTask (called on
 * ACTION_UP) polls the scroll position until it stays put, then calls the listener with it.
 */
public class SFHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollStopListner {
        void onScrollChange(int scrollX);
    }

    private static final int CHECK_DELAY = 100;
    private OnScrollStopListner onScrollStopListner;
    private int lastScrollX;
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            // The same position after CHECK_DELAY means scrolling has stopped, including any
            // fling, and the listener gets that final x.
            if (x == lastScrollX) {
                if (onScrollStopListner != null)
                    onScrollStopListner.onScrollChange(x);
            } else {
                lastScrollX = x;
                // Still moving: records the new position and checks again later, so the chain ends
                // only at rest.
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public SFHorizontalScrollView(Context context) {
        super(context);
    }

    public SFHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStopListner(OnScrollStopListner listener) {
        onScrollStopListner = listener;
    }

    public void startScrollerTask() {
        lastScrollX = getScrollX();
        // Cancels a pending check first, so a second ACTION_UP restarts the polling instead of
        // starting a second chain.
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask, CHECK_DELAY);
    }
}
