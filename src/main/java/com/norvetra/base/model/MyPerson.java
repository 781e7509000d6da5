/*
 * Parcelable holder of a user's profile fields, passed between Android components by writing the
 * fields in a fixed order and reading them back in the same order. The class list is kept as a raw
 * string and parsed only when getClassList is called. It is read first as a JSON array of objects
 * with Id and Name, and otherwise as a comma-separated list of ids or a single id. homePageStyle
 * is not written to the parcel, so a copy rebuilt from a Parcel holds its default 0.
 */
package com.norvetra.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPerson implements Parcelable {
    private String id;
    private String nickName;
    private String userName;
    private String avatar;
    private String birthday;
    private String classList;
    private String mobile;
    private int personType;
    private boolean showPicture;
    private int homePageStyle=0;
    /**
     * The default 60 applies to the no-argument constructor; the Parcel constructor replaces it
     * with the written value.
     */
    private int recordMaxTime=60;

    public MyPerson(){}

    /**
     * Reads must mirror writeToParcel exactly: six strings, then personType, the showPicture flag,
     * recordMaxTime, and mobile last. Any reordering shifts every later field.
     */
    public MyPerson(Parcel in) {
        id = in.readString();
        nickName = in.readString();
        userName = in.readString();
        avatar = in.readString();
        birthday = in.readString();
        classList = in.readString();
        personType =in.readInt();
        // The flag is written as 1 or 0; any other int reads as false.
        showPicture =in.readInt()==1;
        recordMaxTime =in.readInt();
        mobile =in.readString();
    }

    public static final Creator<MyPerson> CREATOR = new Creator<MyPerson>() {
        @Override
        public MyPerson createFromParcel(Parcel in) {
            return new MyPerson(in);
        }
        @Override
        public MyPerson[] newArray(int size) {
            return new MyPerson[size];
        }
    };

    public int getHomePageStyle() {
        return homePageStyle;
    }

    public void setHomePageStyle(int homePageStyle) {
        this.homePageStyle = homePageStyle;
    }

    public boolean isShowPicture() {
        return showPicture;
    }

    public void setShowPicture(boolean showPicture) {
        this.showPicture = showPicture;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns a new list on each call, empty when classList is null. For [{"Id":"3","Name":"A"}]
     * it yields one item with id 3 and name A, and optString turns a missing key into an empty
     * string.
     */
    public ArrayList<ClassItem> getClassList() {
        ArrayList<ClassItem> items=new ArrayList<>();
        if(classList==null){
            return items;
        }
        try {
            // A string that is not a JSON array throws here and goes to the fallback below.
            JSONArray classArray=new JSONArray(classList);
            for(int i=0;i<classArray.length();i++){
                ClassItem classItem=new ClassItem();
                JSONObject object=classArray.getJSONObject(i);
                classItem.setId(object.optString("Id"));
                classItem.setName(object.optString("Name"));
                items.add(classItem);
            }

        }catch (Exception e){
            // classList is not null here, since a null value returns an empty list above. Items parsed
            // before a mid-array JSON failure stay in the list.
            if(!classList.contains(",")){
                // No comma: for "7" this gives one item whose id and name are both 7.
                ClassItem classItem=new ClassItem();
                classItem.setId(classList);
                classItem.setName(classList);
                items.add(classItem);
                return items;
            }
            // For "12,15" this gives two items with ids 12 and 15, named 班级编号(12) and 班级编号(15).
            String[] temps=classList.split(",");
            for(int i=0;i<temps.length;i++){
                ClassItem classItem=new ClassItem();
                classItem.setId(temps[i]);
                classItem.setName("班级编号("+temps[i]+")");
                items.add(classItem);
            }
        }
        return items;
    }

    public String getClassStr() {
        // Returns the stored string unparsed, in whatever form setClassList received it.
        return classList;
    }

    public void setClassList(String classList) {
        this.classList = classList;
    }

    public int getRecordMaxTime() {
        return recordMaxTime;
    }

    public void setRecordMaxTime(int recordMaxTime) {
        this.recordMaxTime = recordMaxTime;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the MyPerson(Parcel) constructor field for field.
        dest.writeString(id);
        dest.writeString(nickName);
        dest.writeString(userName);
        dest.writeString(avatar);
        dest.writeString(birthday);
        dest.writeString(classList);
        dest.writeInt(personType);
        dest.writeInt(showPicture?1:0);
        dest.writeInt(recordMaxTime);
        dest.writeString(mobile);
    }
}
