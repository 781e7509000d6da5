/*
 * An ImageView in MATRIX scale type that lets the user pan and pinch an image behind a fixed crop
 * frame and then crop it. fitImage sets the starting matrix so the image just covers the frame.
 * onTouchEvent feeds the ScaleGestureDetector and pans by the centre of all fingers, and onScale
 * zooms but never below minScale. After every change, keepClipCovered shifts the image back so no
 * gap shows inside the frame. clip renders the view and cuts out the frame, and a subclass changes
 * the frame by overriding getClipRect.
 */
package com.norvetra.util.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 截图用的图片：单指拖动、双指缩放，图片始终盖满截取框；clip() 返回截取框内的图像。
 * 截取框与 ClipView 画的一致：左右各留 BORDERDISTANCE，长宽 4:3，竖直居中。
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The one matrix that holds pan and zoom; every gesture posts onto it and then reapplies it
     * with setImageMatrix.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * 图片盖满截取框时的最小缩放
     */
    private float minScale;
    /**
     * 图片已按截取框摆放
     */
    private boolean fitted;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * 截取框（本 View 坐标）
     */
    protected Rect getClipRect() {
        int width = getWidth();
        int height = getHeight();
        // Integer math divides before it multiplies. For example, width 720 with a BORDERDISTANCE
        // of 20 gives 680 / 4 × 3 = 510, and a width of 682 still gives 510.
        int rectHeight = (width - ClipView.BORDERDISTANCE * 2) / 4 * 3;
        int top = (height - rectHeight) / 2;
        return new Rect(ClipView.BORDERDISTANCE, top, width - ClipView.BORDERDISTANCE, top + rectHeight);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Resets fitted so that a new bitmap is fitted again. If the view has no size yet,
        // fitImage returns early and onLayout fits the image later.
        fitted = false;
        fitImage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits again whenever the layout changes, which also discards the user's pan and zoom.
        if (!fitted || changed) {
            fitImage();
        }
    }

    /**
     * 缩放到刚好盖满截取框，并居中于截取框
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect clipRect = getClipRect();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Taking the larger ratio makes both sides cover the frame. For example, a 1000×500 image
        // in a 600×450 frame gets max(0.6, 0.9) = 0.9, so it becomes 900×450.
        minScale = Math.max((float) clipRect.width() / dw, (float) clipRect.height() / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        // The translation is posted after the scale, so the scaled image's centre lands on the
        // frame's centre.
        matrix.postTranslate(clipRect.centerX() - dw * minScale / 2, clipRect.centerY() - dh * minScale / 2);
        setImageMatrix(matrix);
        fitted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // 以所有手指的中心点拖动；手指数变化时重新取起点
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The finger centre also moves during a pinch, so a pinch pans as well as zooms.
                matrix.postTranslate(x - lastX, y - lastY);
                keepClipCovered();
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Setting the count to 0 makes the next touch take its start point afresh on its
                // first event.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X is the current zoom, because only uniform scales and translations are ever
        // posted.
        float scale = values[Matrix.MSCALE_X];
        float factor = detector.getScaleFactor();
        // Cuts the factor so the zoom lands exactly on minScale. For example, a scale of 1.0 with
        // minScale 0.9 and factor 0.8 gives a factor of 0.9.
        if (scale * factor < minScale) {
            factor = minScale / scale;
        }
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepClipCovered();
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * 平移图片，使截取框内没有空白
     */
    private void keepClipCovered() {
        Drawable drawable = getDrawable();
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(imageRect);
        Rect clipRect = getClipRect();
        float dx = 0;
        float dy = 0;
        // The scale never drops below minScale, so the image is at least as large as the frame.
        // That means at most one edge on each axis can show a gap, and one shift per axis is
        // enough.
        if (imageRect.left > clipRect.left) {
            dx = clipRect.left - imageRect.left;
        } else if (imageRect.right < clipRect.right) {
            dx = clipRect.right - imageRect.right;
        }
        if (imageRect.top > clipRect.top) {
            dy = clipRect.top - imageRect.top;
        } else if (imageRect.bottom < clipRect.bottom) {
            dy = clipRect.bottom - imageRect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * 截取框内的图像
     */
    public Bitmap clip() {
        Rect clipRect = getClipRect();
        // The whole view is drawn into an ARGB_8888 bitmap of the same size, so the crop holds the
        // on-screen pixels, not the source bitmap's pixels.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        Bitmap result = Bitmap.createBitmap(bitmap, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
        // createBitmap may return the source itself when the crop covers all of it, so the full
        // bitmap is recycled only when a new one was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
