/*
 * Sends analytics events through MobclickAgent. Each helper picks the event id from UMmengType and
 * may attach one string value. The int overloads send the number as text, the StudyItemType
 * overloads send the constant's name, and reportError forwards an error message.
 */
package com.norvetra.http;

import android.content.Context;

import com.norvetra.activity.study.model.StudyItemType;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 */
public class UMengHelper {

    /**
     * Each constant's value is the event id string sent to the analytics service. Renaming a
     * constant is harmless, but changing its value changes which event is counted.
     */
    public enum UMmengType {
        LOGIN("login"),
        STUDY_ITEM("study_item"),
        STUDY_DOWNLOAD("study_download"),
        FRIEND_CIRCLE("friend_circle"),
        SHARE("share"),
        TEACHER_TALK("teacher_talk"),
        VIDEO_THUMBNAIL("video_thumbnail");

        public final String value;

        UMmengType(String value) {
            this.value = value;
        }
    }

    public static void login(Context context) {
        onEvent(context, UMmengType.LOGIN.value);
    }

    public static void studyItem(Context context, int type) {
        // An int type is sent as its decimal text, so type 3 is sent as "3".
        onEvent(context, UMmengType.STUDY_ITEM.value, String.valueOf(type));
    }

    public static void studyItem(Context context, StudyItemType type) {
        // The enum overload sends the constant's name, not a number, so the two overloads report
        // different values for the same kind of item.
        onEvent(context, UMmengType.STUDY_ITEM.value, type.name());
    }

    public static void studyDownload(Context context, int fileType) {
        onEvent(context, UMmengType.STUDY_DOWNLOAD.value, String.valueOf(fileType));
    }

    public static void studyDownload(Context context, StudyItemType fileType) {
        onEvent(context, UMmengType.STUDY_DOWNLOAD.value, fileType.name());
    }

    public static void friendCircle(Context context, int dynamicType) {
        // For example, passing DynamicType.VIDEO.value sends "2".
        onEvent(context, UMmengType.FRIEND_CIRCLE.value, String.valueOf(dynamicType));
    }

    public static void share(Context context, String platformName) {
        onEvent(context, UMmengType.SHARE.value, platformName);
    }

    public static void teacherTalk(Context context, String value) {
        onEvent(context, UMmengType.TEACHER_TALK.value, value);
    }

    public static void reportError(Context context, String error) {
        // String.valueOf turns a null error into the text "null" before it is passed on.
        MobclickAgent.reportError(context, String.valueOf(error));
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
    }
}
