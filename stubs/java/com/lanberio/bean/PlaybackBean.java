// Stand-in for the live-class SDK (com.lanberio, not served): what a playback is started with.
package com.lanberio.bean;

import android.text.TextUtils;

public class PlaybackBean {
    public String code, path, jroomId, jurl, juid, jnickname;
    public int playMod, jrole, timeOut;

    public PlaybackBean(String juid, String jnick, String roomId, String path, int playMod, int jrole, int timeOut) {
        this.juid = juid;
        this.jnickname = jnick;
        this.jroomId = roomId;
        this.path = path;
        this.playMod = playMod;
        this.jrole = jrole;
        this.timeOut = timeOut;
    }

    public PlaybackBean(String jurl, String path, int playMod, int timeOut, String roomId) {
        this.jurl = jurl;
        this.path = path;
        this.playMod = playMod;
        this.timeOut = timeOut;
        this.jroomId = roomId;
    }

    /** -1 when the room is missing, 1 for a playback by URL, 0 by user and room. */
    public int checkParam() {
        if (TextUtils.isEmpty(jroomId)) {
            return -1;
        }
        return TextUtils.isEmpty(jurl) ? 0 : 1;
    }
}
