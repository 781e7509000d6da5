// Stand-in for the live-class SDK (com.lanberio, not served): what a live room tells its screen.
package com.lanberio.callback;

import com.lanberio.bean.ChatBean;
import com.lanberio.player.base.BaseCallback;

import org.json.JSONObject;

public interface LiveMessageCallback extends BaseCallback {
    void networkNotConnected();

    void loading();

    void onlineUserCount(int count);

    void voteStart(int voteType);

    void voteEnd();

    void voteClose();

    void voteInfo(JSONObject result);

    void teacherOnline();

    void handleContent(ChatBean chatBean);

    void handleAnnounceMessage(String content);
}
