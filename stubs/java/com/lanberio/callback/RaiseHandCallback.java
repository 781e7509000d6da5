// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

public interface RaiseHandCallback {
    void requestCamera();

    void handSuccess();

    void handFail();

    void banHand();

    void downHand();
}
