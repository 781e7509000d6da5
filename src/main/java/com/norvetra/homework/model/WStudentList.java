/*
 * One group of students sharing a homework state, together with the label shown for that group,
 * used as a group row by WStudentListAdapter. It is parcelable and stores the state as its enum
 * ordinal.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WStudentList implements Parcelable {

    /**
     * Decides the group's icon and title colour in the adapter, and whether a newly scored student
     * is moved out of this group.
     */
    private WStudentListAdapter.StudentState state; //状态
    private String stateName; //状态名称
    private ArrayList<WStudent> studentList;  //学生列表
    public WStudentList() {

    }

    public WStudentListAdapter.StudentState getState() {
        return state;
    }

    public void setState(WStudentListAdapter.StudentState state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public ArrayList<WStudent> getStudentList() {
        return studentList;
    }

    public void setStudentList(ArrayList<WStudent> studentList) {
        this.studentList = studentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null state is written as -1 and any other state as its ordinal; for example,
        // STATE_DONE is 2. The order of the StudentState constants must therefore not change
        // between writing and reading.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeString(this.stateName);
        dest.writeTypedList(studentList);
    }

    protected WStudentList(Parcel in) {
        int tmpState = in.readInt();
        // -1 maps back to null; any other value is used as an index into StudentState.values().
        this.state = tmpState == -1 ? null : WStudentListAdapter.StudentState.values()[tmpState];
        this.stateName = in.readString();
        this.studentList = in.createTypedArrayList(WStudent.CREATOR);
    }

    public static final Parcelable.Creator<WStudentList> CREATOR = new Parcelable.Creator<WStudentList>() {
        @Override
        public WStudentList createFromParcel(Parcel source) {
            return new WStudentList(source);
        }

        @Override
        public WStudentList[] newArray(int size) {
            return new WStudentList[size];
        }
    };
}
