package com.norvetra.chat.model;

/**
 * 消息发送状态, stored in jx_chat_table.send_type. Only the client uses it.
 */
public enum ChatState {
    SUCCESS(0),  // 已发送
    PROGRESS(1), // 发送中
    FAIL(2);     // 发送失败

    public final int value;

    ChatState(int value) {
        this.value = value;
    }
}
