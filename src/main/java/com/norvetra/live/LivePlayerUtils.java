package com.norvetra.live;

import android.app.Activity;
import android.content.Intent;

import com.norvetra.MyApplication;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.MyPerson;
import com.valsafen.app.CustomizedLiveActivity;

/**
 * Starts the live screens: watching a live class and pushing a live stream.
 */
public class LivePlayerUtils {
    /** The LiveInfo extra of RecorderActivity. */
    public static final String APP_INFO = "app_info";

    /**
     * The address the live player enters a room by: the room's live resource for this user.
     */
    public static String getPlayUrl(Activity activity, String roomId, String liveId) {
        String key = ((MyApplication) activity.getApplication()).getKey();
        return BaseURL.LIVE_GET_RESOURCE + "?roomid=" + roomId + "&liveid=" + liveId + "&key=" + key;
    }

    /**
     * 观看直播: the user joins under the nickname.
     */
    public static void startLivePlayer(Activity activity, String playUrl) {
        MyPerson person = ((MyApplication) activity.getApplication()).getPerson();
        CustomizedLiveActivity.startCustomizedActivity(activity, playUrl, person == null ? "" : person.getNickName());
    }

    /**
     * 直播推流
     */
    public static void startLivePush(Activity activity, LiveInfo liveInfo) {
        Intent intent = new Intent(activity, RecorderActivity.class);
        intent.putExtra(APP_INFO, liveInfo);
        activity.startActivity(intent);
    }
}
