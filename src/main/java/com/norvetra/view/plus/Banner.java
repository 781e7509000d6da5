/*
 * Holds one carousel entry: an int id and share flag, a title, an image address and a target
 * address, each with a plain getter and setter and no checks.
 */
package com.norvetra.view.plus;

/**
 * 首页轮播图：ParsePlusJSON.getBannerList 填写，BannerViewPager 显示
 */
public class Banner {
    private int id;
    private String title;
    private String coverUrl;
    private String url;
    /**
     * Stored as given; nothing in this class interprets its values.
     */
    private int shareFlag;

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(int shareFlag) {
        this.shareFlag = shareFlag;
    }
}
