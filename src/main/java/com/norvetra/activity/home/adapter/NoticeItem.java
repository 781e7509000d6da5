/*
 * Notice entry that adds a time string and an unread flag to the shared card fields. The flag
 * starts false, so a notice counts as read unless setUnRead(true) is called.
 */
package com.norvetra.activity.home.adapter;

/**
 * 首页通知
 */
public class NoticeItem extends BHomeBaseItem {
    /**
     * 发布时间，原样保存服务器给的字符串
     */
    private String time;
    /**
     * IsSign 为 0 时未读
     */
    private boolean unRead;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
