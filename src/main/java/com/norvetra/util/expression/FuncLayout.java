/*
 * Holds several panels, keyed by int, in one vertical area below the input box, and shows at most
 * one of them at a time. currentFuncKey records which one is shown; KEYBOARD_KEY means the soft
 * keyboard is in use. toggleFuncView switches between panels and the keyboard with Helper's
 * input-method calls, and hideAllFuncView resets everything. updateHeight stores the keyboard
 * height in mHeight, so setVisibility(true) opens the area at that height. A key can only be shown
 * once addFuncView has registered it.
 */
package com.norvetra.util.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvetra.util.Helper;

/**
 * 输入框下方的功能面板区域：按键值保存多个面板（表情、功能、录音），同一时间只显示一个。
 * 当前键值为 Integer.MIN_VALUE 表示软键盘（不显示面板）；区域高度为 mHeight（软键盘高度）。
 */
public class FuncLayout extends LinearLayout {

    /**
     * 软键盘的键值
     */
    public static final int KEYBOARD_KEY = Integer.MIN_VALUE;

    private final SparseArray<View> funcViews = new SparseArray<>();
    private int currentFuncKey = KEYBOARD_KEY;
    /**
     * 面板区域的高度
     */
    int mHeight;

    public FuncLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 添加一个面板，初始隐藏；同一键值只添加一次
     */
    public void addFuncView(int key, View view) {
        // A second add with the same key is ignored, keeping the first view and its place among
        // the children.
        if (funcViews.get(key) != null) {
            return;
        }
        funcViews.put(key, view);
        // Hidden before it is added, so a new panel stays out of sight until showFuncView picks
        // it.
        view.setVisibility(GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 隐藏所有面板并收起面板区域，当前键值回到软键盘
     */
    public void hideAllFuncView() {
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(GONE);
        }
        currentFuncKey = KEYBOARD_KEY;
        // Calls the boolean overload below, which collapses the whole area to GONE.
        setVisibility(false);
    }

    /**
     * 切换面板：再次点击当前面板时在面板和软键盘之间切换；点击其他面板时收起软键盘并显示该面板
     */
    public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText editText) {
        // Same key again: switch between this panel and the keyboard. When only the keyboard is
        // hidden, the panel's key stays current.
        if (currentFuncKey == key) {
            if (isSoftKeyboardPop) {
                Helper.hideInputMethod(editText);
            } else {
                showKeyboard(editText);
            }
        } else {
            // Different key: an open keyboard is hidden first, then the chosen panel is shown; for
            // an unregistered key, the panels and currentFuncKey stay unchanged.
            if (isSoftKeyboardPop) {
                Helper.hideInputMethod(editText);
            }
            showFuncView(key);
        }
    }

    /**
     * Hides every panel and marks the keyboard as current, but leaves this area's own visibility
     * and height unchanged; focus is requested before the input method is shown.
     */
    private void showKeyboard(EditText editText) {
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(GONE);
        }
        currentFuncKey = KEYBOARD_KEY;
        editText.requestFocus();
        Helper.showInputMethod(editText);
    }

    private void showFuncView(int key) {
        View target = funcViews.get(key);
        if (target == null) {
            return;
        }
        // Afterwards only the target is VISIBLE, and the area opens at mHeight.
        for (int i = 0; i < funcViews.size(); i++) {
            View view = funcViews.valueAt(i);
            view.setVisibility(view == target ? VISIBLE : GONE);
        }
        currentFuncKey = key;
        setVisibility(true);
    }

    public int getCurrentFuncKey() {
        return currentFuncKey;
    }

    /**
     * 设置面板区域的高度（软键盘高度）
     */
    public void updateHeight(int height) {
        // Stored even while hidden; the layout params change at once only when the area is
        // visible, otherwise the next setVisibility(true) applies it. Example: a keyboard of 820
        // px while hidden sets mHeight 820, and the panel later opens at 820.
        mHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && getVisibility() == VISIBLE) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * 显示（高度 mHeight）或收起面板区域
     */
    public void setVisibility(boolean visible) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (visible) {
            // VISIBLE is an int, so this calls View.setVisibility(int), not this method again.
            // mHeight is 0 until updateHeight runs, so opening earlier gives a zero-height area
            // when params exist.
            setVisibility(VISIBLE);
            if (params != null) {
                params.height = mHeight;
                setLayoutParams(params);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 当前显示的面板变化
     */
    public interface OnFuncChangeListener {
        void onFuncChange(int key);
    }

    /**
     * 软键盘弹出和收起
     */
    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }
}
