/*
 * Saved dubbed picture-book record that adds the server book id and save time to the fields
 * inherited from StudyItem.
 */
package com.norvetra.activity.study.model;

/**
 * 本地保存的配音绘本（study_picture_cache_table 的一行）
 */
public class StudyPictureItem extends StudyItem {
    /**
     * 服务器绘本 id
     */
    private int resId;
    /**
     * 保存时间，格式 "yy-MM-dd HH:mm"
     */
    private String time;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Passes the enum's int value to the int overload; a null argument throws
     * NullPointerException.
     */
    public void setFileType(StudyItemType fileType) {
        setFileType(fileType.value);
    }
}
