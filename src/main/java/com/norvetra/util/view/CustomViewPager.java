/*
 * A ViewPager that turns IllegalArgumentException from its touch handling into "not handled", so
 * the event is dropped and the app keeps running.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的 ViewPager：页面里的 PhotoView 多指缩放时，ViewPager 可能抛出
 * IllegalArgumentException（pointerIndex out of range），这里捕获后当作未处理的事件
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // False means the pager does not intercept, so the event stays with the child view.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // False reports the event as unhandled; the stack trace is still printed.
            return false;
        }
    }
}
