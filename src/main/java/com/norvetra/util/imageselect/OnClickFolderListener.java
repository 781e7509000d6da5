/*
 * A callback for a tapped folder row, whether a function row or a directory.
 */
package com.norvetra.util.imageselect;

/**
 * 文件夹列表的点击：拍照、录像或打开文件夹
 */
public interface OnClickFolderListener {
    void onClickFolder(FolderInfo folder);
}
