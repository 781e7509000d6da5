/*
 * Lists the kinds of study content together with the integer code each one uses, and turns a raw
 * code back into its constant. The constructor keeps the code in value so callers can compare raw
 * numbers against a constant.
 */
package com.norvetra.activity.study.model;

/**
 * 文件类型分为0=视频，1=音频，2=文件目录,3=网页,4=图片书,5=班级目录
 */
public enum StudyItemType {
    VIDEO(0),
    AUDIO(1),
    CATEGORY(2),
    WEBPAGE(3),
    PICTURE_BOOK(4),
    CLASS(5),
    HOMEWORK(6),
    WORD(7),
    /**
     * Fallback for any code the switch below does not handle; its own code is -1.
     */
    UN_KNOW(-1);

    private StudyItemType(int value) {
        this.value = value;
    }

    /**
     * Uses a switch that repeats the constructor codes instead of reading value, so a new constant
     * also needs its own case here; for example 5 gives CLASS, while 8 or -1 give UN_KNOW.
     */
    public static StudyItemType getFileType(int type) {
        StudyItemType fileType;
        switch (type) {
            case 0:
                fileType = StudyItemType.VIDEO;
                break;
            case 1:
                fileType = StudyItemType.AUDIO;
                break;
            case 2:
                fileType = StudyItemType.CATEGORY;
                break;
            case 3:
                fileType = StudyItemType.WEBPAGE;
                break;
            case 4:
                fileType = StudyItemType.PICTURE_BOOK;
                break;
            case 5:
                fileType = StudyItemType.CLASS;
                break;
            case 6:
                fileType = StudyItemType.HOMEWORK;
                break;
            case 7:
                fileType = StudyItemType.WORD;
                break;
            default:
                fileType = StudyItemType.UN_KNOW;
                break;
        }
        return fileType;
    }

    /**
     * The code passed to the constructor; StudyListAdapter2 compares raw file types against it to
     * choose a row layout.
     */
    public int value;
}
