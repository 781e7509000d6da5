/*
 * Routes pull-to-refresh through its own listener type and adds load-more. The first layout finds
 * the list child and hooks a scroll listener, which calls load-more once the last row is visible.
 * loadingMore then blocks repeats until setRefreshing(false) clears it.
 */
package com.norvetra.util.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表的下拉刷新和上拉加载更多。
 * 子 View 为列表（ListView 等）时，开启加载更多（setLoadMoreEnabled）后滑到最后一项回调 OnLoadMoreListener；
 * 调用方在请求结束时 setRefreshing(false)，之后才会再次触发加载更多。
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    /**
     * 已回调加载更多、尚未结束
     */
    private boolean loadingMore;
    private AbsListView listView;

    public CustomRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform listener only forwards to the field, so a listener set later still gets
        // refreshes, and a null field drops them.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs on each layout until a list child is found, then stops.
        // setOnScrollListener keeps one listener, so any scroll listener set on the list
        // afterwards replaces this one and ends load-more.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    listView = (AbsListView) child;
                    listView.setOnScrollListener(scrollListener);
                    break;
                }
            }
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row is visible. With 20 items, first visible 12 and 8 visible,
            // 12 + 8 reaches 20 and onLoad runs once. An empty list or an active pull refresh
            // never triggers it.
            if (loadMoreEnabled && !loadingMore && !isRefreshing() && loadMoreListener != null
                    && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadingMore = true;
                loadMoreListener.onLoad();
            }
        }
    };

    /**
     * This takes the class's own interface, so it overloads the inherited setter rather than
     * overriding it; the platform listener stays the forwarder from the constructor, which reads
     * this field.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Any false call re-arms load-more, whether it ends a pull refresh or a load.
        if (!refreshing) {
            loadingMore = false;
        }
    }

    /**
     * 下拉刷新
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 加载更多
     */
    public interface OnLoadMoreListener {
        void onLoad();
    }
}
