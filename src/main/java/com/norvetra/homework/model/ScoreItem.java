package com.norvetra.homework.model;

/**
 * 作业评分: the score template and value (Score) plus the teacher's comment work and the star
 * images. Only the Score part is written to a Parcel.
 */
public class ScoreItem extends Score {
    private MediaWorkItem workScoreItem; // 老师的批改内容
    private String enableUrl;            // 点亮的星星图片
    private String disableUrl;           // 未点亮的星星图片

    public MediaWorkItem getWorkScoreItem() {
        return workScoreItem;
    }

    public void setWorkScoreItem(MediaWorkItem workScoreItem) {
        this.workScoreItem = workScoreItem;
    }

    public void setEnableUrl(String enableUrl) {
        this.enableUrl = enableUrl;
    }

    public void setDisableUrl(String disableUrl) {
        this.disableUrl = disableUrl;
    }
}
