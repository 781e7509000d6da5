// Stand-in for the live-class SDK (com.lanberio, not served): one live room in memory, joined with the room's auth info. It keeps what it is told (chat, answers, raised hands) and reports to the player what the room does; no video or audio. The teacher's side (the teacher* methods) is what a teacher would do in the room.
package com.lanberio.live;

import com.lanberio.callback.DBCallback;
import com.lanberio.type.VoteType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBYSDK {
    /** Room status in the auth info: 0 not started, 1 live, 2 ended. */
    private static final int ROOM_NOT_STARTED = 0, ROOM_ENDED = 2;
    public static final List<Object> tempLineInfo = new ArrayList<>();
    private static DBYSDK instance;

    private DBCallback callback;
    private boolean joined;
    private String uid, nickname, roomId, teacherUid, teacherName;
    private int role = 2;
    private int onlineCount;
    private final List<HashMap<String, byte[]>> messages = new ArrayList<>();
    private final List<String> raisedHands = new ArrayList<>();
    private final Map<String, Object> sent = new LinkedHashMap<>();
    /** question type of the open vote, -1 when none; answers by uid */
    private int voteQuestion = -1;
    private final Map<String, Integer> answers = new LinkedHashMap<>();

    public static synchronized DBYSDK getInstance() {
        if (instance == null) {
            instance = new DBYSDK();
        }
        return instance;
    }

    public synchronized void setCallback(DBCallback callback) {
        this.callback = callback;
    }

    public void setVersion(String app, String sdkVersion) {
    }

    public void setUsingUdp(boolean udp) {
    }

    public void switchDomain(boolean useOwnDomain) {
    }

    public void switchProtocol(boolean https) {
    }

    public void switchToDev(int runtime) {
    }

    public void initPartnerIdAndAppKey(String pid, String appKey) {
    }

    public void setJoinRoomType(String urlOrCode) {
    }

    /**
     * Joins the room the auth info names: {"ResultCode":1,"Result":{"RoomId","Title","Status",
     * "TeacherUid","TeacherName","OnlineCount","Policy":{},"Messages":[{"Uid","Name","Role","Msg","Time"}],
     * "Uid","NickName"}}. 0 when joined, else the status code the player is told.
     */
    public synchronized int startDBYByAuthInfo(String authJson, int timeout) {
        JSONObject room;
        try {
            JSONObject reply = new JSONObject(authJson);
            room = reply.optInt("ResultCode") == 1 ? reply.optJSONObject("Result") : null;
        } catch (JSONException e) {
            room = null;
        }
        if (room == null) {
            return report(10000);
        }
        int status = room.optInt("Status");
        if (status == ROOM_NOT_STARTED) {
            return report(10001);
        }
        if (status == ROOM_ENDED) {
            return report(10003);
        }
        roomId = room.optString("RoomId");
        uid = room.optString("Uid");
        nickname = room.optString("NickName");
        teacherUid = room.optString("TeacherUid");
        teacherName = room.optString("TeacherName");
        onlineCount = room.optInt("OnlineCount") + 1;
        messages.clear();
        raisedHands.clear();
        answers.clear();
        voteQuestion = -1;
        JSONArray history = room.optJSONArray("Messages");
        for (int i = 0; history != null && i < history.length(); i++) {
            JSONObject m = history.optJSONObject(i);
            messages.add(chat(m.optString("Uid"), m.optString("Name"), m.optInt("Role"), m.optString("Msg"), m.optLong("Time")));
        }
        joined = true;
        if (callback != null) {
            HashMap<String, String> policy = new HashMap<>();
            JSONObject p = room.optJSONObject("Policy");
            if (p != null) {
                for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    policy.put(key, p.optString(key));
                }
            }
            callback.initRoomActivityPolicy(policy);
            callback.teacherStatus(true, teacherUid);
            callback.onlineUsers(onlineCount);
            callback.showMessage(new ArrayList<>(messages), true);
        }
        return 0;
    }

    private int report(int code) {
        if (callback != null) {
            callback.statusCode(code);
        }
        return code;
    }

    public int startDBYURL(String url, int timeout) {
        return report(10000);
    }

    public int startDBYCode(String code, String nick, int timeout) {
        return report(10000);
    }

    public int startDBY(String uid, String nick, String roomId, int role, int timeout) {
        return report(10000);
    }

    public synchronized int stopDBY() {
        if (joined) {
            joined = false;
            onlineCount--;
        }
        return 0;
    }

    public void pauseApi() {
    }

    public void recoveryApi() {
    }

    public synchronized String getUid() {
        return uid;
    }

    public synchronized String getRoomId() {
        return roomId;
    }

    public synchronized String getApiUid() {
        return uid;
    }

    /** 1 teacher, 2 student */
    public synchronized int getRoleByUid(String uid, boolean isLive) {
        return uid != null && uid.equals(teacherUid) ? 1 : 2;
    }

    /** 0 when the room took the message. */
    public synchronized int sendTextMsg(String msg) {
        if (!joined) {
            return -1;
        }
        messages.add(chat(uid, nickname, role, msg, System.currentTimeMillis()));
        return 0;
    }

    /** 1 when the answer is taken; an answer with no vote open, or a second one, is refused (0). */
    public synchronized int sendanswerbroadcast(int answer) {
        if (!joined || voteQuestion < 0 || answers.containsKey(uid)) {
            return 0;
        }
        answers.put(uid, answer);
        return 1;
    }

    /** 1 when the hand is up. */
    public synchronized int raiseHand() {
        if (!joined) {
            return 0;
        }
        if (!raisedHands.contains(uid)) {
            raisedHands.add(uid);
        }
        return 1;
    }

    public synchronized void sendMicReq(boolean open) {
        sent.put("mic", open);
    }

    public synchronized void sendCamReq(boolean open) {
        sent.put("camera", open);
    }

    public synchronized void sendReceivedVideoReq(boolean open) {
        sent.put("receiveVideo", open);
    }

    public synchronized boolean requestCloseLocalAudioVideo(String uid) {
        sent.put("closeLocalAudioVideo", uid);
        return joined;
    }

    public synchronized int sendMsgByJson(String type, String json) {
        sent.put(type, json);
        if ("downHand".equals(type)) {
            raisedHands.remove(uid);
        }
        return 0;
    }

    public void publicDrawLineMsg(float[] points, int len) {
    }

    public void transformLocalVideo(byte[] data, int len, int width, int height, int rotation) {
    }

    public void recordVideoData(byte[] data, int len, int width, int height, int rotation) {
    }

    public void recordAudioData(byte[] data, int len) {
    }

    // Playback: no recording is kept, so none is found.

    public void setOnlinePlaylocalPath(String path) {
    }

    public int startDBYPBURL(String url, String path, int x, int startSec, int playMod, int timeout) {
        return 10000;
    }

    public int startDBYPB(String uid, String nick, String roomId, String path, int x, int startSec, int playMod, int role, int timeout) {
        return 10000;
    }

    public int startDBYPBBYCode(String code, String nick, String path, int x, int startSec, int playMod, int role, int timeout) {
        return 10000;
    }

    public int stopDBYPB() {
        return 0;
    }

    public int pausePBApi() {
        return 0;
    }

    public int recoveryPBApi() {
        return 0;
    }

    public int onlineplaybackpause() {
        return 0;
    }

    public int onlineplaybackplay() {
        return 0;
    }

    public int seekTo(int sec) {
        return -1;
    }

    public void setPlaySpeed(float speed) {
    }

    public long getBeginTime() {
        return 0;
    }

    public long getEndTime() {
        return 0;
    }

    // What the room holds.

    public synchronized List<String> getMessages() {
        List<String> texts = new ArrayList<>();
        for (HashMap<String, byte[]> m : messages) {
            texts.add(new String(m.get("msg"), StandardCharsets.UTF_8));
        }
        return texts;
    }

    public synchronized List<String> getRaisedHands() {
        return new ArrayList<>(raisedHands);
    }

    public synchronized Map<String, Integer> getAnswers() {
        return new LinkedHashMap<>(answers);
    }

    // The teacher's side of the room.

    public synchronized void teacherSays(String msg) {
        HashMap<String, byte[]> m = chat(teacherUid, teacherName, 1, msg, System.currentTimeMillis());
        messages.add(m);
        if (callback != null) {
            ArrayList<HashMap<String, byte[]>> one = new ArrayList<>();
            one.add(m);
            callback.showMessage(one, false);
        }
    }

    /** Opens a vote: qt 2–6 options, or 0 for true/false. */
    public synchronized void teacherStartVote(int qt) {
        voteQuestion = qt;
        answers.clear();
        broadcast(VoteType.VOTE_START, "{\"qt\":" + qt + "}");
    }

    /** Sends the vote's result (the right answer and how many chose each answer), then ends the vote. */
    public synchronized void teacherEndVote(int rightAnswer) {
        int options = voteQuestion == 0 ? 2 : voteQuestion;
        JSONArray counts = new JSONArray();
        for (int i = 0; i < options; i++) {
            int n = 0;
            for (int a : answers.values()) {
                if (a == i) {
                    n++;
                }
            }
            counts.put(n);
        }
        broadcast(VoteType.VOTE_INFO, "{\"right\":" + rightAnswer + ",\"total\":" + answers.size() + ",\"counts\":" + counts + "}");
        broadcast(VoteType.VOTE_END, "{}");
        voteQuestion = -1;
    }

    public synchronized void teacherCloseVote() {
        broadcast(VoteType.VOTE_CLOSE, "{}");
    }

    public synchronized void teacherLeaves() {
        if (callback != null) {
            callback.teacherStatus(false, teacherUid);
        }
    }

    private void broadcast(String type, String json) {
        if (callback != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("t", type);
            map.put("json", json);
            callback.clientBroadcast(map);
        }
    }

    private static HashMap<String, byte[]> chat(String uid, String name, int role, String msg, long time) {
        HashMap<String, byte[]> m = new HashMap<>();
        m.put("uid", uid.getBytes(StandardCharsets.UTF_8));
        m.put("name", name.getBytes(StandardCharsets.UTF_8));
        m.put("role", String.valueOf(role).getBytes(StandardCharsets.UTF_8));
        m.put("msg", msg.getBytes(StandardCharsets.UTF_8));
        m.put("time", String.valueOf(time).getBytes(StandardCharsets.UTF_8));
        return m;
    }
}
