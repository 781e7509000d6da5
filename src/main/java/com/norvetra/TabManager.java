/*
 * Puts a fragment behind each TabHost tab while the TabHost shows only empty placeholder content.
 * addTab stores each tab's fragment class and arguments under its tag, and TabHost reports each
 * selection to onTabChanged, which swaps fragments in one transaction and remembers the shown tab
 * in mLastTab.
 */
package com.norvetra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * 主页各个tab的切换: keeps one fragment per tab in the container, attaching the selected one and
 * detaching the one it replaces.
 */
public class TabManager implements TabHost.OnTabChangeListener {
    private final FragmentActivity mActivity;
    private final TabHost mTabHost;
    private final int mContainerId;
    /**
     * Keyed by tab tag; a repeated tag replaces the earlier entry.
     */
    private final HashMap<String, TabInfo> mTabs = new HashMap<>();
    private TabInfo mLastTab;

    /**
     * fragment stays null until the tab is first shown, unless one with the same tag was restored.
     */
    private static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * TabHost needs content for each tab; this zero-sized view stands in, as the fragments draw in
     * the container.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
        mActivity = activity;
        mTabHost = tabHost;
        mContainerId = containerId;
        mTabHost.setOnTabChangedListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mActivity));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        // A fragment restored with the activity's state is detached, so that only the current tab
        // shows.
        info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.detach(info.fragment);
            ft.commit();
        }

        // The entry goes in before mTabHost.addTab, since adding the first tab makes TabHost
        // select it and call onTabChanged, which looks the tag up here.
        mTabs.put(tag, info);
        mTabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = mTabs.get(tabId);
        // Reselecting the shown tab does nothing; an unknown tag leaves newTab null, so the old
        // fragment is only detached.
        if (mLastTab != newTab) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.detach(mLastTab.fragment);
            }
            if (newTab != null) {
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                    // Added with the tab's tag, so addTab can find it by tag after the activity
                    // restores its state.
                    ft.add(mContainerId, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }
            mLastTab = newTab;
            ft.commit();
            // Runs the transaction now, so the new fragment is attached before this method
            // returns.
            mActivity.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
