/*
 * Holds four strings for one track and lets the item cross bundle or process boundaries as a
 * Parcel. The public constructor and setters build items in code, and CREATOR rebuilds them from a
 * parcel.
 */
package com.pridaza.chs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the music service's play list.
 */
public class MusicItem implements Parcelable {
    private String id;
    private String title;
    private String urlPath;
    /**
     * Kept as text, unlike the int durations the player interface returns.
     */
    private String duration;

    public MusicItem() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, title, urlPath, duration. Adding or
     * reordering a field means changing both, or values land in the wrong fields.
     */
    protected MusicItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        urlPath = in.readString();
        duration = in.readString();
    }

    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(urlPath);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors or other special objects are written.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
