// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

public interface FirstVideoFrameCallback {
    void receiveVideoFirstFrame(int type, int handle);
}
