/*
 * Extends BookCard with two int fields, so a story card also keeps the book list, empty image and
 * shared card fields.
 */
package com.norvetra.activity.home.adapter;

/**
 * 每月故事卡片："更多"按 ParentId/ParentType 打开学习分类列表
 */
public class BookStoryCard extends BookCard {
    private int parentId;
    private int parentType;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }
}
