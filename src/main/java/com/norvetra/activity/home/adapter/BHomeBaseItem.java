/*
 * Base bean that the home card and sub-item classes extend, so each of them carries the same id,
 * title, link and share flag and reads them through the same getters.
 */
package com.norvetra.activity.home.adapter;

/**
 * 首页卡片条目的公共字段：id、标题、链接和是否可分享
 */
public class BHomeBaseItem {
    private int id;
    private String title;
    private String url;
    /**
     * ShareFlag：非 0 表示打开的网页可分享
     */
    private int haveShareFun;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getHaveShareFun() {
        return haveShareFun;
    }

    public void setHaveShareFun(int haveShareFun) {
        this.haveShareFun = haveShareFun;
    }
}
