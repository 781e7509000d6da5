/*
 * Holds one word's text and score, both set by XmlResultParser.
 */
package com.norvetra.activity.speech;

/**
 * 评测结果中的一个单词
 */
public class Word {
    public String content;
    public float total_score;
}
