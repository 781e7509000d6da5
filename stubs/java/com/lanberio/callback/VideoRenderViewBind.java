// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

import com.lanberio.opengles.GLFrameSurface;

public interface VideoRenderViewBind {
    GLFrameSurface bindVideoView(String uid, int handle, int role);

    void showBindVideo(GLFrameSurface surface);

    void hideBindVideo(GLFrameSurface surface);
}
