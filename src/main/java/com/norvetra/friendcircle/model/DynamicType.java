package com.norvetra.friendcircle.model;

/**
 * 动态类型, the trend's Type (list JSON and the trends_add param).
 */
public enum DynamicType {
    TEXT(0),    // 文字
    IMAGE(1),   // 图文
    VIDEO(2),   // 视频
    MESSAGE(3); // 消息, shown like text

    public final int value;

    DynamicType(int value) {
        this.value = value;
    }
}
