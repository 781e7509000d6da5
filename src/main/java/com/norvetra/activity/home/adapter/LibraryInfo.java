/*
 * Borrowed-book entry that adds one text field, the due note, to the shared card fields.
 */
package com.norvetra.activity.home.adapter;

/**
 * 图书馆卡片中的一本借阅图书
 */
public class LibraryInfo extends BHomeBaseItem {
    /**
     * 到期说明（服务器的 Desc），原样显示
     */
    private String exprieDate;

    public String getExprieDate() {
        return exprieDate;
    }

    public void setExprieDate(String exprieDate) {
        this.exprieDate = exprieDate;
    }
}
