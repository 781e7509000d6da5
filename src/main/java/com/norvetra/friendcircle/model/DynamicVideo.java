/*
 * Holds one video of a trend or a homework: an id, a thumbnail, the video path and its duration.
 * It can travel through a Parcel. The private constructor reads fields in the same order that
 * writeToParcel writes them, and CREATOR uses that constructor to rebuild the object.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态或作业中的一个视频.
 */
public class DynamicVideo implements Parcelable {
    private int id;
    private String thumbPath; // 缩略图
    private String path;      // 视频地址或本地路径
    /**
     * Kept as a String, not a number as in AudioItem, so callers must parse it before doing any
     * arithmetic.
     */
    private String duration;  // 时长(秒)

    public DynamicVideo() {
    }

    /**
     * Reads id, thumbPath, path, duration in exactly the order writeToParcel writes them.
     * Reordering either side alone shifts every later field.
     */
    private DynamicVideo(Parcel in) {
        id = in.readInt();
        thumbPath = in.readString();
        path = in.readString();
        duration = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(thumbPath);
        dest.writeString(path);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written, which holds because only an int and strings go
        // into the Parcel.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild DynamicVideo objects, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<DynamicVideo> CREATOR = new Parcelable.Creator<DynamicVideo>() {
        @Override
        public DynamicVideo createFromParcel(Parcel in) {
            return new DynamicVideo(in);
        }

        @Override
        public DynamicVideo[] newArray(int size) {
            return new DynamicVideo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
