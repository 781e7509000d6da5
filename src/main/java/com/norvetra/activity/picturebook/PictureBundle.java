/*
 * Extends CPictureBook with an id, cover and video URLs, and two flags for auto-play on entering
 * dubbing and for showing recording. It writes them to a Parcel after the parent's own data.
 */
package com.norvetra.activity.picturebook;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureBundle extends CPictureBook {

	private String id;

	private String coverURL;
	private String videoURL;

	private boolean enterAutoPlay;     // 进入配音自动播放
	private boolean showRecord;        // 显示录音

	/**
	 * Both flags start false unless set or read from a parcel.
	 */
	public PictureBundle() {
		enterAutoPlay = false;
		showRecord = false;
	}

	/**
	 * The id is kept in this class's own field and parcelled after the parent's data.
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getCoverURL() {
		return coverURL;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public boolean isEnterAutoPlay() {
		return enterAutoPlay;
	}

	public void setEnterAutoPlay(boolean enterAutoPlay) {
		this.enterAutoPlay = enterAutoPlay;
	}

	public boolean isShowRecord() {
		return showRecord;
	}

	public void setShowRecord(boolean showRecord) {
		this.showRecord = showRecord;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The parent writes first and the Parcel constructor reads the parent first, so both sides
		// must keep the same order.
		super.writeToParcel(parcel, i);

		parcel.writeString(id);
		parcel.writeString(coverURL);
		parcel.writeString(videoURL);
		// Booleans travel as ints; on reading, only 1 counts as true.
		parcel.writeInt(enterAutoPlay ? 1 : 0);
		parcel.writeInt(showRecord ? 1 : 0);
	}

	public PictureBundle(Parcel in) {
		super(in);

		id = in.readString();
		coverURL = in.readString();
		videoURL = in.readString();
		enterAutoPlay = in.readInt() == 1;
		showRecord = in.readInt() == 1;
	}

	/**
	 * Building through this creator yields a PictureBundle, so the subclass fields are restored as
	 * well.
	 */
	public static final Parcelable.Creator<PictureBundle> CREATOR = new Parcelable.Creator<PictureBundle>() {
		@Override
		public PictureBundle createFromParcel(Parcel in) {
			return new PictureBundle(in);
		}

		@Override
		public PictureBundle[] newArray(int size) {
			return new PictureBundle[size];
		}
	};
}
