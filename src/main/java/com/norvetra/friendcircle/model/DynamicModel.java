/*
 * Result of the class-circle list request. It carries a paging id, cover image, new notices,
 * trends, added comments and the ids of deleted trends and comments, on top of BaseModel's code
 * and error text.
 */
package com.norvetra.friendcircle.model;

import com.norvetra.base.model.BaseModel;

import java.util.ArrayList;

/**
 * 班级圈列表接口返回的数据. The lists start empty, because the parser skips absent parts.
 */
public class DynamicModel extends BaseModel {
    private int lastID;
    private String coverUrl;
    private ArrayList<DynamicMessage> messages = new ArrayList<>();
    private ArrayList<DynamicItem> groupDynamics = new ArrayList<>();
    /**
     * Each DynamicComment carries its own dynamicID, which CommentTable.insertComment takes as a
     * separate argument.
     */
    private ArrayList<DynamicComment> addComments = new ArrayList<>();
    /**
     * Holds only the ids of removed trends, not the trend objects.
     */
    private ArrayList<Integer> delDynamics = new ArrayList<>();
    /**
     * Ids only, in the same int form that CommentTable.deleteComment takes.
     */
    private ArrayList<Integer> delComments = new ArrayList<>();

    public int getLastID() {
        return lastID;
    }

    public void setLastID(int lastID) {
        this.lastID = lastID;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public ArrayList<DynamicMessage> getMessages() {
        return messages;
    }

    /**
     * Setters replace the list object; passing null would undo the empty start that the getters
     * otherwise guarantee.
     */
    public void setMessages(ArrayList<DynamicMessage> messages) {
        this.messages = messages;
    }

    public ArrayList<DynamicItem> getGroupDynamics() {
        return groupDynamics;
    }

    public void setGroupDynamics(ArrayList<DynamicItem> groupDynamics) {
        this.groupDynamics = groupDynamics;
    }

    public ArrayList<DynamicComment> getAddComments() {
        return addComments;
    }

    public void setAddComments(ArrayList<DynamicComment> addComments) {
        this.addComments = addComments;
    }

    public ArrayList<Integer> getDelDynamics() {
        return delDynamics;
    }

    public void setDelDynamics(ArrayList<Integer> delDynamics) {
        this.delDynamics = delDynamics;
    }

    public ArrayList<Integer> getDelComments() {
        return delComments;
    }

    public void setDelComments(ArrayList<Integer> delComments) {
        this.delComments = delComments;
    }
}
