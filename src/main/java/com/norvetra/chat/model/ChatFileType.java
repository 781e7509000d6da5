package com.norvetra.chat.model;

/**
 * 聊天消息类型. value is the FileType/Type/ChatType code exchanged with the server and stored in
 * jx_chat_table.file_type.
 */
public enum ChatFileType {
    CHAT_TEXT(0),        // 文字
    CHAT_SOUND(1),       // 语音
    CHAT_PHOTO(2),       // 图片
    CHAT_VIDEO(3),       // 视频
    CHAT_SOUND_IMAGE(4), // 带语音的图片
    CHAT_IMAGE_TASK(5),  // 图片作业, shown like a photo
    RECALL_MESSAGE(6),   // 撤回
    PICTURE_BOOK(7);     // 绘本

    public final int value;

    ChatFileType(int value) {
        this.value = value;
    }
}
