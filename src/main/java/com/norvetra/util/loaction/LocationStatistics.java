package com.norvetra.util.loaction;

import android.app.Application;

/**
 * 位置统计：每次会话上报一次设备位置（geocoderStatistics）。
 * 应用没有申请定位权限，没有可上报的位置，所以两个方法都不做任何事；调用方（页面 onResume、登录、退出登录）不依赖其结果。
 */
public class LocationStatistics {

    /**
     * 本次会话的位置上报（不做任何事）
     */
    public static void statistics(Application application) {
    }

    /**
     * 切换或退出帐号时清除上报状态（不做任何事）
     */
    public static void reset(Application application) {
    }
}
