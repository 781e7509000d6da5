/*
 * Holds one course score line as four strings: title, score, average and link.
 */
package com.norvetra.activity.home.adapter;

/**
 * 课程卡片中的最新成绩
 */
public class CourseScoreItem {
    private String title;
    /**
     * Score and average stay strings, so they are shown as given and are never parsed or compared
     * as numbers here.
     */
    private String score;
    /**
     * 平均分
     */
    private String average;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
