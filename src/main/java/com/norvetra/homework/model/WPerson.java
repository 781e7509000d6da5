/*
 * Holds a person tied to homework, either the publisher or a student, as an id, a nickname and an
 * avatar. The object round-trips through a Parcel, with the private constructor reading the fields
 * in the same order writeToParcel writes them.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作业相关的人 (发布者或学生): id, name and avatar.
 */
public class WPerson implements Parcelable {
    private int id;
    private String nickName;
    private String avatar;

    public WPerson() {
    }

    /**
     * The read order (id, nickName, avatar) must match writeToParcel. Changing one side alone
     * would put the name into the avatar and the avatar into the name.
     */
    private WPerson(Parcel in) {
        id = in.readInt();
        nickName = in.readString();
        avatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nickName);
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WPerson> CREATOR = new Parcelable.Creator<WPerson>() {
        @Override
        public WPerson createFromParcel(Parcel in) {
            return new WPerson(in);
        }

        @Override
        public WPerson[] newArray(int size) {
            return new WPerson[size];
        }
    };

    /**
     * id has a setter but no getter here, so it is written to the Parcel but cannot be read back
     * through this class.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
