/*
 * Starts an activity by its class, with optional extras, either plainly or for a result. The
 * Context overloads add FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, which Android
 * requires when starting an activity from a service or application context.
 */
package com.norvetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class IntentUtil {

    public static void start_activity(Context context, Class<?> cls) {
        start_activity(context, cls, null);
    }

    public static void start_activity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start_activity(Activity activity, Class<?> cls, int requestCode) {
        start_activity(activity, cls, requestCode, null);
    }

    public static void start_activity(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The result comes back to this activity's onActivityResult together with requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
