// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the backend stand-in: the live classes (seed data/live.json). A room's live resource is
 * what the live player enters the room with (its state, teacher, policy and the chat so far, and
 * the user it lets in); ShowLiveInfo is the page of the room a teacher pushes to.
 */
final class LiveApi {
    private final Store store;
    private final JsonObject live;

    LiveApi(Store store) {
        this.store = store;
        File file = new File(store.dataDir, "live.json");
        try {
            live = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", store.base)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private JsonObject room(String roomId) {
        for (JsonElement e : live.getAsJsonArray("Rooms")) {
            if (e.getAsJsonObject().get("RoomId").getAsString().equals(roomId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** GET roomid, liveid, key. */
    Reply liveResource(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject room = room(request.param("roomid"));
        if (room == null || !room.get("LiveId").getAsString().equals(request.param("liveid"))) {
            return Reply.fail("直播不存在");
        }
        JsonObject result = room.deepCopy();
        JsonObject info = user.getAsJsonObject("UserInfo");
        result.addProperty("Uid", info.get("UserId").getAsString());
        result.addProperty("NickName", info.get("NickName").getAsString());
        return Reply.ok(result);
    }

    /** GET roomid, key: the room's page. */
    Reply showLiveInfo(Request request) {
        if (store.userOf(request) == null) {
            return Reply.html(200, "直播", "<p>" + Store.KEY_INVALID + "</p>");
        }
        JsonObject room = room(request.param("roomid"));
        if (room == null) {
            return Reply.html(404, "直播", "<p>直播不存在</p>");
        }
        return Reply.html(200, room.get("Title").getAsString(), "<p>" + Pages.escape(room.get("Title").getAsString())
                + "，在线 " + room.get("OnlineCount").getAsInt() + " 人</p>");
    }
}
