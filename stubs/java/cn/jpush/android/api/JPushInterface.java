// Stand-in for JPush (cn.jpush.android, not served): no push server; keeps alias, tags and the stopped flag per app and reports each alias/tag operation to the app's JPushMessageReceiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * State lives in the app's shared preferences "jpush_standin" (keys "stopped", "alias", "tags"), so it
 * lasts across restarts as the real service's does. Alias and tag operations answer through the
 * broadcast described in {@link JPushMessageReceiver}.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    /** 合法的tag：字母、数字、下划线、汉字和 @!#$&*+=.| ，最长40个字符 */
    private static final Pattern VALID_TAG = Pattern.compile("^[\\u4e00-\\u9fa5\\w@!#$&*+=.|]{1,40}$");
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Nothing to connect to: the stand-in has no push server. */
    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    /** Keeps only the valid tags, in their order. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        for (String tag : tags) {
            if (tag != null && VALID_TAG.matcher(tag).matches()) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        reportAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        reportAlias(context, sequence);
    }

    public static void getAlias(Context context, int sequence) {
        reportAlias(context, sequence);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new LinkedHashSet<String>(tags)).apply();
        reportTags(context, sequence);
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove("tags").apply();
        reportTags(context, sequence);
    }

    public static void getAllTags(Context context, int sequence) {
        reportTags(context, sequence);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void reportAlias(Context context, int sequence) {
        Intent intent = operatorIntent(context, JPushMessageReceiver.OPERATION_ALIAS, sequence);
        intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, prefs(context).getString("alias", null));
        context.sendBroadcast(intent);
    }

    private static void reportTags(Context context, int sequence) {
        Set<String> tags = prefs(context).getStringSet("tags", Collections.<String>emptySet());
        Intent intent = operatorIntent(context, JPushMessageReceiver.OPERATION_TAGS, sequence);
        intent.putExtra(JPushMessageReceiver.EXTRA_TAGS, tags.toArray(new String[0]));
        context.sendBroadcast(intent);
    }

    private static Intent operatorIntent(Context context, String operation, int sequence) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_OPERATION, operation);
        intent.putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence);
        return intent;
    }
}
