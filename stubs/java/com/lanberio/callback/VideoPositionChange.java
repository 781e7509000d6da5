// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

public interface VideoPositionChange {
    void videoPositionChange(int position);
}
