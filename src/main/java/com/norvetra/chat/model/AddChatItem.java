/*
 * Plain pair of receiver id and server-assigned chat id; userId is a String while chatId is an
 * int.
 */
package com.norvetra.chat.model;

/**
 * 发送成功后服务器返回的一条记录: the receiver and the new chat id.
 */
public class AddChatItem {
    private String userId;
    private int chatId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }
}
