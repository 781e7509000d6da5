/*
 * Pairs a student's person record with the id of their submitted work and the score given to it,
 * and lets it travel in a Parcel. WStudentListAdapter shows a rating only for a work id above 0,
 * and matches students to new scores by that id.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WStudent implements Parcelable {

    private int workId;
    private WPerson person;
    private int scoreValue;

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public WPerson getPerson() {
        return person;
    }

    public void setPerson(WPerson person) {
        this.person = person;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.workId);
        dest.writeParcelable(this.person, flags);
        dest.writeInt(this.scoreValue);
    }

    public WStudent() {
    }

    /**
     * Reads workId, person and scoreValue in the same order writeToParcel writes them; person
     * needs the WPerson class loader to be recreated.
     */
    protected WStudent(Parcel in) {
        this.workId = in.readInt();
        this.person = in.readParcelable(WPerson.class.getClassLoader());
        this.scoreValue = in.readInt();
    }

    public static final Parcelable.Creator<WStudent> CREATOR = new Parcelable.Creator<WStudent>() {
        @Override
        public WStudent createFromParcel(Parcel source) {
            return new WStudent(source);
        }

        @Override
        public WStudent[] newArray(int size) {
            return new WStudent[size];
        }
    };
}
