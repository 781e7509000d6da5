/*
 * Word or sentence text with its audio address and meaning, passed between components as a
 * Parcelable of three strings.
 */
package com.norvetra.activity.word;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单词或例句：内容、读音和释义
 */
public class WordItem implements Parcelable {
    private String content;
    private String audioUrl;
    private String definition;

    /**
     * Leaves all three fields null until the setters run.
     */
    public WordItem() {
    }

    /**
     * Reads content, audioUrl and definition in the same order writeToParcel writes them. Both
     * sides must change together when a field is added.
     */
    protected WordItem(Parcel in) {
        content = in.readString();
        audioUrl = in.readString();
        definition = in.readString();
    }

    /**
     * Android looks up this CREATOR field to rebuild WordItem objects and arrays from a Parcel.
     */
    public static final Creator<WordItem> CREATOR = new Creator<WordItem>() {
        @Override
        public WordItem createFromParcel(Parcel in) {
            return new WordItem(in);
        }

        @Override
        public WordItem[] newArray(int size) {
            return new WordItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(audioUrl);
        dest.writeString(definition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
