package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable group of contacts. The fields are written and read in the same fixed order.
 */
public class LinkGroupItem implements Parcelable {
    private String id;
    private String className;
    private ArrayList<LinkItem> linkList;
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ArrayList<LinkItem> getLinkList() {
        return linkList;
    }

    public void setLinkList(ArrayList<LinkItem> linkList) {
        this.linkList = linkList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this is 0.
        return 0;
    }
    
    public LinkGroupItem() {}
    
    /**
     * The read order must match writeToParcel exactly: id, className, then linkList.
     */
    private LinkGroupItem(Parcel in) {
        id = in.readString();
        className = in.readString();
        // The list is read back with LinkItem's class loader, so its elements must be types that
        // writeList can store, such as Parcelable.
        linkList = in.readArrayList(LinkItem.class.getClassLoader());
    }
    
    public static final Parcelable.Creator<LinkGroupItem> CREATOR = new Parcelable.Creator<LinkGroupItem>() {
        @Override
        public LinkGroupItem createFromParcel(Parcel in) {
            return new LinkGroupItem(in);
        }
        
        @Override
        public LinkGroupItem[] newArray(int size) {
            return new LinkGroupItem[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(className);
        dest.writeList(linkList);
    }

}
