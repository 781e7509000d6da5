// Stand-in for the live-class SDK (com.lanberio, not served): the guard against repeated taps; it lets every call through.
package com.lanberio.module;

public class QuickClickControl {
    public static long MAX_DIFF_TIME_BETWEEN_CLICKS = 500;

    public static boolean isForbiddenTrigerSDK() {
        return false;
    }

    public static boolean isForbiddenRaiseHandTrigerSDK() {
        return false;
    }
}
