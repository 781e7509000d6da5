/*
 * Keeps one process-wide instance, created by init from the Application, that holds the current
 * UserInfo. The static accessors read that user, and a session counts as logged in only when its
 * key is non-empty. init must run before getKey, getUserId or isLogin, because those dereference
 * the instance without a null check; getUser alone tolerates a missing instance.
 */
package com.norvetra.base.account;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.norvetra.MyApplication;
import com.norvetra.base.model.UserInfo;

/**
 * 登陆的统一管理类
 */
public final class AccountHelper {
    private static final String TAG = "AccountHelper";
    @SuppressLint("StaticFieldLeak")
    private static AccountHelper instances;
    private UserInfo user;
    private MyApplication application;

    private AccountHelper(Application application) {
        // The cast throws ClassCastException unless the app's Application class is MyApplication.
        this.application = (MyApplication) application;
    }

    /**
     * 初始化AccountHelper
     */
    public static void init(Application application) {
        // Later calls are ignored, so the first Application passed is kept along with any user
        // already held.
        if (instances == null) {
            instances = new AccountHelper(application);
        }
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getKey());
    }

    public static String getKey() {
        if (instances.user == null)
            return "";
        return instances.user.getKey();
    }

    public static String getUserId() {
        if (instances.user == null)
            return "";
        return instances.user.getUserId();
    }

    public static synchronized UserInfo getUser() {
        // Before init this returns a fresh empty UserInfo. After init it returns the held user,
        // which can be null, for example after clearUserCache.
        if (instances == null)
            return new UserInfo();
        return instances.user;
    }

    /**
     * 执行退出操作
     *
     * @param v       执行退出操作的View
     * @param extTask 额外的任务
     */
    public static void logout(View v, final Runnable extTask) {

    }

    /**
     * 清理用户缓存
     */
    private static void clearUserCache() {
        instances.user = null;
    }

    private static void clearAndPostBroadcast(Application application) {
    }

    /**
     * 登陆操作
     */
    public static boolean login(UserInfo info) {
        return false;
    }

    /**
     * 与登陆相关的资源存储到本地
     *
     * @param info User的基本信息
     */
    public static boolean updateUserCache(UserInfo info) {
        if (info == null)
            return false;

        return false;
    }
}
