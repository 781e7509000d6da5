// Stand-in for the live-class SDK (com.lanberio, not served): time and whiteboard helpers.
package com.lanberio.util;

import android.content.Context;

import com.lanberio.bean.DrawPointBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CommonUtils {
    /** No video is rendered, so no OpenGL ES 2.0 is asked for. */
    public static boolean detectOpenGLES20(Context context) {
        return false;
    }

    public static ArrayList<DrawPointBean> getDrawPoints(HashMap<String, String> map) {
        return new ArrayList<>();
    }

    /** "hh:mm:ss" → seconds */
    public static long stringTime2long(String time) {
        long seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    /** seconds → "hh:mm:ss" */
    public static String long2TimeString(long time) {
        return String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
    }
}
