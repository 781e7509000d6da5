/*
 * Pairs a group title with its list of BaseImage entries. The list stays null until setFolderData
 * is called.
 */
package com.norvetra.activity.more.favorite;

import java.util.ArrayList;

/**
 * 我的相册中的一组图片（ArrayName + List）
 */
public class AlbumItem {
    private String title;
    private ArrayList<BaseImage> folderData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<BaseImage> getFolderData() {
        return folderData;
    }

    public void setFolderData(ArrayList<BaseImage> folderData) {
        this.folderData = folderData;
    }
}
