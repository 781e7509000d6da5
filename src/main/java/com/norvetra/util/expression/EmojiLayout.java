/*
 * Watches the window's visible frame on every global layout pass to detect the soft keyboard, and
 * forwards each change to the first EmojiCommentLayout found below this view. The listener is
 * added and removed with the window. keyboardHeight keeps the last result, so only real changes
 * reach the comment layout, not repeated layout passes. A non-zero height resizes the panel and
 * signals a pop; zero signals a close.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * 表情输入区域的外层：监听软键盘的弹出和收起（窗口可见区域的变化），
 * 通知其中的 EmojiCommentLayout（OnFuncPop/OnFuncClose），并把软键盘高度设为面板高度。
 */
public class EmojiLayout extends LinearLayout {

    /**
     * 当前软键盘高度，0 为收起
     */
    private int keyboardHeight;

    public EmojiLayout(Context context) {
        super(context);
    }

    public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * One instance is created with the view, so onDetachedFromWindow removes the same listener
     * that onAttachedToWindow added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int screenHeight = getRootView().getHeight();
            // Example: root 1920 px tall and visible frame bottom at 1100 give hidden 820, which
            // is more than 480, so the height is 820; a bottom at 1800 gives hidden 120, under a
            // quarter, so the keyboard counts as closed (0).
            int hidden = screenHeight - r.bottom;
            // 被遮挡的高度超过屏幕高度的 1/4 时认为软键盘已弹出
            int height = hidden > screenHeight / 4 ? hidden : 0;
            if (height == keyboardHeight) {
                return;
            }
            // Stored before the search below, so when no comment layout exists the change is still
            // used up and is not sent again on later passes.
            keyboardHeight = height;
            EmojiCommentLayout commentLayout = findCommentLayout(EmojiLayout.this);
            if (commentLayout == null) {
                return;
            }
            if (height > 0) {
                // updateFunctionHeight is called before OnFuncPop, so the panel is sized like the
                // keyboard before the pop is handled.
                commentLayout.updateFunctionHeight(height);
                commentLayout.OnFuncPop(height);
            } else {
                commentLayout.OnFuncClose();
            }
        }
    };

    /**
     * Depth-first search in child order that returns the first EmojiCommentLayout it meets without
     * searching inside it, or null when the tree has none.
     */
    private EmojiCommentLayout findCommentLayout(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EmojiCommentLayout) {
                return (EmojiCommentLayout) child;
            }
            if (child instanceof ViewGroup) {
                EmojiCommentLayout found = findCommentLayout((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
