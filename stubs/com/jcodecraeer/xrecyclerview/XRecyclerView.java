// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served): a RecyclerView that
// calls its LoadingListener when pulled down at the top (refresh) or scrolled to the last item
// (load more), and shows an empty view while its adapter holds no items. The adapter is shown
// behind a refresh header (always the first row, empty while not refreshing, which is why item
// holders count their layout position from 1) and the header views added with addHeaderView.
// The progress styles and the arrow image are kept but not drawn.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_DISTANCE_DP = 60;
    /** View types of the refresh header and of header view i (HEADER - i); item types are the adapter's. */
    private static final int REFRESH_HEADER = -1000, HEADER = -1001;

    private LoadingListener loadingListener;
    private View emptyView;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private float downY = -1;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private int arrowImageId;
    private final List<View> headers = new ArrayList<View>();
    private Adapter inner;

    private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            changed();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            changed();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            changed();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            changed();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            changed();
        }
    };

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        arrowImageId = resId;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** A view shown above the adapter's items, after the refresh header. */
    public void addHeaderView(View view) {
        headers.add(view);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(innerObserver);
        inner = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(innerObserver);
        super.setAdapter(adapter == null ? null : new WrapAdapter());
        updateEmptyView();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyView();
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** No more pages: load-more is not asked for again until a refresh. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    private void changed() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) return;
        boolean empty = inner == null || inner.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getRawY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float pulled = e.getRawY() - downY;
            // Refresh fires on release after a fixed 60 dp pull with nothing drawn, while
            // XRecyclerView grows its arrow header as the finger moves and refreshes only when
            // that header's height passes its measured height.
            if (downY >= 0 && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                    && !canScrollVertically(-1) && !refreshing && pullRefreshEnabled && loadingListener != null) {
                refreshing = true;
                noMore = false;
                loadingListener.onRefresh();
            }
            downY = -1;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingMore
                || refreshing || noMore) return;
        LayoutManager lm = getLayoutManager();
        // Only linear and grid layouts ask for more here, and a short list that fits the screen
        // still asks, while XRecyclerView also handles staggered grids and asks only when there
        // are more items than visible children.
        if (lm instanceof LinearLayoutManager && lm.getItemCount() > 0
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == lm.getItemCount() - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    /** The refresh header, the header views, then the adapter's items. */
    private final class WrapAdapter extends Adapter<ViewHolder> {
        private int offset() {
            return 1 + headers.size();
        }

        @Override
        public int getItemCount() {
            // No footer row here, while XRecyclerView adds a loading-more footer after the items
            // when loading more is enabled.
            return offset() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return REFRESH_HEADER;
            if (position < offset()) return HEADER - (position - 1);
            return inner.getItemViewType(position - offset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == REFRESH_HEADER) return new FixedHolder(new View(parent.getContext()));
            if (viewType <= HEADER && HEADER - viewType < headers.size()) {
                return new FixedHolder(headers.get(HEADER - viewType));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= offset()) inner.onBindViewHolder(holder, position - offset());
        }
    }

    private static final class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
