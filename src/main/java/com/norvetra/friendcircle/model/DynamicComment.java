/*
 * One comment on a class-circle trend, with the author's name and head image and, for replies, the
 * replied-to user's. It travels as a Parcelable, so the private Parcel constructor and
 * writeToParcel must list the thirteen fields in the same order. CommentTable stores it in
 * comment_table and looks it up by commentID.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态的一条评论 (文字、语音或赞), possibly a reply to another user.
 */
public class DynamicComment implements Parcelable {
    private int dynamicID;
    private int commentID;
    /**
     * An int, whereas ChatItem and DynamicMessage store user ids as strings.
     */
    private int userID;
    private String nickName;
    private String userHeadURL;
    private int replyUserId;      // 被回复的用户, 0 表示不是回复
    private String replyUserName;
    private String replyHeadURL;
    /**
     * Raw code; nothing here checks that it is one of 0, 1 or 2.
     */
    private int type;             // CommentType.type
    private String content;
    private String voiceURL;
    /**
     * Kept as text, not a number, and stored that way in comment_table's voice_duration column.
     */
    private String voiceDuration;
    private String createTime;

    /**
     * Leaves replyUserId at 0, which marks the comment as not a reply.
     */
    public DynamicComment() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    private DynamicComment(Parcel in) {
        dynamicID = in.readInt();
        commentID = in.readInt();
        userID = in.readInt();
        nickName = in.readString();
        userHeadURL = in.readString();
        replyUserId = in.readInt();
        replyUserName = in.readString();
        replyHeadURL = in.readString();
        type = in.readInt();
        content = in.readString();
        voiceURL = in.readString();
        voiceDuration = in.readString();
        createTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes thirteen values: five ints for the three ids, the reply user and type, then
        // strings for the rest. Reading an int where a string was written shifts every later
        // field.
        dest.writeInt(dynamicID);
        dest.writeInt(commentID);
        dest.writeInt(userID);
        dest.writeString(nickName);
        dest.writeString(userHeadURL);
        dest.writeInt(replyUserId);
        dest.writeString(replyUserName);
        dest.writeString(replyHeadURL);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(voiceURL);
        dest.writeString(voiceDuration);
        dest.writeString(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DynamicComment> CREATOR = new Parcelable.Creator<DynamicComment>() {
        @Override
        public DynamicComment createFromParcel(Parcel in) {
            return new DynamicComment(in);
        }

        @Override
        public DynamicComment[] newArray(int size) {
            return new DynamicComment[size];
        }
    };

    public int getDynamicID() {
        return dynamicID;
    }

    public void setDynamicID(int dynamicID) {
        this.dynamicID = dynamicID;
    }

    /**
     * commentID is the key CommentTable uses for lookups, deletes and the ascending sort of a
     * trend's comments.
     */
    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserHeadURL() {
        return userHeadURL;
    }

    public void setUserHeadURL(String userHeadURL) {
        this.userHeadURL = userHeadURL;
    }

    public int getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(int replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public void setReplyHeadURL(String replyHeadURL) {
        this.replyHeadURL = replyHeadURL;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoiceURL() {
        return voiceURL;
    }

    public void setVoiceURL(String voiceURL) {
        this.voiceURL = voiceURL;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Stored as given, as a string; CommentTable sorts by comment id, not by this value.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
