/*
 * Describes one album folder of images or videos, or a function row (take photo or record video)
 * marked by FolderFunType. Identity depends only on the directory path, so a set or list lookup
 * treats folders with the same path as one, whatever their names or files. fileList is created
 * once and filled through getFileList.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;

/**
 * 相册文件夹：同一目录下的图片或视频。列表首行是拍照或录像入口（PHOTOGRAPH、RECORD_VIDEO），其余为目录（ITEM）。
 * 以目录路径判断是否同一文件夹。
 */
public class FolderInfo {

    public enum FolderFunType {
        ITEM, PHOTOGRAPH, RECORD_VIDEO
    }

    private String name;
    private String path;
    private String albumPath;
    /**
     * New folders default to a normal directory; function rows must be marked explicitly.
     */
    private FolderFunType folderFunType = FolderFunType.ITEM;
    /**
     * Final and returned directly, so callers add files through getFileList and the count shown is
     * its size.
     */
    private final ArrayList<FileItem> fileList = new ArrayList<FileItem>();

    public FolderInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 封面：文件夹中第一个文件 */
    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public FolderFunType getFolderFunType() {
        return folderFunType;
    }

    public void setFolderFunType(FolderFunType folderFunType) {
        this.folderFunType = folderFunType;
    }

    public ArrayList<FileItem> getFileList() {
        return fileList;
    }

    @Override
    public boolean equals(Object o) {
        // Name, cover, type and files are ignored; two folders with null paths are equal, as are
        // two with the same path.
        if (!(o instanceof FolderInfo)) {
            return false;
        }
        String other = ((FolderInfo) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal folders hash alike; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
