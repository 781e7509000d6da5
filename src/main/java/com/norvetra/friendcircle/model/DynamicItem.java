/*
 * Holds one post, made of its sender, text, voice clip, location, time, share details, optional
 * video, images and comments, and makes it Parcelable so it can be passed between Android
 * components. The private Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding, removing or reordering a field needs the same change in both places. The
 * public constructor starts both lists empty, while the Parcel path restores whatever lists were
 * written, including null. The remaining methods are plain getters and setters.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvetra.activity.more.favorite.BaseImage;

import java.util.ArrayList;

/**
 *
 * 一条动态数据
 *
 */
public class DynamicItem implements Parcelable{

    private int dynamicID;// 动态ID
    private int pageID;//分享的页面ID
    private int type;// 动态类型
    private int userID;//发送消息的用户ID
    private String userHeadURL;//发送消息的用户头像地址
    private String nickName;//发送消息的用户名


    /**
     * ------动态内容 ------
     */
    private String content;// 动态的文字内容
    private String voiceURL; // 动态的语音文件URL
    private String voiceDuration;// 语音时长
    private String createLocation;// 发布动态的位置
    private String createTime;// 动态创建的时间
    private String visibleRange;
    private String shareTitle;//分享标题
    private String shareUrl;//分享链接
    private String state;

    private DynamicVideo videoItem;// 视频
    private ArrayList<BaseImage> imagesURL;// 图片

    private ArrayList<DynamicComment> comments;//评论

    /**
     * Both lists start non-null here so callers can add to them at once; the setters can later
     * replace them with any list, including null.
     */
    public DynamicItem() {
        imagesURL = new ArrayList<BaseImage>();
        comments = new ArrayList<DynamicComment>();
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel; a
     * mismatch shifts every later field and corrupts the object.
     */
    private DynamicItem(Parcel source) {
        dynamicID = source.readInt();
        pageID = source.readInt();
        type = source.readInt();
        userID = source.readInt();
        userHeadURL = source.readString();
        nickName = source.readString();
        content = source.readString();
        voiceURL = source.readString();
        voiceDuration = source.readString();
        createLocation = source.readString();
        createTime = source.readString();
        visibleRange = source.readString();
        shareTitle = source.readString();
        shareUrl = source.readString();
        state = source.readString();
        // A null video written by writeParcelable comes back as null; the DynamicVideo class
        // loader lets the nested object be rebuilt.
        videoItem = source.readParcelable(DynamicVideo.class.getClassLoader());
        // readArrayList returns null if null was written; its elements are read back with the
        // given class loader, so BaseImage and DynamicComment must be types that Parcel can write
        // and read as values.
        imagesURL = source.readArrayList(BaseImage.class.getClassLoader());
        comments = source.readArrayList(DynamicComment.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dynamicID);
        dest.writeInt(pageID);
        dest.writeInt(type);
        dest.writeInt(userID);
        dest.writeString(userHeadURL);
        dest.writeString(nickName);
        dest.writeString(content);
        dest.writeString(voiceURL);
        dest.writeString(voiceDuration);
        dest.writeString(createLocation);
        dest.writeString(createTime);
        dest.writeString(visibleRange);
        dest.writeString(shareTitle);
        dest.writeString(shareUrl);
        dest.writeString(state);
        // Passing the caller's flags on lets the nested video apply the same write rules as this
        // object.
        dest.writeParcelable(videoItem, flags);
        // writeList writes each element as a typed value, which is why the reader only needs a
        // class loader to restore them.
        dest.writeList(imagesURL);
        dest.writeList(comments);
    }

    /**
     * Android finds this static field by name to rebuild DynamicItem objects and arrays of them
     * from a parcel.
     */
    public static final Parcelable.Creator<DynamicItem> CREATOR = new Parcelable.Creator<DynamicItem>() {
        @Override
        public DynamicItem createFromParcel(Parcel source) {
            return new DynamicItem(source);
        }

        @Override
        public DynamicItem[] newArray(int size) {
            return new DynamicItem[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDynamicID() {
        return dynamicID;
    }

    public void setDynamicID(int dynamicID) {
        this.dynamicID = dynamicID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserHeadURL() {
        return userHeadURL;
    }

    public void setUserHeadURL(String userHeadURL) {
        this.userHeadURL = userHeadURL;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getCreateLocation() {
        return createLocation;
    }

    public void setCreateLocation(String createLocation) {
        this.createLocation = createLocation;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public String getVisibleRange() {
        return visibleRange;
    }

    public void setVisibleRange(String visibleRange) {
        this.visibleRange = visibleRange;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this item.
     */
    public ArrayList<BaseImage> getImagesURL() {
        return imagesURL;
    }

    public void setImagesURL(ArrayList<BaseImage> imagesURL) {
        this.imagesURL = imagesURL;
    }

    public ArrayList<DynamicComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<DynamicComment> comments) {
        this.comments = comments;
    }

    public DynamicVideo getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(DynamicVideo videoItem) {
        this.videoItem = videoItem;
    }

    public int getPageID() {
        return pageID;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
