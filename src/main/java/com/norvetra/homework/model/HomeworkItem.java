/*
 * Holds one homework entry as shown in a list: its ids, cover image address, teacher details,
 * description, attached audio items, time text, and the total, submitted and new-message counts.
 * Getters and setters expose each field. The Parcelable pair of writeToParcel and the Parcel
 * constructor let the object pass between Android components, and CREATOR is the entry point the
 * platform uses to rebuild it. Both halves must read and write the same fields in the same order.
 */
package com.norvetra.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeworkItem implements Parcelable {
    private int id;
    private int SWorkID;
    private String coverUrl;
    private int teacherId;
    private String teacherHead;
    private String teacherName;
    private String desc;
    private List<AudioItem> audioFileList;
    private String time;
    private int totalStu;    //总人数
    private int currentStu;  //当前提交人数
    private int newMessage;  //新消息个数

    /**
     * Empty constructor for building an item field by field through the setters.
     */
    public HomeworkItem() {

    }

    /**
     * Rebuilds the item from a Parcel, reading fields in exactly the order writeToParcel wrote
     * them. A new field must be added at the same position in both places, or every later value is
     * read from the wrong slot.
     */
    protected HomeworkItem(Parcel in) {
        id = in.readInt();
        SWorkID = in.readInt();
        coverUrl = in.readString();
        teacherId = in.readInt();
        teacherHead = in.readString();
        teacherName = in.readString();
        desc = in.readString();
        // The AudioItem class loader is passed so that the elements written by writeList can be
        // resolved to their class when the ArrayList is recreated.
        audioFileList = in.readArrayList(AudioItem.class.getClassLoader());
        time = in.readString();
        totalStu = in.readInt();
        currentStu = in.readInt();
        newMessage = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSWorkID() {
        return SWorkID;
    }

    public void setSWorkID(int SWorkID) {
        this.SWorkID = SWorkID;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherHead() {
        return teacherHead;
    }


    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherHead(String teacherHead) {
        this.teacherHead = teacherHead;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<AudioItem> getAudioFileList() {
        return audioFileList;
    }

    public void setAudioFileList(List<AudioItem> audioFileList) {
        this.audioFileList = audioFileList;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTotalStu() {
        return totalStu;
    }

    public void setTotalStu(int totalStu) {
        this.totalStu = totalStu;
    }

    public int getCurrentStu() {
        return currentStu;
    }

    public void setCurrentStu(int currentStu) {
        this.currentStu = currentStu;
    }

    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(SWorkID);
        dest.writeString(coverUrl);
        dest.writeInt(teacherId);
        dest.writeString(teacherHead);
        dest.writeString(teacherName);
        dest.writeString(desc);
        dest.writeList(audioFileList);
        dest.writeString(time);
        dest.writeInt(totalStu);
        dest.writeInt(currentStu);
        dest.writeInt(newMessage);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<HomeworkItem> CREATOR = new Creator<HomeworkItem>() {
        @Override
        public HomeworkItem createFromParcel(Parcel in) {
            return new HomeworkItem(in);
        }

        @Override
        public HomeworkItem[] newArray(int size) {
            return new HomeworkItem[size];
        }
    };
}
