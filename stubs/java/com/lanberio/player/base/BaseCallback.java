// Stand-in for the live-class SDK (com.lanberio, not served): the callbacks live and playback share.
package com.lanberio.player.base;

import java.util.ArrayList;

public interface BaseCallback {
    void connected();

    void connectFail(String message);

    void statusCode(int code, String message);

    void kickoff();

    void handleContent(ArrayList chatBeans);

    void pptMessage(int pageId, int slideCount);

    void handleClearChat();
}
