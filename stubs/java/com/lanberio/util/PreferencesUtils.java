// Stand-in for the live-class SDK (com.lanberio, not served): the SDK's shared preferences.
package com.lanberio.util;

import android.content.Context;

public class PreferencesUtils {
    private static final String NAME = "lanberio";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
