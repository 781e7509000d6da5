/*
 * One "related to me" notice from the class circle: who acted, the comment or voice, and a preview
 * of the affected trend through its first photo and text. It is Serializable rather than
 * Parcelable and declares no serialVersionUID, so Java derives one from the class shape, and
 * adding or removing a field changes it.
 */
package com.norvetra.friendcircle.model;

import java.io.Serializable;

/**
 * 与我相关的新消息: a comment, voice comment or praise on a trend (NewMessage).
 */
public class DynamicMessage implements Serializable {
    private int msgType;          // 动态的 DynamicType.value
    /**
     * Holds the trend id, while type holds the comment kind from CommentType.
     */
    private int id;               // 动态id
    private int type;             // CommentType.type
    private String content;
    private String voicePath;
    /**
     * Voice length kept as a string, like DynamicComment's voiceDuration.
     */
    private String voiceDuration;
    private String time;
    private String photoPath;     // 动态的第一张图
    private String desc;          // 动态的文字
    /**
     * A string here, whereas DynamicComment's userID is an int.
     */
    private String userId;
    private String nickName;
    private String headImage;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * One of the CommentType codes: 0 text, 1 voice, 2 praise; nothing here checks it.
     */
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

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }
}
