/*
 * Handles callbacks from the JPush SDK. Connection changes and alias or tag results are logged and
 * posted on the default EventBus. For a custom message, it first posts a text summary. It then
 * reads the JSON extra, works out the function type, and packs the display fields into a Bundle
 * for NoticeBarManager. Which path follows depends on whether a running task belongs to this app
 * and whether ChatActivity is on top. An exception during parsing ends handling after the summary
 * event has been posted.
 */
package com.norvetra.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.norvetra.chat.ChatActivity;
import com.norvetra.notice.NoticeBarManager;
import com.norvetra.notice.event.MessageEvent;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.util.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushReceiver";

    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
        // Subscribers receive the new connected flag wrapped in a PushEvent.
        EventBus.getDefault().post(new PushEvent(connected));
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        StringBuilder sb = new StringBuilder("Tags:");
        // Tags are joined with commas and the last comma is removed, so {a, b} gives "Tags:a,b".
        // An event is posted only when at least one tag came back, but the log line always runs.
        if (jPushMessage.getTags() != null && jPushMessage.getTags().size() > 0) {
            for (String tag : jPushMessage.getTags()) {
                sb.append(tag);
                sb.append(",");
            }
            sb = sb.deleteCharAt(sb.length() - 1);
            EventBus.getDefault().post(new MessageEvent(sb.toString()));
        }

        Helper.log(TAG, "onTagOperatorResult:" + sb.toString());
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        StringBuilder sb = new StringBuilder("Alias:");
        // A null or empty alias posts no event and is logged as a bare "Alias:".
        if (!TextUtils.isEmpty(jPushMessage.getAlias())) {
            sb.append(jPushMessage.getAlias());
            EventBus.getDefault().post(new MessageEvent(sb.toString()));
        }

        Helper.log(TAG, "onAliasOperatorResult:" + sb.toString());
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);

        // This logs the alias field even though the callback is a tag check.
        Helper.log(TAG, "onCheckTagOperatorResult:" + jPushMessage.getAlias());
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Helper.log(TAG, "onMessage - " + customMessage.toString());

        // The raw summary is posted before any parsing, so subscribers get it even if the extra is
        // not valid JSON.
        EventBus.getDefault().post(new MessageEvent(printBundle(customMessage)));

        try {
            String extra = customMessage.extra;
            // new JSONObject throws JSONException when the extra is null or malformed, which skips
            // everything below. Keys go through PushMessage.lowerCaseKeys and are then read with
            // lowercase names.
            JSONObject jsonObject = PushMessage.lowerCaseKeys(new JSONObject(extra));

            // The message's own contentType is used first. The extra's "contenttype" applies only
            // when that is empty. Integer.valueOf throws NumberFormatException on empty or
            // non-numeric text, which the generic catch absorbs, so no notification appears.
            String contentType = TextUtils.isEmpty(customMessage.contentType) ? jsonObject.optString("contenttype", "") : customMessage.contentType;
            int function_type = Integer.valueOf(contentType);

            Bundle bundle = new Bundle();
            bundle.putString("title", customMessage.title);
            bundle.putString("content", customMessage.message);
            bundle.putInt("function_type", function_type);
            // Missing fields fall back to -1 for tabid, "" for webpage and "-1" for lastid.
            bundle.putInt("tabid", jsonObject.optInt("tabid", -1));
            bundle.putString("webpage", jsonObject.optString("webpage", ""));
            bundle.putString("lastid", jsonObject.optString("lastid", "-1"));

            String lastNorvetraID = jsonObject.optString("lastid", "-1");
            String norvetraID = jsonObject.optString("userid", "-1");
            Helper.log(TAG, "onReceive - jsonObject:" + jsonObject.toString());
            Helper.log(TAG, "onReceive - lastID:" + lastNorvetraID + ", userid:" + norvetraID);

            // If the app has a running task, the notification is suppressed while ChatActivity is
            // the top activity, and a PushMessage carrying the raw extra is posted for in-app
            // subscribers. If not, only the notification is shown, with false as its flag.
            if (isLivePackage(context)) {
                if (!topTaskName(context).equals(ChatActivity.class.getName())) {
                    NoticeBarManager.instance().showNotification(context, bundle, true);
                }

                if (!TextUtils.isEmpty(extra)) {
                    PushMessage message = new PushMessage(function_type, customMessage.title, customMessage.message);
                    message.setExtra(extra);
                    EventBus.getDefault().post(message);
                }

            } else {
                NoticeBarManager.instance().showNotification(context, bundle, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a four-line summary of the raw message fields. String concatenation prints absent
     * fields as "null".
     */
    private static String printBundle(CustomMessage customMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("FunctionType:" + customMessage.contentType + "\n");
        sb.append("Title:" + customMessage.title + "\n");
        sb.append("Message:" + customMessage.message + "\n");
        sb.append("Extra:" + customMessage.extra + "\n");
        return sb.toString();
    }

    /**
     * 程序是否在运行
     */
    private boolean isLivePackage(Context context) {
        // Checks up to 20 running tasks and returns true as soon as one has a top activity from
        // this package.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
            if (context.getPackageName().equals(taskInfo.topActivity.getPackageName()))
                return true;
        }

        return false;
    }

    /**
     * 获取在前台的activity
     */
    private String topTaskName(Context context) {
        // Gives the class name of the top activity of the first task returned, or null when the
        // list is null or empty.
        String topTaskName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            topTaskName = tasks.get(0).topActivity.getClassName();
        }
        return topTaskName;
    }
}
