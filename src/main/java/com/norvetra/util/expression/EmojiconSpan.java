/*
 * A span that draws an emoji drawable as a size-by-size square, shifted down so it is centred
 * within the given text size. The drawable is loaded on first use and then reused.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 文本中的表情图片：以 size 为边长绘制，并按字号竖直居中
 */
public class EmojiconSpan extends DynamicDrawableSpan {

    private final Context context;
    private final int resourceId;
    private final int size;
    private final int textSize;
    private Drawable drawable;

    public EmojiconSpan(Context context, int resourceId, int size, int verticalAlignment, int textSize) {
        super(verticalAlignment);
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
        this.textSize = textSize;
    }

    @Override
    public Drawable getDrawable() {
        // Loaded and positioned only once; later calls return the cached drawable with the same
        // bounds.
        if (drawable == null) {
            drawable = context.getResources().getDrawable(resourceId);
            // Integer centring offset: textSize 48 and size 36 give top 6 and bounds (0, 6, 36,
            // 42); when size exceeds textSize, top is negative and the image rises.
            int top = (textSize - size) / 2;
            drawable.setBounds(0, top, size, top + size);
        }
        return drawable;
    }
}
