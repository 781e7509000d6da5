package com.norvetra.util.expression;

/**
 * Watches the soft keyboard's height; KeyboardUtil reports it through OnResizeListener.
 */
public class SoftKeyboardSizeWatchLayout {

    public interface OnResizeListener {
        void OnSoftPop(int height);

        void OnSoftClose();
    }
}
