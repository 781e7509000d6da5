// Stand-in for Tencent LiteAV (com.tencent.rtmp, not served): the video surface view; a plain FrameLayout, since nothing is rendered.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The SDK's log overlay: there is none. */
    public void disableLog(boolean disable) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Releases the render surface: there is none. */
    public void onDestroy() {
    }
}
