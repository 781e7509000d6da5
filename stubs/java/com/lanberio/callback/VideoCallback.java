// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

public interface VideoCallback {
    void showvideo(int type);

    void hidenVideo(int type);
}
