/*
 * Callbacks for the file list: finished image picks, a picked video, and each single image toggle.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;

/**
 * 文件列表的选择：选好图片、选中视频、勾选或取消一张图片
 */
public interface OnClickMediaListener {
    void selectImageFinish(ArrayList<FileItem> fileItems);

    void selectVideoFinish(FileItem fileItem);

    void onClickFileItem(FileItem fileItem, ArrayList<FileItem> selectItems);
}
