// Stand-in for Tencent LiteAV (com.tencent.liteav, not served): the SDK's log, written to android.util.Log.
package com.tencent.liteav.basic.log;

import android.util.Log;

public class TXCLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
