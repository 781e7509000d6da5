// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The row lists of the School tab (/api/GetJxList_7_1.ashx) and the Me tab (/api/GetMeList.ashx):
 * groups of rows {"Image","Type","Title","Url","LastId","New"}.
 */
final class ListApi {
    /** Row type of the chat link list and of the class circle. */
    private static final int TYPE_CHAT = 3;
    private static final int TYPE_CIRCLE = 4;
    private static final int TYPE_MAIL = 18;

    private final Store store;
    /** The class circle, which gives its row's LastId. */
    TrendsApi trends;
    /** Gives the chat and mailbox rows the last message id the user can read. */
    ChatApi chat;

    ListApi(Store store) {
        this.store = store;
    }

    /** GET key. */
    Reply jxList(Request request) {
        if (store.userOf(request) == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        return Reply.ok(jxRows(store.userOf(request)));
    }

    /** GET key. */
    Reply meList(Request request) {
        if (store.userOf(request) == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        return Reply.ok(meRows());
    }

    JsonArray jxRows(JsonObject user) {
        JsonArray groups = rows(store.lists.getAsJsonArray("Jx"));
        for (JsonElement group : groups) {
            for (JsonElement row : group.getAsJsonArray()) {
                int type = row.getAsJsonObject().get("Type").getAsInt();
                if (trends != null && type == TYPE_CIRCLE) {
                    row.getAsJsonObject().addProperty("LastId", trends.lastId(user));
                } else if (type == TYPE_CHAT || type == TYPE_MAIL) {
                    row.getAsJsonObject().addProperty("LastId", chat.lastIdOf(user, type));
                }
            }
        }
        return groups;
    }

    JsonArray meRows() {
        return rows(store.lists.getAsJsonArray("Me"));
    }

    /**
     * The badge count of a tab: the rows' New counts, plus one for a chat list or class circle row
     * whose LastId is past the one the app has seen.
     */
    int newCount(JsonArray groups, int circleId, int talkId) {
        int count = 0;
        for (JsonElement group : groups) {
            for (JsonElement e : group.getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject();
                int type = row.get("Type").getAsInt();
                int lastId = row.get("LastId").getAsInt();
                count += row.get("New").getAsInt();
                if ((type == TYPE_CIRCLE && lastId > 0 && lastId > circleId)
                        || (type == TYPE_CHAT && lastId > 0 && lastId > talkId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The seed groups with every row key present. */
    private static JsonArray rows(JsonArray seedGroups) {
        JsonArray groups = new JsonArray();
        for (JsonElement seedGroup : seedGroups) {
            JsonArray group = new JsonArray();
            for (JsonElement e : seedGroup.getAsJsonArray()) {
                JsonObject seed = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("Image", text(seed, "Image"));
                row.add("Type", seed.get("Type"));
                row.addProperty("Title", text(seed, "Title"));
                row.addProperty("Url", text(seed, "Url"));
                row.addProperty("LastId", seed.has("LastId") ? seed.get("LastId").getAsInt() : 0);
                row.addProperty("New", seed.has("New") ? seed.get("New").getAsInt() : 0);
                group.add(row);
            }
            groups.add(group);
        }
        return groups;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
