// Stand-in for the live-class SDK (com.lanberio, not served): the room's chat messages, up to a count.
package com.lanberio.module;

import com.lanberio.bean.ChatBean;

import java.util.ArrayList;

public class ChatModule {
    private final ArrayList<ChatBean> allChatMsg = new ArrayList<>();
    private long chatMsgFreshTime = 0;
    private int chatMsgCountLimit = 500;

    public void setChatMsgFreshTime(long time) {
        chatMsgFreshTime = time;
    }

    public long getChatMsgFreshTime() {
        return chatMsgFreshTime;
    }

    public void setChatMsgCountLimit(int limitCount) {
        chatMsgCountLimit = limitCount;
    }

    public synchronized void clear() {
        allChatMsg.clear();
    }

    public synchronized void upateAllMsg(ArrayList<ChatBean> chatBeans) {
        allChatMsg.addAll(chatBeans);
        while (allChatMsg.size() > chatMsgCountLimit) {
            allChatMsg.remove(0);
        }
    }

    public synchronized ArrayList<ChatBean> getAllChatMsg() {
        return new ArrayList<>(allChatMsg);
    }
}
