// Stand-in for the live-class SDK (com.lanberio, not served): whether the caller is on the main thread.
package com.lanberio.util.thread_check;

import android.os.Looper;

public class UIThreadCheck {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
