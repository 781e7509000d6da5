package com.norvetra.activity.word;

/**
 * 单词卡片模板（TemplateType），对应 WTemplate1 到 WTemplate4
 */
public enum WTemplateType {
    WORD_IMAGE(1),          // 看单词选图片
    WORD_DEFINITION(2),     // 看单词选释义
    AUDIO_DEFINITION(3),    // 听音选释义
    WORD_SPELL(4);          // 补全拼写

    WTemplateType(int value) {
        this.value = value;
    }

    public int value;
}
