/*
 * Draws a centred row of count dots, with the currentPos dot solid white and the others
 * half-transparent. Dot radius and spacing are fixed in dp, and onMeasure sizes the view from the
 * count.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面指示点：setCount 设置点数，setSeletion 设置当前页（白色实心点），其余为半透明点，整体居中
 */
public class FlowIndicator extends View {

    private static final int COLOR_SELECTED = Color.WHITE;
    /**
     * Alpha 0x80, about half-transparent white.
     */
    private static final int COLOR_NORMAL = Color.argb(0x80, 0xFF, 0xFF, 0xFF);

    private int count;
    private int currentPos;
    private float radius;
    private float space;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 3 dp radius and 8 dp gap, turned into pixels once from the screen density.
        radius = 3 * density;
        space = 8 * density;
    }

    public void setCount(int count) {
        this.count = count;
        // The width depends on count, so a relayout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setSeletion(int position) {
        // Only a redraw is needed; a position outside 0..count-1 leaves no dot highlighted.
        currentPos = position;
        invalidate();
    }

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Density 2 gives radius 6 and space 16; with 3 dots the width is 3×12 + 2×16 = 68 px plus
        // padding, and the height is 12. Math.max keeps count 0 from giving a negative gap.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps within the parent's limits, so the view may end up smaller or larger
        // than computed.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * space;
        // Centred in the full width: width 100 and total 68 give the first centre at 16 + 6 = 22,
        // then 50 and 78.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPos ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + space;
        }
    }
}
