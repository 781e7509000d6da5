// Stand-in for Tencent LiteAV's player kit (com.tencent.liteav.demo.play, not served): formats a time in seconds for the player bar.
package com.tencent.liteav.demo.play.utils;

import java.util.Locale;

public class TCTimeUtils {

    /** mm:ss, or hh:mm:ss from one hour on, e.g. 65 gives "01:05" and 3725 gives "01:02:05". */
    public static String formattedTime(long second) {
        long h = second / 3600;
        long m = second % 3600 / 60;
        long s = second % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
