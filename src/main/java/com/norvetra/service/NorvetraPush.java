/*
 * Wraps the JPush SDK in a singleton created lazily. init turns on debug mode and starts the SDK.
 * registerPush resumes a stopped push service, sets the alias, and then either replaces or clears
 * the tags. The other methods stop push, clear the tags and alias, report the stopped state, or
 * request the current values. The fixed sequence numbers ALIAS_ID and TAG_ID go with every alias
 * or tag request. getTags builds the comma-separated class-id string that registerPush later
 * splits back into tags.
 */
package com.norvetra.service;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norvetra.base.model.ClassItem;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.Helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class NorvetraPush {
    private static NorvetraPush mNorvetraPush;

    private static final String TAG = "JPush";
    private int ALIAS_ID = 1;
    private int TAG_ID = 2;

    /**
     * The instance is created on the first call, and the same one is returned after that.
     */
    public static NorvetraPush getInstance() {
        if (mNorvetraPush == null) {
            mNorvetraPush = new NorvetraPush();
        }

        return mNorvetraPush;
    }

    private NorvetraPush() {
    }

    /**
     * 集成极光推送
     */
    public void init(Context context) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
    }

    /**
     * 注册推送
     */
    public void registerPush(Context context, String jpushAlias, String jpushTags) {
        // If push was stopped, it is resumed before the alias and tags are changed.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }

        // The tag string is split on commas into an insertion-ordered set, which drops duplicates,
        // so "12,15,12" gives {12, 15}. filterValidTags then keeps only the tags JPush accepts.
        Set<String> tags = parseClass(jpushTags);
        Set<String> validTags = JPushInterface.filterValidTags(tags);
        Helper.log(TAG, "JPush --->重置--推送 - alias:" + jpushAlias + " tags:" + jpushTags);
        JPushInterface.setAlias(context, ALIAS_ID, jpushAlias);

        // A null or empty tag string clears all tags instead of setting an empty set.
        if (TextUtils.isEmpty(jpushTags)) {
            JPushInterface.cleanTags(context, TAG_ID);

        } else {
            JPushInterface.setTags(context, TAG_ID, validTags);
        }
    }

    /**
     * 停止推送
     */
    public void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }

    /**
     * 清除所有tag和alias
     */
    public void deleteAll(Context context) {
        JPushInterface.cleanTags(context, TAG_ID);
        JPushInterface.deleteAlias(context, ALIAS_ID);
    }

    /**
     * 是否停止推送
     */
    public boolean isPushStopped(Context context) {
        return JPushInterface.isPushStopped(context);
    }

    /**
     * 获得推送tag\alias
     */
    public void getPushTagAndAlias(Context context) {
        // Both calls only send a request. The values come back later in the receiver's alias and
        // tag callbacks.
        JPushInterface.getAlias(context, ALIAS_ID);
        JPushInterface.getAllTags(context, TAG_ID);
    }

    /**
     * Returns an empty set for null or empty input. split keeps inner empty pieces, so "a,,b"
     * yields "a", "", "b", but it drops trailing ones.
     */
    private Set<String> parseClass(String classes) {
        Set<String> tagSet = new LinkedHashSet<String>();
        if (!TextUtils.isEmpty(classes)) {
            String[] tags = classes.split(",");
            for (int i = 0; i < tags.length; i++) {
                tagSet.add(tags[i]);
            }
        }

        return tagSet;
    }

    /**
     * Returns "" for a null person. Otherwise it joins each class id with commas, so ids 3 and 7
     * give "3,7". getClassList must not return null.
     */
    public static String getTags(MyPerson person) {
        if (person == null) {
            return "";
        }

        ArrayList<ClassItem> classList = person.getClassList();
        StringBuilder sb_class_id = new StringBuilder();
        for (ClassItem classItem : classList) {
            sb_class_id.append(classItem.getId());
            sb_class_id.append(",");
        }

        // drop the trailing separator
        if (sb_class_id.length() > 0) {
            sb_class_id.deleteCharAt(sb_class_id.length() - 1);
        }
        return sb_class_id.toString();
    }
}
