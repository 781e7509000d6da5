// Stand-in for JPush (cn.jpush.android, not served): the app's push receiver base; a real BroadcastReceiver that hands each delivered broadcast to the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Everything arrives as a broadcast with action {@value #ACTION_RECEIVE_MESSAGE}, sent to the app's
 * package (the manifest registers the subclass for it):
 * <ul>
 * <li>a custom message (how a test delivers a push): String extras "message", "extra" (the JSON the
 * app reads), "contentType" and "title", each copied to the {@link CustomMessage} field of the same
 * name and passed to {@link #onMessage}. Dropped while push is stopped
 * ({@link JPushInterface#stopPush}).</li>
 * <li>the result of an alias or tag operation, sent by {@link JPushInterface}: String extra
 * "operation" ("alias" or "tags"), int "sequence", String "alias" or String[] "tags" (the state now
 * kept), passed to {@link #onAliasOperatorResult} or {@link #onTagOperatorResult}.</li>
 * </ul>
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_CONTENT_TYPE = "contentType";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";
    public static final String OPERATION_ALIAS = "alias";
    public static final String OPERATION_TAGS = "tags";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String operation = intent.getStringExtra(EXTRA_OPERATION);
        if (OPERATION_ALIAS.equals(operation)) {
            onAliasOperatorResult(context, new JPushMessage(intent.getStringExtra(EXTRA_ALIAS), null));
        } else if (OPERATION_TAGS.equals(operation)) {
            String[] tags = intent.getStringArrayExtra(EXTRA_TAGS);
            onTagOperatorResult(context, new JPushMessage(null, new LinkedHashSet<String>(Arrays.asList(tags))));
        } else if (!JPushInterface.isPushStopped(context)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra(EXTRA_MESSAGE);
            message.extra = intent.getStringExtra(EXTRA_EXTRA);
            message.contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE);
            message.title = intent.getStringExtra(EXTRA_TITLE);
            onMessage(context, message);
        }
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
