package com.norvetra.friendcircle.model;

/**
 * 评论类型, the comment's Type.
 */
public enum CommentType {
    TEXT(0),   // 文字评论
    VOICE(1),  // 语音评论
    PRAISE(2); // 赞

    public final int type;

    CommentType(int type) {
        this.type = type;
    }
}
