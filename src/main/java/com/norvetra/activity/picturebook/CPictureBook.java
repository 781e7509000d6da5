/*
 * Adds a local id and a server id, both strings, to PictureBook, and extends its Parcelable form
 * to carry them.
 */
package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义（录音后保存的）绘本：在 PictureBook 上加本地 id 和服务器资源 id（ResID，数字字符串）。
 * 以 Gson 存到本地，字段名沿用 PictureBook 的大写风格。
 */
public class CPictureBook extends PictureBook {

    private String Id;          // 本地缓存 id
    private String ResID;       // 服务器绘本 id

    /**
     * The no-argument constructor leaves both ids null.
     */
    public CPictureBook() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getResID() {
        return ResID;
    }

    public void setResID(String resID) {
        ResID = resID;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // 先写父类字段，与 CPictureBook(Parcel) 中的 super(in) 对应
        super.writeToParcel(parcel, i);
        // Id is written before ResID, the same order in which the Parcel constructor reads them.
        parcel.writeString(Id);
        parcel.writeString(ResID);
    }

    protected CPictureBook(Parcel in) {
        super(in);
        Id = in.readString();
        ResID = in.readString();
    }

    /**
     * A CREATOR of its own, so reading from a parcel gives a CPictureBook with both ids and not a
     * plain PictureBook.
     */
    public static final Parcelable.Creator<CPictureBook> CREATOR = new Parcelable.Creator<CPictureBook>() {
        @Override
        public CPictureBook createFromParcel(Parcel in) {
            return new CPictureBook(in);
        }

        @Override
        public CPictureBook[] newArray(int size) {
            return new CPictureBook[size];
        }
    };
}
