/*
 * Plain bean for one home-list entry: type, title, link, image, last id, message count and text,
 * with only getters and setters over private fields. Gson maps these fields by name, so renaming
 * one changes the cached form and older caches would no longer fill it.
 */
package com.norvetra.activity.home;

/**
 * 首页列表条目（GetHomePage_7_0），按用户缓存为 Gson
 */
public class HomeItem {
    /**
     * 功能类型，如 3、18 为信箱
     */
    private int type;
    private String title;
    private String url;
    private String imageURL;
    private int lastId;
    /**
     * 大于 0 时显示"新"标记
     */
    private int messageNum;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
