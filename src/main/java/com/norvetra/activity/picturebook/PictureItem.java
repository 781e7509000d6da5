/*
 * One page of a picture book: its text, picture URL, reading time and evaluation text. It can be
 * parcelled and cloned, and getDuration turns the time into rounded milliseconds.
 */
package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureItem implements Parcelable, Cloneable {

    private String Text;                // 文本
    private String Photo;               // 图片url
    /**
     * Treated as seconds by getDuration, which multiplies it by 1000.
     */
    private float Time;                 // 当前图文时长

    // 额外字段
    private String TestText;            // 评测文字


    public PictureItem() {
    }

    /**
     * 评测文本
     * @return
     */
    public String getTestText() {
        return TestText;
    }

    public void setTestText(String testText) {
        TestText = testText;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    /**
     * 阅读格式化时间（毫秒），保留一位小数四舍五入
     * @return  1.04 => 1000
     */
    public int getDuration() {
        // Rounds to one decimal before converting. Example: 2.46 gives round(24.6) = 25, then 2.5,
        // then 2500 ms.
        float temp = Math.round(Time * 10) / 10.f;

        return (int) (temp * 1000);
    }

    public float getTime() {
        return Time;
    }

    public void setTime(float time) {
        Time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor: text, photo, time, test text.
        parcel.writeString(Text);
        parcel.writeString(Photo);
        parcel.writeFloat(Time);
        parcel.writeString(TestText);
    }

    protected PictureItem(Parcel in) {
        Text = in.readString();
        Photo = in.readString();
        Time = in.readFloat();
        TestText = in.readString();
    }

    @Override
    protected PictureItem clone() {

        try {
            // A shallow copy is enough, because the fields are immutable strings and a float.
            // Cloneable is implemented, so super.clone succeeds.
            return  (PictureItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final Creator<PictureItem> CREATOR = new Creator<PictureItem>() {
        @Override
        public PictureItem createFromParcel(Parcel in) {
            return new PictureItem(in);
        }

        @Override
        public PictureItem[] newArray(int size) {
            return new PictureItem[size];
        }
    };

    @Override
    public String toString() {
        return "PictureItem{" +
                "Text='" + Text + '\'' +
                ", Time=" + Time + '\'' +
                ", TestText='" + TestText + '\'' +
                ", Photo='" + Photo +
                '}';
    }
}
