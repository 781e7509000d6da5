/*
 * Implements the player's controller interface with a popup window, holding an empty FrameLayout,
 * that is anchored to the video view. show opens the popup at the bottom of the anchor's window
 * and hide closes it. Each also calls its listener every time, even when the popup was already in
 * that state. setAnchorView must be called, with the anchor attached to a window, before show can
 * open the popup.
 */
package com.norvetra.activity.study;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pili.pldroid.player.IMediaController;

/**
 * VideoPlayActivity2's controller: a popup window at the bottom of the video view, shown when the
 * video is tapped. The screen's top bar and menu buttons follow it through the two listeners.
 */
public class MediaController implements IMediaController {

    private final PopupWindow window;

    private View anchor;

    private OnShownListener shownListener;

    private OnHiddenListener hiddenListener;

    public MediaController(Context context) {
        window = new PopupWindow(new FrameLayout(context), FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setAnchorView(View view) {
        anchor = view;
    }

    @Override
    public void show() {
        // The window-token check skips opening while the anchor is not attached, since a popup
        // needs a token to show.
        if (!window.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        if (shownListener != null) {
            shownListener.onShown();
        }
    }

    public void hide() {
        if (window.isShowing()) {
            window.dismiss();
        }
        if (hiddenListener != null) {
            hiddenListener.onHidden();
        }
    }

    /**
     * Returns the popup itself, so callers can set its content or change its settings.
     */
    public PopupWindow getWindow_2() {
        return window;
    }

    public void setOnShownListener(OnShownListener listener) {
        shownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        hiddenListener = listener;
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
