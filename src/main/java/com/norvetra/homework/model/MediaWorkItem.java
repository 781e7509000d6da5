/*
 * Carries one piece of media homework: who posted it, its text, its date, an optional score, and
 * lists of audios, images and videos. A ScoreItem can hold the teacher's correction as another
 * MediaWorkItem, so items nest one level through score. Unlike its audio, video and person parts,
 * this class is not Parcelable.
 */
package com.norvetra.homework.model;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.friendcircle.model.DynamicVideo;

import java.util.List;

/**
 * 一份媒体作业 (布置的作业、学生的答案或老师的批改): text plus audios, images and videos.
 */
public class MediaWorkItem {
    /**
     * Has a setter but no getter here, so it can be set but not read back through this class.
     */
    private int workID;
    private WPerson person;          // 发布者
    private String desc;
    private String createTime;       // yyyy-MM-dd
    /**
     * Holds a ScoreItem, whose workScoreItem can be another MediaWorkItem. Code that walks the
     * tree must expect nesting.
     */
    private ScoreItem score;
    /**
     * Each list stays null until its setter is called, so readers should check for null before
     * iterating.
     */
    private List<AudioItem> audioList;
    private List<BaseImage> imageList;
    private List<DynamicVideo> videoList;

    public void setWorkID(int workID) {
        this.workID = workID;
    }

    public WPerson getPerson() {
        return person;
    }

    public void setPerson(WPerson person) {
        this.person = person;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public List<AudioItem> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<AudioItem> audioList) {
        this.audioList = audioList;
    }

    public List<BaseImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<BaseImage> imageList) {
        this.imageList = imageList;
    }

    public List<DynamicVideo> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<DynamicVideo> videoList) {
        this.videoList = videoList;
    }
}
