// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The home page: /api/GetHomePage_8_0.ashx.
 */
final class HomeApi {
    private final Store store;

    HomeApi(Store store) {
        this.store = store;
    }

    /**
     * POST Key. The seed's cards, the notices of the user's classes (IsSign 1 once the user has
     * read one) and the homework, score and next lesson of the user's first class that has them.
     * Every key the parser reads is sent; a user without such a class gets the empty course card.
     */
    Reply homePage(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject seed = store.home;
        JsonObject result = new JsonObject();
        result.add("News", seed.getAsJsonArray("News").deepCopy());
        result.add("Notices", notices(user));
        result.add("ReaderData", seed.getAsJsonObject("ReaderData").deepCopy());
        result.add("MonthStory", seed.getAsJsonObject("MonthStory").deepCopy());

        JsonObject course = null;
        JsonObject courses = seed.getAsJsonObject("Courses");
        for (String classId : Store.classIds(user)) {
            if (course == null && courses.has(classId)) {
                course = courses.getAsJsonObject(classId);
            }
        }
        if (course == null) {
            course = courses.getAsJsonObject("None");
        }
        result.add("LastHomeWork", course.getAsJsonObject("LastHomeWork").deepCopy());
        result.add("HomeWork", course.getAsJsonObject("HomeWork").deepCopy());
        result.add("Results", course.getAsJsonObject("Results").deepCopy());
        result.add("NextCourse", course.getAsJsonObject("NextCourse").deepCopy());

        result.add("Books", seed.getAsJsonObject("Books").deepCopy());
        result.add("Function", seed.getAsJsonArray("Function").deepCopy());
        return Reply.ok(result);
    }

    /** The notices of the user's classes, newest first as in the seed, with IsSign for this user. */
    JsonArray notices(JsonObject user) {
        List<String> classIds = Store.classIds(user);
        String userName = user.get("UserName").getAsString();
        JsonArray notices = new JsonArray();
        for (JsonElement e : store.home.getAsJsonArray("Notices")) {
            JsonObject seed = e.getAsJsonObject();
            if (!classIds.contains(seed.get("ClassId").getAsString())) {
                continue;
            }
            boolean read = false;
            for (JsonElement reader : seed.getAsJsonArray("ReadBy")) {
                read |= reader.getAsString().equals(userName);
            }
            JsonObject notice = new JsonObject();
            notice.add("Id", seed.get("Id"));
            notice.add("Title", seed.get("Title"));
            notice.add("ShareFlag", seed.get("ShareFlag"));
            notice.add("Date", seed.get("Date"));
            notice.add("Url", seed.get("Url"));
            notice.addProperty("IsSign", read ? 1 : 0);
            notices.add(notice);
        }
        return notices;
    }
}
