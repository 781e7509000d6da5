/*
 * SwipeRefreshLayout that passes pull-to-refresh on to an IOnRefreshListener and asks it to load
 * more when a child RecyclerView with id recycler_view scrolls to its last adapter item. The
 * RecyclerView is found lazily during layout, and a single scroll listener is attached once it
 * exists. After a refresh, the caller must call onComplete to stop the spinner.
 */
package com.norvetra.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.pridaza.chs.R;

public class ListRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    //列表view
    private RecyclerView mRecyclerView;
    /**
     * Load-more callbacks stay off until setLoadMoreEnable(true) is called.
     */
    private boolean loadMoreEnable = false;
    private IOnRefreshListener refreshListener;

    public ListRefreshLayout(Context context) {
        // The attribute constructor registers this view as its own refresh listener.
        this(context, null);
    }

    public ListRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The lookup runs on every layout until the RecyclerView is found; after that this block
        // is skipped, so the scroll listener is added only once.
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if (mRecyclerView == null) return;
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // onScrolled runs on each scroll step, so onLoadMore can fire several times
                    // while the list stays at the bottom; the listener has to ignore repeat calls
                    // while a load is running.
                    if (isViewBottom() && loadMoreEnable && refreshListener != null) {
                        //加载数据列表
                        refreshListener.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onComplete() {
        // Hides the swipe spinner that the pull gesture turned on.
        setRefreshing(false);
    }

    public void setRefreshListener(IOnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /**
     * judge the list view scroll to bottom
     *
     * @return
     */
    private boolean isViewBottom() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null
                && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager and passes this check; any other
            // layout manager never counts as being at the bottom.
            int lastVisibleItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int itemCount = mRecyclerView.getAdapter().getItemCount();
            // Example: with 10 data rows plus a footer, itemCount is 11, so the bottom is reached
            // when position 10 is the last visible one.
            if (lastVisibleItem == itemCount - 1) {
                return true;
            }
        }
        return false;
    }

    public interface IOnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
