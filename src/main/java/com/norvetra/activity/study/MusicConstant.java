package com.norvetra.activity.study;

/**
 * 音乐播放相关的全局状态
 */
public class MusicConstant {

    /**
     * 悬浮播放按钮拖动后的位置（顶部边距）；0 表示未保存，使用布局的默认位置
     */
    public static int floatingViewY;
}
