// Stand-in for the live-class SDK (com.lanberio, not served): a video view; no video is shown.
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class LocalVideoSurfaceView extends SurfaceView {
    public LocalVideoSurfaceView(Context context) {
        super(context);
    }

    public LocalVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
