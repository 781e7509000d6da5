/*
 * Decides whether a resume counts as coming back from the background by storing the pause time in
 * the SharedPreferences file DB_NAME. getHomeTabMessagePause writes the time;
 * getHomeTabMessageResume reads and deletes it, then posts PushNoticeEvent 4 when more than 30
 * seconds have passed. onDestroy deletes the stored time so it cannot carry over to the next
 * start.
 */
package com.norvetra.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvetra.MyApplication;
import com.norvetra.notice.event.PushNoticeEvent;
import com.norvetra.util.Helper;

import org.greenrobot.eventbus.EventBus;

public class PridaZaAgent {

	private static String DB_NAME = "LunchTime";
	private static String LUNCH_STOP_TIME = "StopTime";

	private static String TAG = "PridaZaAgent";

	public static void onDestroy(Context context) {
		SharedPreferences sPref = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPref.edit();

		editor.remove(LUNCH_STOP_TIME);
		editor.apply();
	}

	/**
     * 获取推送消息
     */
    public static void getHomeTabMessageResume(MyApplication application) {
		// 判断时差，如果在30秒内重进的话不发起请求
		boolean isBackground = false;
		SharedPreferences sPref = application.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis();
		// Defaults to 0 when onPause has not run since the key was last removed.
		long lastStopTime = sPref.getLong(LUNCH_STOP_TIME, 0);
		// Example: a stop at 1,000,000 ms and a resume at 1,040,000 ms give 40,000 > 30,000, so
		// isBackground is true. A gap of exactly 30,000 ms is not enough.
		if (currentTime - lastStopTime > 30 * 1000) {
			isBackground = true;
		}

		// The key is removed whatever the outcome, so each stored pause time triggers at most one
		// event.
		SharedPreferences.Editor editor = sPref.edit();
		editor.remove(LUNCH_STOP_TIME);
		editor.apply();

		Helper.log(TAG, "isBackground requestHomeTabMessage:" + isBackground);

		// The lastStopTime > 0 check is needed because, with no stored time, currentTime - 0
		// always exceeds 30 seconds.
		if (isBackground && lastStopTime > 0) {
			// Subscribers take it as PushNoticeEvent 4 and refresh.
			EventBus.getDefault().post(new PushNoticeEvent(4));
		}
    }

    public static void getHomeTabMessagePause(MyApplication application) {
		SharedPreferences sPref = application.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putLong(LUNCH_STOP_TIME, System.currentTimeMillis());
		editor.apply();
    }
}
