/*
 * Carries the detail content of one word card: the word, an example sentence, an explanation
 * picture, tips, a similar-word note, a tips picture and a video cover and URL. It is a Parcelable
 * so WordActivity can hand it to WordDetailsActivity in an Intent. writeToParcel and the Parcel
 * constructor must use the same field order; a new field has to be added at the same position in
 * both, or every later field is read into the wrong slot.
 */
package com.norvetra.activity.word;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单词详情
 */

public class WordDetails implements Parcelable {
	private WordItem word;
	private String explainPicture;
	private String tips;
	private String similarWord;
	private String tipsPicutre;
	private WordItem example;
	private String videoCover;
	private String videoUrl;

	public WordItem getWord() {
		return word;
	}

	public void setWord(WordItem word) {
		this.word = word;
	}

	public String getExplainPicture() {
		return explainPicture;
	}

	public void setExplainPicture(String explainPicture) {
		this.explainPicture = explainPicture;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getSimilarWord() {
		return similarWord;
	}

	public void setSimilarWord(String similarWord) {
		this.similarWord = similarWord;
	}

	public String getTipsPicutre() {
		return tipsPicutre;
	}

	public void setTipsPicutre(String tipsPicutre) {
		this.tipsPicutre = tipsPicutre;
	}

	public WordItem getExample() {
		return example;
	}

	public void setExample(WordItem example) {
		this.example = example;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both WordItem fields are written with writeParcelable, so WordItem has to be Parcelable
		// for this to work.
		dest.writeParcelable(this.word, flags);
		dest.writeString(this.explainPicture);
		dest.writeString(this.tips);
		dest.writeString(this.similarWord);
		dest.writeString(this.tipsPicutre);
		dest.writeParcelable(this.example, flags);
		dest.writeString(this.videoCover);
		dest.writeString(this.videoUrl);
	}

	public WordDetails() {
	}

	/**
	 * Fields are read back in exactly the order writeToParcel wrote them, and each WordItem is
	 * read with WordItem's class loader.
	 */
	protected WordDetails(Parcel in) {
		this.word = in.readParcelable(WordItem.class.getClassLoader());
		this.explainPicture = in.readString();
		this.tips = in.readString();
		this.similarWord = in.readString();
		this.tipsPicutre = in.readString();
		this.example = in.readParcelable(WordItem.class.getClassLoader());
		this.videoCover = in.readString();
		this.videoUrl = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field by name when it rebuilds the object from an
	 * Intent extra.
	 */
	public static final Parcelable.Creator<WordDetails> CREATOR = new Parcelable.Creator<WordDetails>() {
		public WordDetails createFromParcel(Parcel source) {
			return new WordDetails(source);
		}

		public WordDetails[] newArray(int size) {
			return new WordDetails[size];
		}
	};

}
