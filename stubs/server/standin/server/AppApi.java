// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * App-wide calls: /api/getAdvertisementInfo.ashx, /api/GetNewVersion.ashx and
 * /api/GetNewList_7_1.ashx (the red dots of the four tabs).
 */
final class AppApi {
    private final Store store;
    private final HomeApi home;
    private final StudyApi study;
    private final ListApi lists;

    AppApi(Store store, HomeApi home, StudyApi study, ListApi lists) {
        this.store = store;
        this.home = home;
        this.study = study;
        this.lists = lists;
    }

    /** The splash advertisement: ImageUrl and TargetUrl; code 0 when the seed has none. */
    Reply advertisement(Request request) {
        JsonObject ad = store.app.getAsJsonObject("Advertisement");
        if (ad == null) {
            return Reply.fail("暂无广告");
        }
        return Reply.ok(ad.deepCopy());
    }

    /**
     * Compares the posted Version with the newest version in the seed: UpdateType 0 when the app is
     * up to date, else the seed's UpdateType and UpdateUrl (an apk this server serves).
     */
    Reply newVersion(Request request) {
        JsonObject newest = store.app.getAsJsonObject("NewVersion");
        String version = newest.get("Version").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("Version", version);
        if (compareVersions(request.param("Version"), version) < 0) {
            result.add("UpdateType", newest.get("UpdateType"));
            result.add("UpdateUrl", newest.get("UpdateUrl"));
        } else {
            result.addProperty("UpdateType", 0);
            result.addProperty("UpdateUrl", "");
        }
        return Reply.ok(result);
    }

    /**
     * POST Key, JxCircleId, JxTalkId. Result [{"Id":tab,"New":count}] for tabs 0 home (unread
     * notices), 1 study (new top-level items), 2 school and 3 me (their rows' New counts).
     */
    Reply newList(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        int unread = 0;
        for (JsonElement e : home.notices(user)) {
            if (e.getAsJsonObject().get("IsSign").getAsInt() == 0) {
                unread++;
            }
        }
        int newStudy = 0;
        for (JsonElement e : study.children(user, "0")) {
            if (e.getAsJsonObject().get("IsNew").getAsInt() > 0) {
                newStudy++;
            }
        }
        int[] counts = {unread, newStudy,
                lists.newCount(lists.jxRows(user), request.intParam("JxCircleId", -1), request.intParam("JxTalkId", 0)),
                lists.newCount(lists.meRows(), -1, 0)};
        JsonArray result = new JsonArray();
        for (int i = 0; i < counts.length; i++) {
            JsonObject tab = new JsonObject();
            tab.addProperty("Id", i);
            tab.addProperty("New", counts[i]);
            result.add(tab);
        }
        return Reply.ok(result);
    }

    /** Compares dotted versions number by number ("3.7.3" < "3.7.4" < "3.10"). */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? number(pa[i]) : 0;
            int nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
