// Part of the backend stand-in (stubs/server): the study area.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The study lists: /api/GetStudyItem_8_0.ashx (and the older
 * GetStudyItem_7_0.ashx). Seed items name their parent (ParentId "0" is the top level); an item
 * with a ClassId is shown only to that class.
 * AddStudySituation.ashx counts the studies of each item. Picture books (GetDrawBook.ashx) and
 * word sets (getWordInfo.ashx) are kept under "Books" and "Words" by the id of the study item that
 * shows them.
 */
final class StudyApi {
    private static final String[] TEXT_KEYS = {"ImgUrl", "Url", "Title", "Duration", "DownLoadUrl", "Desc", "Time"};
    private static final String[] INT_KEYS = {"HideTitleBar", "Type", "IsNew"};

    private final Store store;
    /** study item id → how many times it was studied (AddStudySituation.ashx) */
    private final Map<String, Integer> studied = new HashMap<>();

    StudyApi(Store store) {
        this.store = store;
    }

    /**
     * GET key, CurrentPage (from 1), PageSize, ItemId ("0" = top level, else a category or class
     * item) and Type (that item's type). Result: the list flags of the user's type and one page of
     * the items under ItemId.
     */
    Reply studyItems(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        String itemId = request.param("ItemId").isEmpty() ? "0" : request.param("ItemId");
        if (!"0".equals(itemId)) {
            JsonObject parent = find(user, itemId);
            String type = request.param("Type");
            if (parent == null || (!type.isEmpty() && !"0".equals(type)
                    && !type.equals(parent.get("Type").getAsString()))) {
                return Reply.fail("内容不存在");
            }
        }
        JsonArray items = children(user, itemId);
        int pageSize = Math.max(1, request.intParam("PageSize", 15));
        int page = Math.max(1, request.intParam("CurrentPage", 1));
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * pageSize; i < items.size() && i < page * pageSize; i++) {
            pageItems.add(items.get(i));
        }

        JsonObject flags = store.study.getAsJsonObject("Flags")
                .getAsJsonObject(String.valueOf(Store.userType(user)));
        JsonObject result = new JsonObject();
        result.add("allowaddhomework", flags.get("allowaddhomework"));
        result.add("allowdownload", flags.get("allowdownload"));
        result.add("allowshowmybook", flags.get("allowshowmybook"));
        result.add("studylist", pageItems);
        return Reply.ok(result);
    }

    /**
     * GET key, id (a picture book item's Id) and Lang. Result: the book, as Gson reads it into
     * PictureBook: Ver, Name, ShareUrl, AudioUrl (one track for the whole book), ImgUrl, VideoUrl
     * and Content (pages: Text, Photo, Time = the page's start in the audio in seconds, TestText).
     */
    Reply drawBook(Request request) {
        return described(request, 4, "Books", "绘本不存在");
    }

    /**
     * GET key, id (a word item's Id) and Lang. Result: {"Data": [cards]}, each card with
     * TemplateType, Content, AudioUrl, SelectOpt (Option, Answer) and Detail (Content, AudioUrl,
     * Definition, Example, ExplainPicture, Tips, SimilarWord, TipsPicture, VideoInfo).
     */
    Reply wordInfo(Request request) {
        return described(request, 7, "Words", "单词不存在");
    }

    /**
     * GET Key and StudyId (a study item's Id): counts one more study of it. Result: the item's
     * count (the app does not read it).
     */
    Reply addStudy(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        String id = request.param("StudyId");
        if (find(user, id) == null) {
            return Reply.fail("内容不存在");
        }
        studied.merge(id, 1, Integer::sum);
        JsonObject result = new JsonObject();
        result.addProperty("StudyId", id);
        result.addProperty("Count", studied.get(id));
        return Reply.ok(result);
    }

    /** The seed under key/id when the user may see the study item id of that type. */
    private Reply described(Request request, int type, String key, String missing) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        String id = request.param("id");
        JsonObject item = find(user, id);
        JsonObject seeds = store.study.getAsJsonObject(key);
        if (item == null || item.get("Type").getAsInt() != type || !seeds.has(id)) {
            return Reply.fail(missing);
        }
        return Reply.ok(seeds.get(id));
    }

    /** The items under parentId that the user may see, each with every key the parser reads. */
    JsonArray children(JsonObject user, String parentId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.study.getAsJsonArray("Items")) {
            JsonObject seed = e.getAsJsonObject();
            if (seed.get("ParentId").getAsString().equals(parentId) && visible(user, seed)) {
                rows.add(row(seed));
            }
        }
        return rows;
    }

    private JsonObject find(JsonObject user, String id) {
        for (JsonElement e : store.study.getAsJsonArray("Items")) {
            JsonObject seed = e.getAsJsonObject();
            if (seed.get("Id").getAsString().equals(id) && visible(user, seed)) {
                return seed;
            }
        }
        return null;
    }

    private static boolean visible(JsonObject user, JsonObject item) {
        List<String> classIds = Store.classIds(user);
        return !item.has("ClassId") || classIds.contains(item.get("ClassId").getAsString());
    }

    private static JsonObject row(JsonObject seed) {
        JsonObject row = new JsonObject();
        row.add("Id", seed.get("Id"));
        for (String key : TEXT_KEYS) {
            row.addProperty(key, ListApi.text(seed, key));
        }
        for (String key : INT_KEYS) {
            row.addProperty(key, seed.has(key) ? seed.get(key).getAsInt() : 0);
        }
        return row;
    }
}
