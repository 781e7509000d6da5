/*
 * Serves a fixed list of ready-made views to a ViewPager: instantiateItem adds the view at a
 * position to the container and returns that view as the page key, destroyItem removes it again,
 * and the optional click listener is shared by every page.
 */
package com.norvetra;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以 View 列表为页面的 PagerAdapter，可给每一页设置点击事件。
 * 列表变化后调用 notifyDataSetChanged() 会重建全部页面。
 */
public class MyPagerAdapter extends PagerAdapter {

    private List<View> pages;
    private View.OnClickListener pageClick;

    public MyPagerAdapter(List<View> pages) {
        this(pages, null);
    }

    public MyPagerAdapter(List<View> pages, View.OnClickListener pageClick) {
        this.pages = pages;
        this.pageClick = pageClick;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        if (pageClick != null) {
            view.setOnClickListener(pageClick);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
