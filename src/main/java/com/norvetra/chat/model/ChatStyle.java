package com.norvetra.chat.model;

/**
 * 聊天输入方式, sent by the server as MaySend.
 */
public enum ChatStyle {
    CHAT_DISIBLE(0),   // 不能发送
    CHAT_JUST_TEXT(1), // 只能发文字和表情
    CHAT_ALL(2);       // 文字、语音、图片、视频

    public final int value;

    ChatStyle(int value) {
        this.value = value;
    }
}
