/*
 * Holds a score template: a map from score values to labels, plus the current value. It is written
 * to a Parcel as a count, then that many key/label pairs, then the value. A count of -1 marks a
 * null map, and reading it back leaves optionValue null, so null survives the round trip.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * 评分模板: the options (score value -> label, including the 0 "not scored" label) and the
 * current score value.
 */
public class Score implements Parcelable {
    private SparseArray<String> optionValue;
    private int scoreValue;

    public Score() {
    }

    /**
     * The options are written as a count followed by value/label pairs.
     */
    protected Score(Parcel in) {
        // For example, options {0, 5} with scoreValue 5 are written as 2, 0, label, 5, label, 5.
        // The reader takes 2 as the count, reads two pairs, then reads 5 as the value.
        int size = in.readInt();
        // A size of -1 skips the loop, so optionValue stays null exactly as it was when written.
        if (size >= 0) {
            optionValue = new SparseArray<String>(size);
            for (int i = 0; i < size; i++) {
                int key = in.readInt();
                optionValue.put(key, in.readString());
            }
        }
        scoreValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (optionValue == null) {
            // -1 can never be a real size, so the reader uses it to tell a null map apart from an
            // empty one.
            dest.writeInt(-1);
        } else {
            dest.writeInt(optionValue.size());
            // SparseArray returns keys in ascending order from keyAt, so the reader's puts arrive
            // already sorted.
            for (int i = 0; i < optionValue.size(); i++) {
                dest.writeInt(optionValue.keyAt(i));
                dest.writeString(optionValue.valueAt(i));
            }
        }
        dest.writeInt(scoreValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
        @Override
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        @Override
        public Score[] newArray(int size) {
            return new Score[size];
        }
    };

    public SparseArray<String> getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(SparseArray<String> optionValue) {
        this.optionValue = optionValue;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }
}
