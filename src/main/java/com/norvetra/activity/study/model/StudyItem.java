/*
 * Study entry that extends MusicItem with image and video links, a hide-title flag, file type, new
 * count, description, creation time and download progress. It travels as a Parcelable: the
 * parent's fields go first, then its own eight in a fixed order that writeToParcel and the Parcel
 * constructor must share. Adding a field means adding it at the same place in both. getFileType2
 * turns the stored int into a StudyItemType.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;

import com.pridaza.chs.MusicItem;

/**
 * 学习条目。继承 MusicItem（id、title、urlPath、duration），以便音频直接放入播放列表；
 * 可 Parcelable 传递（"StudyItem"），也按用户缓存为 Gson。
 */
public class StudyItem extends MusicItem {
    private String imageUrl;
    private String videoUrl;
    /**
     * HideTitleBar 为 1 时网页不显示标题栏
     */
    private boolean hideTitleBar;
    /**
     * 文件类型，见 StudyItemType
     */
    private int fileType;
    /**
     * IsNew：大于 0 时显示"新"标记
     */
    private int newCount;
    private String desc;
    private String createTime;
    /**
     * 下载进度（百分比）
     */
    private int progress;

    /**
     * Leaves all of its own fields at null, false or 0.
     */
    public StudyItem() {
    }

    protected StudyItem(Parcel in) {
        super(in);
        imageUrl = in.readString();
        videoUrl = in.readString();
        // Booleans travel as ints: 1 reads as true and any other value as false, matching the 1 or
        // 0 written in writeToParcel.
        hideTitleBar = in.readInt() == 1;
        fileType = in.readInt();
        newCount = in.readInt();
        desc = in.readString();
        createTime = in.readString();
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 先写父类字段，与 StudyItem(Parcel) 中的 super(in) 对应
        super.writeToParcel(dest, flags);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeInt(hideTitleBar ? 1 : 0);
        dest.writeInt(fileType);
        dest.writeInt(newCount);
        dest.writeString(desc);
        dest.writeString(createTime);
        dest.writeInt(progress);
    }

    /**
     * A CREATOR of its own, so reading from a parcel gives a StudyItem and not the parent type.
     */
    public static final Creator<StudyItem> CREATOR = new Creator<StudyItem>() {
        @Override
        public StudyItem createFromParcel(Parcel in) {
            return new StudyItem(in);
        }

        @Override
        public StudyItem[] newArray(int size) {
            return new StudyItem[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isHideTitleBar() {
        return hideTitleBar;
    }

    public void setHideTitleBar(boolean hideTitleBar) {
        this.hideTitleBar = hideTitleBar;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * 文件类型的枚举形式
     */
    public StudyItemType getFileType2() {
        // The mapping itself lives in StudyItemType.getFileType, so what an unlisted number turns
        // into depends on that method.
        return StudyItemType.getFileType(fileType);
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
