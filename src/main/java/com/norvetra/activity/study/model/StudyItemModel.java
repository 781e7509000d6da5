/*
 * Adds three int switches to a BaseList of StudyItem, so one result carries both the entries and
 * what the screen may offer. Each switch is an int rather than a boolean and stays 0 when unset.
 */
package com.norvetra.activity.study.model;

import com.norvetra.base.model.BaseList;

/**
 * 学习列表（GetStudyItem）的结果：条目列表和几个开关
 */
public class StudyItemModel extends BaseList<StudyItem> {
    /**
     * allowaddhomework：是否可以布置作业
     */
    private int homeworkType;
    /**
     * allowdownload：是否允许下载
     */
    private int allowDownload;
    /**
     * allowshowmybook：是否显示"我的绘本"
     */
    private int allowShowBook;

    public int getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(int homeworkType) {
        this.homeworkType = homeworkType;
    }

    public int getAllowDownload() {
        return allowDownload;
    }

    public void setAllowDownload(int allowDownload) {
        this.allowDownload = allowDownload;
    }

    public int getAllowShowBook() {
        return allowShowBook;
    }

    public void setAllowShowBook(int allowShowBook) {
        this.allowShowBook = allowShowBook;
    }
}
