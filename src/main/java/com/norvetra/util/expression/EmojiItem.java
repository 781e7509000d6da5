/*
 * A plain holder that pairs an emoji's text key with the drawable resource id that EmojiAdapter
 * displays through getValue.
 */
package com.norvetra.util.expression;

/**
 * 一个表情：文本中的键（如 "[微笑]"）和对应的图片资源 id
 */
public class EmojiItem {
    private String key;
    /**
     * 图片资源 id，0 表示没有对应的资源
     */
    private int value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
