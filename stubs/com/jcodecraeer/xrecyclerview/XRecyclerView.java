// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served): a RecyclerView that
// calls its LoadingListener when pulled down at the top (refresh) or scrolled to the last item
// (load more), and shows an empty view while its adapter holds no items. The progress styles and
// the arrow image are kept but not drawn.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_DISTANCE_DP = 60;
    private static final int HEADER = 10000;

    private LoadingListener loadingListener;
    private View emptyView;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float downY = -1;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private int arrowImageId;

    private Adapter inner;
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
            if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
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

    @Override
    public void setAdapter(final Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(emptyObserver);
        inner = adapter;
        super.setAdapter(adapter == null ? null : new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return position == 0 ? HEADER : adapter.getItemViewType(position - 1);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return type == HEADER ? new ViewHolder(new View(parent.getContext())) { } : adapter.onCreateViewHolder(parent, type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(ViewHolder holder, int position) {
                if (position > 0) adapter.onBindViewHolder(holder, position - 1);
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount() + 1;
            }
        });
        if (adapter != null) adapter.registerAdapterDataObserver(emptyObserver);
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
            if (downY >= 0 && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                    && !canScrollVertically(-1) && !refreshing && loadingListener != null) {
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
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingMore || refreshing || noMore) return;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager && lm.getItemCount() > 0
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == lm.getItemCount() - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }
}
