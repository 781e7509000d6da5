/*
 * Holds one sentence's text and score plus a word list, which starts empty and is filled by
 * XmlResultParser.
 */
package com.norvetra.activity.speech;

import java.util.ArrayList;

/**
 * 评测结果中的一句
 */
public class Sentence {
    public String content;
    public float total_score;
    public ArrayList<Word> words = new ArrayList<Word>();
}
