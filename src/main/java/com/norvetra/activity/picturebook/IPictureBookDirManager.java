package com.norvetra.activity.picturebook;

/**
 * 绘本（及单词）本地文件的目录和文件名规则
 */
public interface IPictureBookDirManager {

    /**
     * 资源的本地目录，以 "/" 结尾
     */
    String getFileDir(String url);

    /**
     * 资源在目录中的文件名
     */
    String getFileName(String url);
}
