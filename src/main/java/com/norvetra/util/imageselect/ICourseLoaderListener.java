/*
 * A callback that receives the folders built by grouping the media query results by directory.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;

/**
 * 媒体库查询完成：按目录分好的文件夹
 */
public interface ICourseLoaderListener {
    void loaderSuccess(ArrayList<FolderInfo> folders);
}
