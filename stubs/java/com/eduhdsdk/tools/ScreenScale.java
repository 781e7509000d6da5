// Stand-in for the live-class SDK's eduhdsdk (com.eduhdsdk, not served): keeps the screen size its layouts scale against.
package com.eduhdsdk.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenScale {
    private static int screenWidth;
    private static int screenHeight;

    /** 记录屏幕尺寸 */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
