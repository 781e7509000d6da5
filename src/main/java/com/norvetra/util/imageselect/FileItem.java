/*
 * Describes one picked image or video, moved between components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: id, path, file
 * name, thumbnail path, duration, then type. Changing either method means changing the other.
 */
package com.norvetra.util.imageselect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的一张图片或一段视频：路径、文件名、缩略图和时长（秒）。可 Parcelable 传递
 */
public class FileItem implements Parcelable {

    /**
     * Parcels store these by ordinal, so the order of the constants is part of the encoding; new
     * constants must go at the end to keep existing values.
     */
    public enum ItemType {
        IMAGE, VIDEO
    }

    private int id;
    private String path;
    private String fileName;
    private String thumbnailPath;
    /**
     * 视频时长（秒），图片为 0
     */
    private int duration;
    private ItemType itemType;

    public FileItem() {
    }

    /**
     * Strings are read back as written, so null paths stay null.
     */
    protected FileItem(Parcel in) {
        id = in.readInt();
        path = in.readString();
        fileName = in.readString();
        thumbnailPath = in.readString();
        duration = in.readInt();
        int type = in.readInt();
        // -1 marks a null type: VIDEO is written as 1 and read back as VIDEO, while -1 is read
        // back as null.
        itemType = type < 0 ? null : ItemType.values()[type];
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild instances and arrays.
     */
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(thumbnailPath);
        dest.writeInt(duration);
        dest.writeInt(itemType == null ? -1 : itemType.ordinal());
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }
}
