/*
 * Carries one picture's id, large and small image links, width, height and creation time, and
 * moves between screens as a Parcelable. writeToParcel writes the six fields in one fixed order,
 * and the Parcel constructor, which CREATOR calls, reads them back in that same order. A new field
 * must go at the same position in both places, or every later field is read wrongly.
 */
package com.norvetra.activity.more.favorite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张图片：大图、缩略图、尺寸和时间。用于相册、聊天、朋友圈、作业和图片浏览（Parcelable 传递）
 */
public class BaseImage implements Parcelable {
    private int id;
    private String bigImage;
    private String smallImage;
    private int width;
    private int height;
    private String createTime;

    /**
     * All fields start at 0 or null.
     */
    public BaseImage() {
    }

    protected BaseImage(Parcel in) {
        id = in.readInt();
        bigImage = in.readString();
        smallImage = in.readString();
        width = in.readInt();
        height = in.readInt();
        createTime = in.readString();
    }

    public static final Creator<BaseImage> CREATOR = new Creator<BaseImage>() {
        @Override
        public BaseImage createFromParcel(Parcel in) {
            return new BaseImage(in);
        }

        @Override
        public BaseImage[] newArray(int size) {
            // Returns an array of nulls of the given size, which the framework fills when it reads
            // an array of images.
            return new BaseImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 与 BaseImage(Parcel) 的读取顺序一致
        dest.writeInt(id);
        dest.writeString(bigImage);
        dest.writeString(smallImage);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(createTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
