// Stand-in for the live-class SDK (com.lanberio, not served): a video view; no video is shown.
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class JYVideoView extends View {
    public JYVideoView(Context context) {
        super(context);
    }

    public JYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
