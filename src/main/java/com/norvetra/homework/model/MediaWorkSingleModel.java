/*
 * Bundles a single media homework's item, scene and answer for a BaseModel response, with the
 * answer reusing the MediaWorkItem type. Unlike the list model it carries no class submission
 * info, and it only stores values through plain getters and setters.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.BaseModel;

/**
 * 名称:单个媒体作业的model 包括作业信息  作业场景 答案信息
 */
public class MediaWorkSingleModel extends BaseModel {
    private MediaWorkItem mediaWorkItem;
    private MediaWorkScene mediaWorkScene;
    private MediaWorkItem AnswerItem;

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
}
