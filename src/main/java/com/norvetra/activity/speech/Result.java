/*
 * Holds the whole score plus a sentence list, which starts empty and is filled by XmlResultParser.
 */
package com.norvetra.activity.speech;

import java.util.ArrayList;

/**
 * 评测结果：总分（0~5）和逐句的结果
 */
public class Result {
    public float total_score;
    public ArrayList<Sentence> sentences = new ArrayList<Sentence>();
}
