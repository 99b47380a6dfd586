/*
 * Hides a header bar above and a footer bar below the content and shows them by changing only the
 * header's top margin, which shifts every child of this vertical layout at once.
 * onInterceptTouchEvent uses the first drag to decide whether the content sits at its top or
 * bottom and sets pull. onTouchEvent then moves the margin at half the finger's speed, and release
 * either starts a refresh and calls the listener or springs back. While a refresh runs, no drag is
 * taken, so the matching complete method must be called before the next pull.
 */
package cn.lanroren.control.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.control.R;

/**
 * Wraps one scrolling view (a list, grid or scroll view given in the layout). Pulling down at its
 * top shows a header that refreshes when let go past its height; pulling up at its bottom does the
 * same with a footer ("load more"). The listener runs once; the header or footer stays until the
 * screen calls onHeaderRefreshComplete or onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Called from release on the UI thread when a header pull is let go with the header fully
     * shown.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2;
    private View header, footer, content;
    private TextView headerText, footerText;
    private ProgressBar headerProgress, footerProgress;
    /**
     * Measured once in onFinishInflate: -headerHeight hides the header, and -headerHeight -
     * footerHeight is the margin that fully shows the footer.
     */
    private int headerHeight, footerHeight;
    private int headerState = IDLE, footerState = IDLE;
    private float lastY;
    /** 1 while the header is pulled, -1 while the footer is, 0 otherwise. */
    private int pull = 0;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        onFooterRefreshListener = listener;
    }

    /**
     * Call this once the header listener's work is done, or every later pull is ignored.
     */
    public void onHeaderRefreshComplete() {
        headerState = IDLE;
        showState(headerText, headerProgress, R.string.control_pull_to_refresh, false);
        setHeaderMargin(-headerHeight);
    }

    /**
     * Setting the header margin back to -headerHeight also hides the footer, because the footer is
     * shown only by pushing that margin further down.
     */
    public void onFooterRefreshComplete() {
        footerState = IDLE;
        showState(footerText, footerProgress, R.string.control_pull_to_load, false);
        setHeaderMargin(-headerHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        LinearLayout h = bar(R.string.control_pull_to_refresh);
        header = h;
        headerProgress = (ProgressBar) h.getChildAt(0);
        headerText = (TextView) h.getChildAt(1);
        addView(header, 0);
        LinearLayout f = bar(R.string.control_pull_to_load);
        footer = f;
        footerProgress = (ProgressBar) f.getChildAt(0);
        footerText = (TextView) f.getChildAt(1);
        addView(footer);
        // MeasureSpec 0 is UNSPECIFIED, so each bar measures at its own wanted height before
        // layout; 12dp padding on a density-2 screen adds 48px to it.
        header.measure(0, 0);
        footer.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        footerHeight = footer.getMeasuredHeight();
        setHeaderMargin(-headerHeight);
    }

    private LinearLayout bar(int text) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        // The spinner is child 0 and the label child 1, the order onFinishInflate relies on for
        // its casts.
        ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        bar.addView(progress);
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setPadding(pad, 0, 0, 0);
        bar.addView(label);
        bar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // No pull can start before the content exists or while either bar is refreshing.
        if (content == null || headerState == REFRESHING || footerState == REFRESHING)
            return false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from ACTION_DOWN, because lastY is not updated here; more than 8px
                // down, with the content unable to scroll up, starts a header pull, and only if a
                // header listener is set.
                float dy = e.getRawY() - lastY;
                if (dy > 8 && onHeaderRefreshListener != null && !content.canScrollVertically(-1)) {
                    pull = 1;
                    return true;
                }
                if (dy < -8 && onFooterRefreshListener != null && !content.canScrollVertically(1)) {
                    pull = -1;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pull == 0)
            return super.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Halved so the bar lags the finger: a 100px drag moves the margin 50px.
                float dy = (e.getRawY() - lastY) / 2;
                lastY = e.getRawY();
                int margin = headerMargin() + (int) dy;
                if (pull == 1) {
                    // The header can't rise above its hidden position but can be pulled past 0; at
                    // 0 or more it is fully shown and asks to be released.
                    setHeaderMargin(Math.max(-headerHeight, margin));
                    headerState = PULLING;
                    showState(headerText, headerProgress, margin >= 0 ? R.string.control_release_to_refresh
                            : R.string.control_pull_to_refresh, false);
                } else {
                    // For a footer pull the margin only goes below -headerHeight; a header of 80
                    // and a footer of 60 show the release text at -140 or lower.
                    setHeaderMargin(Math.min(-headerHeight, margin));
                    footerState = PULLING;
                    showState(footerText, footerProgress, margin <= -headerHeight - footerHeight
                            ? R.string.control_release_to_load : R.string.control_pull_to_load, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return true;
    }

    private void release() {
        int margin = headerMargin();
        if (pull == 1 && margin >= 0) {
            headerState = REFRESHING;
            // Snaps to exactly 0 even if pulled further, so the whole header shows while
            // refreshing.
            setHeaderMargin(0);
            showState(headerText, headerProgress, R.string.control_refreshing, true);
            // pull became 1 only with a header listener set.
            onHeaderRefreshListener.onHeaderRefresh(this);
        } else if (pull == -1 && margin <= -headerHeight - footerHeight) {
            footerState = REFRESHING;
            setHeaderMargin(-headerHeight - footerHeight);
            showState(footerText, footerProgress, R.string.control_loading, true);
            onFooterRefreshListener.onFooterRefresh(this);
        } else {
            headerState = footerState = IDLE;
            setHeaderMargin(-headerHeight);
        }
        // Cleared so the next gesture passes through onInterceptTouchEvent again.
        pull = 0;
    }

    private void showState(TextView label, ProgressBar progress, int text, boolean busy) {
        if (label == null)
            return;
        label.setText(text);
        progress.setVisibility(busy ? VISIBLE : GONE);
    }

    private int headerMargin() {
        return ((LayoutParams) header.getLayoutParams()).topMargin;
    }

    private void setHeaderMargin(int margin) {
        if (header == null)
            return;
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        // setLayoutParams requests the new layout; changing the field alone would not move the
        // rows.
        params.topMargin = margin;
        header.setLayoutParams(params);
    }
}
