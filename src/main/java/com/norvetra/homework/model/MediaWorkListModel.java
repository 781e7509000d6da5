/*
 * Groups what one media homework view needs in a BaseModel: the work item, a second MediaWorkItem
 * holding the answer, the work's scene, and the class submission info with its score template and
 * student lists. It only stores and returns these through getters and setters.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.BaseModel;

public class MediaWorkListModel extends BaseModel {
    private MediaWorkItem mediaWorkItem;
    private MediaWorkItem AnswerItem;
    private MediaWorkScene mediaWorkScene;
    private WStudentClassInfo classInfo;//班级提交作业信息


    public MediaWorkItem getMediaWorkItem() {
        return mediaWorkItem;
    }

    public void setMediaWorkItem(MediaWorkItem mediaWorkItem) {
        this.mediaWorkItem = mediaWorkItem;
    }

    public MediaWorkScene getMediaWorkScene() {
        return mediaWorkScene;
    }

    public void setMediaWorkScene(MediaWorkScene mediaWorkScene) {
        this.mediaWorkScene = mediaWorkScene;
    }

    public MediaWorkItem getAnswerItem() {
        return AnswerItem;
    }

    public void setAnswerItem(MediaWorkItem answerItem) {
        AnswerItem = answerItem;
    }

    public WStudentClassInfo getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(WStudentClassInfo classInfo) {
        this.classInfo = classInfo;
    }
}
