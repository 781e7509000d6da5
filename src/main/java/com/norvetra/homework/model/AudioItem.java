/*
 * Holds one voice clip as a duration in seconds and a play path, which may be a local file or a
 * URL. The object round-trips through a Parcel, with CREATOR calling the private constructor to
 * read the int and then the string.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一段语音: its play path (local file or URL) and duration in seconds.
 */
public class AudioItem implements Parcelable {
    private int duration;
    private String playPath;

    public AudioItem() {
    }

    /**
     * Must read the fields in the order writeToParcel writes them: the duration int first, then
     * the path string.
     */
    private AudioItem(Parcel in) {
        duration = in.readInt();
        playPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(playPath);
    }

    @Override
    public int describeContents() {
        // Only an int and a string are written, so there are no file descriptors to report.
        return 0;
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPlayPath() {
        return playPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }
}
