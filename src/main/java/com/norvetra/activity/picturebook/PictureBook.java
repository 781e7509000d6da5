/*
 * Holds one picture book: its version, name, share, audio, cover and video URLs, and its ordered
 * list of picture items. It is filled by Gson from server JSON and passed between screens as a
 * Parcelable.
 */
package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class PictureBook implements Parcelable {

    private String Ver;                     // ver
    private String Name;                    // name
    private String ShareUrl;                // shareurl
    private String AudioUrl;                // audiourl 背景音
    private String ImgUrl;                  // 封面
    private String VideoUrl;                // 视频
    /**
     * The list order sets the positions used by the download manager when fetching pictures.
     */
    private List<PictureItem> Content;  // view list



    /**
     * No-argument constructor used when Gson builds the object from JSON.
     */
    public PictureBook() {
    }

    /**
     * 版本信息，为空时返回 "0"
     * @return
     */
    public String getVer() {
        // A null or empty version reads as "0", so callers never get null here.
        return TextUtils.isEmpty(Ver) ? "0" : Ver;
    }

    public void setVer(String ver) {
        Ver = ver;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getAudioUrl() {
        return AudioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        AudioUrl = audioUrl;
    }

    public List<PictureItem> getContent() {
        return Content;
    }

    public void setContent(List<PictureItem> content) {
        Content = content;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor: six strings, then
        // the item list.
        parcel.writeString(Ver);
        parcel.writeString(Name);
        parcel.writeString(ShareUrl);
        parcel.writeString(AudioUrl);
        parcel.writeString(ImgUrl);
        parcel.writeString(VideoUrl);
        parcel.writeTypedList(Content);
    }

    protected PictureBook(Parcel in) {
        Ver = in.readString();
        Name = in.readString();
        ShareUrl = in.readString();
        AudioUrl = in.readString();
        ImgUrl = in.readString();
        VideoUrl = in.readString();

        // Items are rebuilt through PictureItem.CREATOR, so PictureItem must stay Parcelable.
        Content = in.createTypedArrayList(PictureItem.CREATOR);
    }

    /**
     * Needed to read the book back from intent extras and saved state, as StudyPictureBookActivity
     * does.
     */
    public static final Creator<PictureBook> CREATOR = new Creator<PictureBook>() {
        @Override
        public PictureBook createFromParcel(Parcel in) {
            return new PictureBook(in);
        }

        @Override
        public PictureBook[] newArray(int size) {
            return new PictureBook[size];
        }
    };
}
