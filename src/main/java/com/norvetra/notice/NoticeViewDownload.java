/*
 * Shows a single download-progress notification with a custom RemoteViews layout under the fixed
 * id UPDATE_NOTICE_ID. start must run first, because it creates contentView, builder and
 * notification, which success, updateProgress and failedAlert then change and re-post. Each of
 * those edits the RemoteViews and re-notifies the same Notification object under the same id, so
 * the shown notification is updated in place. While downloading the notice cannot be swiped away;
 * success clears that flag and failure makes it auto-cancel. The channel is low-importance and
 * silent.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

/**
 * 通知栏下载演示
 */
public class NoticeViewDownload {
	private Context context;
	private NotificationManager mNotifyManager;
	/**
	 * Broadcast action sent when the close button in the layout is tapped.
	 */
	private String CANCEL_DOWNLOAD = "cancel_download";
	private RemoteViews contentView;
	/**
	 * Every post, update and cancel in this class uses this one id, so only one download notice
	 * exists at a time.
	 */
	private int UPDATE_NOTICE_ID = 10086;
	private Notification notification;
	private NotificationCompat.Builder builder;

	public NoticeViewDownload(Context context) {
		this.context = context;
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void start(Context mContext, String ticker) {
		contentView = new RemoteViews(mContext.getPackageName(), R.layout.update_app_layout);
		Intent intentCancelDownload = new Intent(CANCEL_DOWNLOAD);
		// Request code 1 with FLAG_UPDATE_CURRENT keeps a single close-button PendingIntent that
		// later starts overwrite.
		PendingIntent pendingIntentClose = PendingIntent.getBroadcast(mContext, 1, intentCancelDownload,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.close_btn, pendingIntentClose);
		String title = mContext.getString(R.string.downloading);
		contentView.setTextViewText(com.eduhdsdk.R.id.title, title);

		String CHANNEL_ID = "Download";
		builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
		builder.setWhen(System.currentTimeMillis());
		builder.setCustomContentView(contentView);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker(ticker);
		// Later re-posts under the same id update silently instead of alerting again.
		builder.setOnlyAlertOnce(true);
		notification = builder.build();
		// Assignment replaces every flag the builder set, leaving only FLAG_NO_CLEAR.
		notification.flags = Notification.FLAG_NO_CLEAR;
		createNotificationChannel(mNotifyManager, CHANNEL_ID);
		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);
	}

	public void success(String str) {
		contentView.setTextViewText(com.eduhdsdk.R.id.title, str);
		contentView.setTextViewText(R.id.desc_view, "");
		contentView.setViewVisibility(R.id.close_btn, View.GONE);
		contentView.setViewVisibility(R.id.desc_view, View.GONE);
		// Only the no-clear bit is removed, so the finished notice can be swiped away.
		notification.flags &= ~Notification.FLAG_NO_CLEAR;
		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);
	}

	/**
	 * 更新进度
	 *
	 * @param current
	 *            当前下载百分比
	 */
	public void updateProgress(int current) {
		// A value of 0 marks the first progress report; it shows the close button and description
		// that success hides again.
		if (current == 0) {
			builder.setTicker(context.getString(R.string.download_start));
			contentView.setViewVisibility(R.id.close_btn, View.VISIBLE);
			contentView.setViewVisibility(R.id.desc_view, View.VISIBLE);
		}
		// The percentage is substituted into the downloading_res format, so a current of 45 fills
		// its placeholder with 45.
		String descText = String.format(context.getString(R.string.downloading_res), current);
		contentView.setTextViewText(R.id.desc_view, descText);
		Helper.log("fileSize inProgress:" + descText);
		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);
	}

	/**
	 * 通知下载失败
	 */
	public void failedAlert(String message) {
		// The running notice is cancelled and then posted afresh with the failure text.
		mNotifyManager.cancel(UPDATE_NOTICE_ID);
		builder.setTicker(message);
		notification.tickerText = message;
		contentView.setTextViewText(R.id.desc_view, "");
		contentView.setTextViewText(com.eduhdsdk.R.id.title, message);
		// FLAG_AUTO_CANCEL replaces FLAG_NO_CLEAR, so the failure notice can be dismissed.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotifyManager.notify(UPDATE_NOTICE_ID, notification);
	}

	/**
	 * 取消下载 取消掉通知栏
	 */
	public void cancelDownload() {
		mNotifyManager.cancel(UPDATE_NOTICE_ID);
	}

	/**
	 * 取消 通知栏
	 */
	public void cancel(int id) {
		// Cancels any notification id, not just UPDATE_NOTICE_ID.
		mNotifyManager.cancel(id);
	}

	/**
	 * Android8.0通知栏适配
	 * 
	 * @param manager
	 * @param CHANNEL_ID
	 */
	private void createNotificationChannel(NotificationManager manager, String CHANNEL_ID) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "download",
					NotificationManager.IMPORTANCE_LOW);
			// Clearing the sound keeps frequent progress updates silent on API 26 and later.
			mChannel.setSound(null, null);
			manager.createNotificationChannel(mChannel);
		}
	}
}
