package com.norvetra.activity.home.adapter;

/**
 * 课程卡片中的一次作业；id 为 0 表示没有作业
 */
public class CourseHomework {
    private int id;
    /**
     * 星级
     */
    private int level;
    private String title;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
