/*
 * Three callbacks a presenter picks between: show rows, show an empty state, or show an error.
 */
package com.norvetra.base.presenter;

import com.norvetra.activity.more.TableLineItem;

import java.util.List;

/**
 * "我的"页面的视图接口，由 MorePresenter 回调
 */
public interface MoreView {

    void loadData(List<TableLineItem> list);

    void showEmptyView();

    void loadError(String msg);
}
