// Stand-in for the live-class SDK (com.lanberio, not served): the room's message formats.
package com.lanberio.util;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.live.DBYSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PlayerUtils {

    /** Chat entries as the room sends them: "uid", "name", "role", "msg", "time" (UTF-8). */
    public static ArrayList<ChatBean> getChatBeanArray(ArrayList<HashMap<String, byte[]>> chatContent) {
        ArrayList<ChatBean> beans = new ArrayList<>();
        if (chatContent == null) {
            return beans;
        }
        String myUid = DBYSDK.getInstance().getUid();
        for (HashMap<String, byte[]> map : chatContent) {
            String uid = text(map, "uid");
            beans.add(new ChatBean(text(map, "name"), Integer.parseInt(text(map, "role")), text(map, "msg"),
                    Long.parseLong(text(map, "time")), uid.equals(myUid)));
        }
        return beans;
    }

    private static String text(HashMap<String, byte[]> map, String key) {
        byte[] value = map.get(key);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** Only students send audio and video. */
    public static boolean checkSendAV(int role) {
        return role == 2;
    }

    public static String setSendMyCameraJson(String teacherId, int status) {
        try {
            return new JSONObject().put("uid", teacherId).put("status", status).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static String getDownHandStr(String uid) {
        try {
            return new JSONObject().put("uid", uid).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Merges an update of the vote's result into the result so far and returns it. */
    public static JSONObject processVoteInfo(JSONObject update, JSONObject voteResult) {
        if (voteResult == null) {
            voteResult = new JSONObject();
        }
        if (update == null) {
            return voteResult;
        }
        try {
            Iterator<String> keys = update.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                voteResult.put(key, update.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return voteResult;
    }

    public static float[] changeLine(ArrayList<DrawPointBean> points) {
        return null;
    }
}
