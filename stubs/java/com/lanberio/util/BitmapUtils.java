// Stand-in for the live-class SDK (com.lanberio, not served): the whiteboard's bitmaps; there are none.
package com.lanberio.util;

public class BitmapUtils {
    public static void cleanBitmap() {
    }
}
