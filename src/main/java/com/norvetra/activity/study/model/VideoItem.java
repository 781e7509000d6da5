/*
 * One video to play, carried between screens as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要播放的一个视频（标题和地址），放在 "VideoList" 中传给播放页
 */
public class VideoItem implements Parcelable {
    private String title;
    private String videoUrl;
    /** A local copy of the video, played in place of videoUrl when the file exists. */
    private String playPath;

    /**
     * Leaves playPath null; this class assigns it only when reading from a Parcel.
     */
    public VideoItem(String title, String videoUrl) {
        this.title = title;
        this.videoUrl = videoUrl;
    }

    /**
     * Reads title, videoUrl and playPath in exactly the order writeToParcel writes them.
     * Reordering one side alone would swap the values.
     */
    protected VideoItem(Parcel in) {
        title = in.readString();
        videoUrl = in.readString();
        playPath = in.readString();
    }

    /**
     * Android looks up this CREATOR field to rebuild VideoItem objects and arrays from a Parcel.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeString(playPath);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPlayPath() {
        return playPath;
    }
}
