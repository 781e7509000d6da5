// Stand-in for Matisse (com.zhihu.matisse, not served): one picked item, its content uri and (for video) its length.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    private final Uri uri;
    /** 时长（毫秒），图片为0 */
    public final long duration;

    public Item(Uri uri, long duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public Uri getContentUri() {
        return uri;
    }
}
