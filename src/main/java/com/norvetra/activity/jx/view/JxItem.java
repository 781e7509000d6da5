/*
 * Bean with the same six fields as HomeItem minus content: title, type, link, last id, image and
 * message count. It holds no logic and only stores values through getters and setters.
 */
package com.norvetra.activity.jx.view;

/**
 * 学校列表的旧条目格式，只用于读取旧版缓存（按分组的嵌套列表）
 */
public class JxItem {
    private String title;
    private int type;
    private String url;
    private int lastId;
    private String imageURL;
    private int messageNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }
}
