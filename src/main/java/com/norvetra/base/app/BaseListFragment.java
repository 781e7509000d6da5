/*
 * Generic list screen: a RecyclerView inside a ListRefreshLayout plus an empty-state TextView,
 * driven by an adapter the subclass builds in initAdapter. initViewWidget binds the views and
 * installs the layout manager and optional divider. initMainData then attaches the adapter,
 * seeding it from getCacheList on first use, and decides whether to show the spinner and call
 * requestHttpData. Refresh and load-more callbacks move the adapter into REFRESHING or LOADING,
 * and onComplete returns it to NORMAL. onDestroyView drops the view references but keeps the
 * adapter, so a recreated view reuses its data.
 */
package com.norvetra.base.app;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.norvetra.view.recyclerview.ListRefreshLayout;
import com.pridaza.chs.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment implements ListRefreshLayout.IOnRefreshListener
        , BaseRecyclerAdapter.IOnItemClickListener, BaseRecyclerAdapter.IOnItemLongClickListener {
    protected RecyclerView mRecyclerView;
    protected ListRefreshLayout refreshLayout;
    protected BaseRecyclerAdapter<T> adapter;
    private TextView emptyView;

    @Override
    protected void initViewWidget() {
        // These ids must exist in the layout from getContentLayoutID, since a missing one leaves a
        // null field that the next lines dereference.
        refreshLayout = findViewId(R.id.recycler_refresh_layout);
        mRecyclerView = findViewId(R.id.recycler_view);
        emptyView = findViewId(R.id.empty_content);
        refreshLayout.setRefreshListener(this);
        //吧LayoutManager和分割线加载到RecyclerView上去
        mRecyclerView.setLayoutManager(getLayoutManager());
        //分割线也可以直接不加载
        RecyclerView.ItemDecoration itemDecoration = getDecoration();
        // A subclass can return null from getDecoration to get a list with no divider.
        if (itemDecoration != null)
            mRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void initMainData() {
        // Has no effect while the fragment is not visible, because emptyViewVisiable returns
        // early.
        emptyViewVisiable(false);
        boolean isNetworkOnline = Helper.isNetworkOnline(getContext());
        // A request is made only when the subclass allows it and the network is online.
        boolean isHttpDataRequest = canRequestHttoData() && isNetworkOnline;
        // First run with no adapter. A cache of 3 items fills the list with no spinner and still
        // requests fresh data, while an empty or null cache shows the spinner before the request.
        if (adapter == null) {
            List<T> data = getCacheList();
            if (data == null) data = new ArrayList<>();
            adapter = initAdapter(data);
            mRecyclerView.setAdapter(adapter);
            if (canRequestHttoData() && isHttpDataRequest) {
                if (data.size() == 0)
                    showRefreshing();
                requestHttpData();
            }
        } else if (adapter.getDataList().size() == 0) {
            mRecyclerView.setAdapter(adapter);
            if (canRequestHttoData() && isHttpDataRequest) {
                showRefreshing();
                if (!adapter.isRefreshing())
                    requestHttpData();
            }
        } else if (adapter.getDataList().size() > 0) {
            mRecyclerView.setAdapter(adapter);
            if (canRequestHttoData() && adapter.isRefreshing() && isHttpDataRequest)
                showRefreshing();
        }
        refreshLayout.setLoadMoreEnable(adapter.isMoreEnable());
        adapter.addItemClickListener(this);
        adapter.addItemLongClickListener(this);
    }


    public RecyclerView.ItemDecoration getDecoration() {
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_recycler_divider));
        return divider;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }



    @Override
    public void onRefresh() {
        adapter.setDataRefreshState(BaseRecyclerAdapter.STATE.REFRESHING);
    }

    @Override
    public void onLoadMore() {
        adapter.setDataRefreshState(BaseRecyclerAdapter.STATE.LOADING);
    }

    public void onComplete() {
        adapter.setDataRefreshState(BaseRecyclerAdapter.STATE.NORMAL);
        // The adapter state is reset even when the fragment is hidden; only stopping the spinner
        // waits for visibility.
        if (isVisible())
            refreshLayout.onComplete();
    }

    public void showRefreshing() {
        if (refreshLayout == null) return;
        // Posted so the spinner is set after the view is laid out. The inner check covers
        // onDestroyView setting refreshLayout to null before the runnable runs.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(true);
            }
        });
    }

    public final void emptyViewVisiable(boolean show) {
        if (!isVisible()) return;
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshLayout.destroyDrawingCache();
        refreshLayout.clearAnimation();
        refreshLayout = null;
        mRecyclerView = null;
        emptyView = null;
    }

    /**
     * The default allows requests; returning false keeps the list to cached data and never shows
     * the initial spinner.
     */
    public boolean canRequestHttoData() {
        return true;
    }

    public void requestHttpData() {

    }

    public List<T> getCacheList() {
        // initMainData treats null as an empty list.
        return null;
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.base_recycler_fragment;
    }

    /**
     * Called once per adapter with the cached list, or an empty list when the cache is null, so
     * the argument is never null when reached from initMainData.
     */
    protected abstract BaseRecyclerAdapter<T> initAdapter(List<T> cacheList);

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {

    }
}
