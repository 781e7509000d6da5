/*
 * A plain bean for one page of the cover carousel: id, title, image URL, target URL and a share
 * flag.
 */
package com.norvetra.util.view;

/**
 * 封面轮播（CoverViewPager）的一页
 */
public class CoverItem {
    private int id;
    private String title;
    /**
     * ShareFlag：非 0 表示打开的网页可分享
     */
    private int haveShareFun;
    /**
     * Address of the picture shown on the page.
     */
    private String imageURL;
    /**
     * Address opened when the page is used.
     */
    private String url;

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

    public int getHaveShareFun() {
        return haveShareFun;
    }

    public void setHaveShareFun(int haveShareFun) {
        this.haveShareFun = haveShareFun;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
