// Stand-in for the live-class SDK (com.lanberio, not served): logging.
package com.lanberio.util.log;

import android.util.Log;

import java.util.Arrays;

public class LogUtils {
    public static void d(String tag, Object... msg) {
        Log.d("lanberio", tag + Arrays.toString(msg));
    }

    public static void e(Object... msg) {
        Log.e("lanberio", Arrays.toString(msg));
    }
}
