/*
 * Decides for each gesture whether the refresh layout may take the touches. The down event records
 * the start point, and each move compares horizontal with vertical travel. Once a move is judged
 * horizontal, the layout stops intercepting until the next down, up or cancel.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 内含 ViewPager 的下拉刷新：横向拖动交给子 View（如封面轮播），只有竖向下拉才触发刷新
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * The platform's distance in pixels, scaled for the screen, that a finger may travel before
     * movement counts as a drag.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * 本次手势是否已判定为横向拖动
     */
    private boolean horizontalDrag;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDrag) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // A move counts as horizontal only after it passes the slop and outruns the
                // vertical travel. With a slop of 8 px, dx 12 and dy 5 hand the drag to the child,
                // while dx 12 and dy 15 stay with the refresh logic.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
