/*
 * Holds the limits a media homework answer must meet: the maximum text length, how many audios,
 * images and videos may be attached, and how long an audio or video may run. The getters and
 * setters only store values and do no checks, so callers must enforce the limits themselves.
 */
package com.norvetra.homework.model;

import com.norvetra.base.model.BaseModel;

/**
 * 媒体作业的限制条件: text length, how many audios, images and videos, and their max durations
 * (seconds). 0 disables that kind of media.
 */
public class MediaWorkScene extends BaseModel {
    /**
     * An int field defaults to 0, so a limit that is never set reads as that kind of media being
     * disabled.
     */
    private int textMaxLength;
    private int audioMaxNum;
    private int imageMaxNum;
    private int videoMaxNum;
    /**
     * Only audio and video have duration limits; images have a count limit but no duration.
     */
    private int audioDuration;
    private int videoDuration;

    public int getTextMaxLength() {
        return textMaxLength;
    }

    public void setTextMaxLength(int textMaxLength) {
        this.textMaxLength = textMaxLength;
    }

    public int getAudioMaxNum() {
        return audioMaxNum;
    }

    public void setAudioMaxNum(int audioMaxNum) {
        this.audioMaxNum = audioMaxNum;
    }

    public int getImageMaxNum() {
        return imageMaxNum;
    }

    public void setImageMaxNum(int imageMaxNum) {
        this.imageMaxNum = imageMaxNum;
    }

    public int getVideoMaxNum() {
        return videoMaxNum;
    }

    public void setVideoMaxNum(int videoMaxNum) {
        this.videoMaxNum = videoMaxNum;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }
}
