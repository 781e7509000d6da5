/*
 * Keeps several upload notifications alive at once, one per caller-chosen id, each backed by a
 * NoticeItem builder held in noticeMap. start creates the item and posts it; updateProgress,
 * success and failedAlert all go through showNotice, which rewrites the content text, rebuilds and
 * re-posts under that id. cancel and cancelAll drop map entries together with their notifications.
 * showNotice reads the item from the map, so an id must be started and not yet cancelled before it
 * is updated. The silent channel is created once in the constructor.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.ArrayMap;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

/**
 * 通知栏上传演示,可以同时上传多个
 */
public class NoticeViewUpload {
	private Context context;
	private NotificationManager mNotifyManager;
	private String CANCEL_DOWNLOAD = "cancel_upload";
	String CHANNEL_ID = "upload";
	String CHANNEL_NAME = "上传通知";

	/**
	 * Maps notification id to the builder used for that upload.
	 */
	ArrayMap<Integer, NoticeItem> noticeMap = new ArrayMap<>();

	public NoticeViewUpload(Context context) {
		this.context = context;
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		createNotificationChannel(mNotifyManager, CHANNEL_ID);
	}

	/**
	 * Starting an id already in the map replaces its item with a fresh builder showing 0 %.
	 */
	public void start(Context mContext, int id, String ticker) {
		NoticeItem item = new NoticeItem(mContext, id, ticker);
		noticeMap.put(id, item);
		Notification notification = item.builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		mNotifyManager.notify(id, notification);
	}

	public void success(int id, String str) {
		showNotice(id, str);
	}

	/**
	 * 更新进度
	 *
	 * @param id
	 *            通知id
	 * @param current
	 *            当前百分比
	 */
	public void updateProgress(int id, int current) {
		// A current of 30 yields the releaseint_str text followed by " 30 %".
		String descText = context.getString(R.string.releaseint_str) + " " + current + " %";
		Helper.log("fileSize inProgress:" + descText);
		showNotice(id, descText);
	}

	/**
	 * 通知上传失败
	 */
	public void failedAlert(int id, String message) {
		// The notice is cancelled and posted anew with the message, reusing the same builder.
		mNotifyManager.cancel(id);
		showNotice(id, message);
	}

	private void showNotice(int id, String descText) {
		NoticeItem item = noticeMap.get(id);
		item.builder.setContentText(descText);
		Notification notification = item.builder.build();
		// 标志：通知不能被清除
		notification.flags = Notification.FLAG_NO_CLEAR;
		mNotifyManager.notify(id, notification);
	}

	/**
	 * 取消 通知栏
	 */
	public void cancel(int id) {
		// After this, the id needs a new start before it can be updated.
		noticeMap.remove(id);
		mNotifyManager.cancel(id);
	}

	/**
	 * 取消所有通知
	 */
	public void cancelAll() {
		noticeMap.clear();
		// NotificationManager.cancelAll removes every notification this app has posted, not only
		// upload notices.
		mNotifyManager.cancelAll();
	}

	/**
	 * Android8.0通知栏适配
	 * 
	 * @param manager
	 * @param CHANNEL_ID
	 */
	private void createNotificationChannel(NotificationManager manager, String CHANNEL_ID) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_LOW);
			mChannel.setSound(null, null);
			manager.createNotificationChannel(mChannel);
		}
	}

	/**
	 * Holds the builder for one upload so later text changes keep its title, icon and ticker.
	 */
	class NoticeItem {
		NotificationCompat.Builder builder;
		public int mNoticeId;

		public NoticeItem(Context mContext, int id, String ticker) {
			this.mNoticeId = id;
			Intent intentCancelDownload = new Intent(CANCEL_DOWNLOAD);
			builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
			builder.setContentTitle(ticker);
			builder.setContentText(mContext.getString(R.string.releaseint_str) + " 0 %");
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setTicker(ticker);
			// Repeated posts for this id update without sounding or vibrating again.
			builder.setOnlyAlertOnce(true);
		}
	}
}
