/*
 * Holds one word-practice question: its template code, content, audio, options, the correct option
 * indexes and the student's chosen indexes, plus word details.
 */
package com.norvetra.activity.word;

import java.util.ArrayList;
import java.util.List;

/**
 * 一张单词练习卡片：模板、题目、选项、正确答案和学生的答案
 */
public class WordCard {
    /**
     * 模板，见 WTemplateType
     */
    private int templateCode;
    private String content;
    private String audioUrl;
    /**
     * 选项：图片模板为图片地址，其余为文字
     */
    private ArrayList<String> optionList;
    /**
     * 正确答案（选项序号），按顺序
     */
    private List<Integer> answerValue = new ArrayList<Integer>();
    /**
     * 学生选择的答案
     */
    private ArrayList<Integer> answerValueStu;
    /**
     * 单词详情
     */
    private WordDetails wordItem;

    public int getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(int templateCode) {
        this.templateCode = templateCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public ArrayList<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<String> optionList) {
        this.optionList = optionList;
    }

    /**
     * Returns the live list. It is created empty with the card and never replaced, since there is
     * no setter, so it is never null and a caller's changes show in the card.
     */
    public List<Integer> getAnswerValue() {
        return answerValue;
    }

    /**
     * Appends in call order. For a card whose correct options are 2 then 0, addAnswerValue(2) and
     * then addAnswerValue(0) give [2, 0]; duplicates are kept.
     */
    public void addAnswerValue(int value) {
        answerValue.add(value);
    }

    /**
     * Null until setAnswerValueStu is called, unlike answerValue, which starts empty.
     */
    public ArrayList<Integer> getAnswerValueStu() {
        return answerValueStu;
    }

    public void setAnswerValueStu(ArrayList<Integer> answerValueStu) {
        this.answerValueStu = answerValueStu;
    }

    public WordDetails getWordItem() {
        return wordItem;
    }

    public void setWordItem(WordDetails wordItem) {
        this.wordItem = wordItem;
    }
}
