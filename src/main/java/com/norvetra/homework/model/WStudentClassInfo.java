/*
 * Carries a class's homework status for the teacher view: the scoring template, the students who
 * submitted and those who have not, all in parcelable form. The score is written as a nested
 * Parcelable and each list as a typed list of WStudent, and they are read back in the same order.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 *教师端作业详细信息
 */

public class WStudentClassInfo implements Parcelable {
    private Score score;//评分模板
    private ArrayList<WStudent> studentList;//提交作业学生
    private ArrayList<WStudent> undoneList;//未完成学生

    public WStudentClassInfo() {

    }

    public Score getScore() {
        return score;
    }

    public void setScore(Score score) {
        this.score = score;
    }

    public ArrayList<WStudent> getStudentList() {
        return studentList;
    }

    public ArrayList<WStudent> getUndoneList() {
        return undoneList;
    }

    public void setUndoneList(ArrayList<WStudent> undoneList) {
        this.undoneList = undoneList;
    }

    public void setStudentList(ArrayList<WStudent> studentList) {
        this.studentList = studentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match writeToParcel: score first, then submitted students, then
     * unfinished ones. createTypedArrayList uses WStudent.CREATOR to rebuild each element.
     */
    protected WStudentClassInfo(Parcel in) {
        this.score = in.readParcelable(Score.class.getClassLoader());
        this.studentList = in.createTypedArrayList(WStudent.CREATOR);
        this.undoneList = in.createTypedArrayList(WStudent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list distinctly, so a null list comes back as null rather
        // than as an empty list.
        dest.writeParcelable(this.score, flags);
        dest.writeTypedList(studentList);
        dest.writeTypedList(undoneList);
    }

    public static final Parcelable.Creator<WStudentClassInfo> CREATOR = new Parcelable.Creator<WStudentClassInfo>() {
        @Override
        public WStudentClassInfo createFromParcel(Parcel source) {
            return new WStudentClassInfo(source);
        }

        @Override
        public WStudentClassInfo[] newArray(int size) {
            return new WStudentClassInfo[size];
        }
    };
}
