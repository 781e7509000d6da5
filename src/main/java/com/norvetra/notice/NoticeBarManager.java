/*
 * Builds and posts status-bar notifications, either from a push Bundle or from a caller-given
 * title, text and target activity. Both showNotification overloads build a PendingIntent and pass
 * it to showNotice, which posts on one high-importance channel. The caller's type serves as the
 * notification id, so a later notice with the same type replaces the one already shown, and
 * removeNotification with that type withdraws it. Callers reach the shared object through
 * instance().
 */
package com.norvetra.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norvetra.LogoActivity;
import com.norvetra.MainActivity;
import com.pridaza.chs.R;

/**
 * 本类用于管理通知栏
 */
public class NoticeBarManager {

    private static NoticeBarManager mNoticeBarManager;

    /**
     * Creates the shared manager on first call and returns the same object afterwards.
     */
    public static NoticeBarManager instance() {
        if (mNoticeBarManager == null) {
            mNoticeBarManager = new NoticeBarManager();
        }
        return mNoticeBarManager;
    }

    public void showNotification(Context context, Bundle bundle, boolean isLogined) {

        // Bundle.getInt returns 0 when function_type is absent, so such pushes all share request
        // code and notification id 0.
        int function_type = bundle.getInt("function_type");
        String title = bundle.getString("title");
        String desc = bundle.getString("content");
        Intent start;

        // A logged-in user is sent to MainActivity, otherwise to LogoActivity; either way the
        // whole push bundle travels along as push_bundle.
        if (isLogined) {
            start = new Intent(context, MainActivity.class);
        } else {
            start = new Intent(context, LogoActivity.class);
        }
        start.putExtra("push_bundle", bundle);
        start.putExtra("text", "textDemo");
        // The flag is needed because the context passed in may not be an Activity, and starting an
        // activity from such a context requires a new task.
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntents are matched without their extras, so the request code is function_type;
        // with FLAG_UPDATE_CURRENT only a later notice of the same type overwrites these extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, function_type,
                start, PendingIntent.FLAG_UPDATE_CURRENT);
        // function_type serves both as the PendingIntent request code and as the notification id.
        showNotice(context, title, desc, function_type, contentIntent);
    }

    /**
     * Request code is always 0 here, so two calls aimed at the same class share one PendingIntent;
     * type is used only as the notification id.
     */
    public void showNotification(Context context, String title, String content, int type, Class<?> cls) {

        Intent start = new Intent(context, cls);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                start, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotice(context, title, content, type, contentIntent);
    }

    private void showNotice(Context context, String title, String content, int type, PendingIntent contentIntent) {
        // All notices from this class go to one channel, created on demand just before posting.
        String CHANNEL_ID = "通知";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setAutoCancel(true);// 点击通知后通知在通知栏上消失
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        //这里的Priority和下面的设置声音，有声音时，控制是否弹出通知
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on API 26 and later, or the notification is not
        // shown; re-creating an existing channel does not reset its importance.
        createNotificationChannel(notificationManager, CHANNEL_ID);
        // Posting with an id already on screen replaces that notification rather than adding a
        // second one.
        notificationManager.notify(type, builder.build());
    }

    /**
     * 适配android8.0
     *
     * @param manager
     * @param CHANNEL_ID
     */
    private void createNotificationChannel(NotificationManager manager, String CHANNEL_ID) {
        // Channels exist only from API 26; older systems rely on the priority and defaults set on
        // the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
    }

    /**
     * type must match the value used when posting, that is function_type or the type argument.
     */
    public void removeNotification(Context context, int type) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(type);
    }
}
