// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

import android.os.Message;

public interface DBHandlerCallback {
    void handleMessage(Message msg);
}
