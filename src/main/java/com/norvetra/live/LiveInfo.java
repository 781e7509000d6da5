/*
 * Holds a live room's id and title, and can round-trip through a Parcel so it can be passed as an
 * Intent extra. CREATOR rebuilds it with the protected constructor, which reads roomID and then
 * title.
 */
package com.norvetra.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播间: the room a live push goes to and its title.
 */
public class LiveInfo implements Parcelable {
    private String roomID;
    private String title;

    public LiveInfo(String roomID, String title) {
        this.roomID = roomID;
        this.title = title;
    }

    /**
     * Reads roomID and then title, the same order writeToParcel writes them.
     */
    protected LiveInfo(Parcel in) {
        roomID = in.readString();
        title = in.readString();
    }

    public String getRoomID() {
        return roomID;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomID);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Only strings are written, so there are no file descriptors to report.
        return 0;
    }

    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
