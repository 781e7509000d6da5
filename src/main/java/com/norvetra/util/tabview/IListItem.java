/*
 * A table row item that can be marked clickable or not.
 */
package com.norvetra.util.tabview;

/**
 * 表格行数据：是否可点击
 */
public interface IListItem {

    boolean isClickable();

    void setClickable(boolean clickable);
}
