// Stand-in for the live-class SDK (com.lanberio, not served): callback interface.
package com.lanberio.callback;

public interface ReconnectionCallback {
    void netIsPoor();

    void netIsFine();

    void reconnectError();

    void reconnecting();

    void reconnectedSuccess();
}
