/*
 * One contact-list entry holding the partner's identity, a chat-permission code and a summary of
 * the last message, passed between screens as a Parcelable. writeToParcel and the private Parcel
 * constructor must agree on field order, and CREATOR is how Android rebuilds the object.
 */
package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人: one chat partner in the contact list, with the summary of the last message.
 * userId may hold several ids joined with '-' for a group send.
 */
public class LinkItem implements Parcelable {
    private String userId;
    private String userName;
    private String avatar;
    /**
     * Nothing here checks that the value lies in the 0 to 2 range ChatStyle defines.
     */
    private int chatStyle; // ChatStyle.value
    private int lastId;    // 最后一条消息id
    private String date;   // 最后一条消息时间
    private String content;
    private int fileType;  // ChatFileType.value of the last message

    /**
     * Leaves strings null and ints 0 for the setters to fill.
     */
    public LinkItem() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    private LinkItem(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        avatar = in.readString();
        chatStyle = in.readInt();
        lastId = in.readInt();
        date = in.readString();
        content = in.readString();
        fileType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five strings and three ints in a fixed order: userId, userName, avatar,
        // chatStyle, lastId, date, content, fileType. A new field must go at the same position
        // here and in the Parcel constructor, or later values are read into the wrong fields.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(avatar);
        dest.writeInt(chatStyle);
        dest.writeInt(lastId);
        dest.writeString(date);
        dest.writeString(content);
        dest.writeInt(fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LinkItem> CREATOR = new Parcelable.Creator<LinkItem>() {
        @Override
        public LinkItem createFromParcel(Parcel in) {
            return new LinkItem(in);
        }

        @Override
        public LinkItem[] newArray(int size) {
            // Array factory Android uses when unparcelling a LinkItem[].
            return new LinkItem[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getChatStyle() {
        return chatStyle;
    }

    public void setChatStyle(int chatStyle) {
        this.chatStyle = chatStyle;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
