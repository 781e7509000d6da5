/*
 * Homework entry that adds one level number to the shared card fields of BHomeBaseItem.
 */
package com.norvetra.activity.home.adapter;

/**
 * 课程卡片中的一次作业；id 为 0 表示没有作业
 */
public class CourseHomework extends BHomeBaseItem {
    /**
     * 星级
     */
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
