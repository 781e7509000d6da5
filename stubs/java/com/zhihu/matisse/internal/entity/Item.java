// Stand-in for Matisse (com.zhihu.matisse, not served): one picked item, its content uri, mime type, size and (for video) its length.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

import com.zhihu.matisse.MimeType;

public class Item {
    private final Uri uri;
    /** null when neither the provider nor the file extension tells it */
    public final String mimeType;
    /** 字节数 */
    public final long size;
    /** 时长（毫秒），图片为0 */
    public final long duration;

    public Item(Uri uri, String mimeType, long size, long duration) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isGif() {
        return MimeType.GIF.toString().equals(mimeType);
    }
}
