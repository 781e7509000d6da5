package com.norvetra.util.view;

/**
 * 录音对话框的回调
 */
public interface RecordListener {

    /**
     * 发送录音
     *
     * @param path       录音文件路径
     * @param voice_time 录音时长
     */
    void onSendClick(String path, int voice_time);

    /**
     * 取消（删除）录音
     */
    void onClearClick();
}
