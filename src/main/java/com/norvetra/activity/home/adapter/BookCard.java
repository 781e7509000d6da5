package com.norvetra.activity.home.adapter;

import java.util.ArrayList;

/**
 * 首页的图书卡片（读书）
 */
public class BookCard {
    private String title;
    /**
     * "更多"打开的网页（MoreUrl）
     */
    private String url;
    private int haveShareFun;
    /**
     * 没有图书时显示的图片
     */
    private String emptyImageUrl;
    private ArrayList<BookInfo> bookList;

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

    public String getEmptyImageUrl() {
        return emptyImageUrl;
    }

    public void setEmptyImageUrl(String emptyImageUrl) {
        this.emptyImageUrl = emptyImageUrl;
    }

    public ArrayList<BookInfo> getBookList() {
        return bookList;
    }

    public void setBookList(ArrayList<BookInfo> bookList) {
        this.bookList = bookList;
    }
}
