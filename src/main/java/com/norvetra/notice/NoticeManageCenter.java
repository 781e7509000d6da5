/*
 * Dispatches Intents inside the process to registered callbacks without the system broadcast
 * mechanism. Each NoticeReceiver is stored with its IntentFilter in two parallel lists that must
 * stay index-aligned, so adding and removing always touch both. sendNotice walks the filters and
 * calls onReceive on the caller's thread for every receiver whose filter lists the intent's
 * action. getInstance hands out one shared object.
 */
package com.norvetra.notice;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class NoticeManageCenter {

	private static NoticeManageCenter mNoticeManageCenter;

	public static synchronized NoticeManageCenter getInstance() {
		if (mNoticeManageCenter == null) {
			mNoticeManageCenter = new NoticeManageCenter();
		}
		return mNoticeManageCenter;
	}

	private ArrayList<IntentFilter> filters;
	private ArrayList<NoticeReceiver> receivers;

	private NoticeManageCenter() {
		filters = new ArrayList<>();
		receivers = new ArrayList<>();
	}

	/**
	 * 注册接收广播.
	 * 
	 * @param receiver
	 * @param filter
	 */
	public void registerReceiver(NoticeReceiver receiver, IntentFilter filter) {
		// indexOf uses equals, so registering the same receiver again is ignored and its first
		// filter stays in effect.
		int index = receivers.indexOf(receiver);
		if (index == -1) {
			receivers.add(receiver);
			filters.add(filter);
		}

	}

	/**
	 * 取消接收广播.
	 * 
	 * @param receiver
	 */
	public void unregisterReceiver(NoticeReceiver receiver) {
		int index = receivers.indexOf(receiver);
		if (-1 != index) {
			// Removing the same index from both lists keeps each receiver paired with its own
			// filter.
			receivers.remove(index);
			filters.remove(index);
		}
	}

	public interface NoticeReceiver {
		public void onReceive(Intent intent);
	}

	/**
	 * 发送广播.
	 *
	 * @param intent
	 */
	public void sendNotice(Intent intent) {
		String action = intent.getAction();
		// Receivers are invoked in registration order, one call per matching registration.
		for (int i = 0; i < filters.size(); i++) {
			IntentFilter filter = filters.get(i);
			if (filter.hasAction(action)) {
				intent.setAction(action);
				NoticeReceiver receiver = receivers.get(i);
				receiver.onReceive(intent);
			}
		}
	}

	/**
	 * 清空所有回调和过滤器
	 */
	public void unregister() {
		// Clearing both lists together keeps them aligned and empty.
		if (receivers != null) {
			receivers.clear();
			filters.clear();
		}

	}

}
