/*
 * Uses ClipImageView's pan, zoom and crop unchanged and replaces only the frame: a square as wide
 * as the view minus BORDERDISTANCE on each side, centred vertically; for example, width 720 with a
 * BORDERDISTANCE of 20 gives a 680-pixel square.
 */
package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Rect;

/**
 * 正方形截取框的截图图片，截取框与 SquareClipView 画的一致：左右各留 BORDERDISTANCE，竖直居中
 */
public class SquareImageView extends ClipImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected Rect getClipRect() {
        int width = getWidth();
        int height = getHeight();
        int side = width - SquareClipView.BORDERDISTANCE * 2;
        int top = (height - side) / 2;
        return new Rect(SquareClipView.BORDERDISTANCE, top, width - SquareClipView.BORDERDISTANCE, top + side);
    }
}
