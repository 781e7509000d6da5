/*
 * Posts a non-clearable notification with a custom layout showing a title and label, which opens
 * the given activity when tapped. One builder, created in the constructor, is reused by every
 * notify call, so settings from earlier calls stay unless overwritten. notify first cancels the
 * notification with the same id and then posts the new one, and dismiss cancels by id.
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.pridaza.chs.R;

public class NotificationUtils {
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;

	public NotificationUtils(Context context) {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This builder is reused by every notify call, so values such as ticker and content carry
		// over between calls.
		mBuilder = new NotificationCompat.Builder(context);

	}

	public void notify(Context context, int appLogoResId, String ticker, String title, String labelString,
			int notificationID, Class<?> cls) {

		// 定义Notification的各种属性
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
		remoteViews.setTextViewText(com.eduhdsdk.R.id.title, title);
		remoteViews.setTextViewText(R.id.label, labelString);

		// Request code 0 with FLAG_UPDATE_CURRENT means calls aimed at the same class share one
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, cls),
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setSmallIcon(appLogoResId);

		mBuilder.setTicker(ticker);

		mBuilder.setContent(remoteViews);

		mBuilder.setContentIntent(pendingIntent);

		Notification notification = mBuilder.build();

		// Assigning replaces all builder flags, leaving the notice unclearable by swipe.
		notification.flags = Notification.FLAG_NO_CLEAR;

		notification.defaults = Notification.DEFAULT_LIGHTS; // 这里选择灯光

		// Cancelling first makes the post appear as a new notification rather than an in-place
		// update of the old one.
		dismiss(notificationID);

		mNotifyManager.notify(notificationID, notification);
	}

	/**
	 * 取消 通知栏
	 */
	public void dismiss(int notificationID) {
		mNotifyManager.cancel(notificationID);
	}

}
