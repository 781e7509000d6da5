/*
 * Holds a text to read and its note, both fixed at construction, plus the latest result, a
 * speaking flag and an audio path that callers change through setters.
 */
package com.norvetra.activity.speech;

/**
 * 一条评测内容：要读的文字、说明、最近一次评测的结果和录音
 */
public class SpeechItem {
    private String title;
    private String desc;
    /**
     * Null until the first result is set.
     */
    private Result result;
    private boolean speeching;
    private String audioPath;

    public SpeechItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public boolean isSpeeching() {
        return speeching;
    }

    public void setSpeeching(boolean speeching) {
        this.speeching = speeching;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }
}
