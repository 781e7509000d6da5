/*
 * Home card that adds a book list and a fallback image to the shared card fields.
 */
package com.norvetra.activity.home.adapter;

import java.util.ArrayList;

/**
 * 首页的图书卡片（读书）
 */
public class BookCard extends BHomeBaseItem {
    /**
     * 没有图书时显示的图片
     */
    private String emptyImageUrl;
    /**
     * Left null until setBookList is called, since no empty list is created here.
     */
    private ArrayList<BookInfo> bookList;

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
