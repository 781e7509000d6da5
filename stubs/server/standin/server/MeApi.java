// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

/**
 * Part of the backend stand-in: the Me tab's calls. Avatar, birthday and password change the
 * user (the next login sees them), the album is kept per user name and a delete removes its
 * picture, feedback and location reports are kept.
 */
final class MeApi {
    private final Store store;
    /** me.json: FeedbackDesc, Albums (user name → albums). */
    private final JsonObject me;
    /** What was sent to feedback.ashx and geocoderStatistics.ashx, newest last. */
    final JsonArray feedback = new JsonArray();
    final JsonArray locations = new JsonArray();

    MeApi(Store store) throws IOException {
        this.store = store;
        me = store.load("me.json").getAsJsonObject();
    }

    /** POST Key, file part file1. Result {"Avatar": the uploaded file's URL}. */
    Reply updateHeadImg(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        File file = request.file("file1");
        if (file == null) {
            return Reply.fail("请选择图片");
        }
        String url = store.urlOf(file);
        user.getAsJsonObject("UserInfo").addProperty("Avatar", url);
        JsonObject result = new JsonObject();
        result.addProperty("Avatar", url);
        return Reply.ok(result);
    }

    /** POST Key, Birthday (yyyy-MM-dd). */
    Reply updateUserInfo(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        if (!request.param("Birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Reply.fail("日期格式错误");
        }
        user.getAsJsonObject("UserInfo").addProperty("Birthday", request.param("Birthday"));
        return Reply.ok(new JsonObject());
    }

    /** POST Key, OldPwd, NewPwd: OldPwd must be the user's password. */
    Reply updatePassword(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        if (!user.get("Password").getAsString().equals(request.param("OldPwd"))) {
            return Reply.fail("原密码错误");
        }
        String newPwd = request.param("NewPwd");
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            return Reply.fail("密码长度为6-16位");
        }
        user.addProperty("Password", newPwd);
        return Reply.ok(new JsonObject());
    }

    /** POST Key, ContentDesc, Version. Result {"Desc"}. */
    Reply feedback(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject entry = new JsonObject();
        entry.add("UserName", user.get("UserName"));
        entry.addProperty("ContentDesc", request.param("ContentDesc"));
        entry.addProperty("Version", request.param("Version"));
        feedback.add(entry);
        JsonObject result = new JsonObject();
        result.add("Desc", me.get("FeedbackDesc"));
        return Reply.ok(result);
    }

    /** GET Key. The user's albums [{"ArrayName","List":[pictures]}]. */
    Reply albumList(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        return Reply.ok(albums(user).deepCopy());
    }

    /** GET Key, Id: removes the picture (and its album once empty). */
    Reply deletePicture(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonArray albums = albums(user);
        int id = request.intParam("Id", -1);
        for (int i = 0; i < albums.size(); i++) {
            JsonArray pictures = albums.get(i).getAsJsonObject().getAsJsonArray("List");
            for (int k = 0; k < pictures.size(); k++) {
                if (pictures.get(k).getAsJsonObject().get("PictureId").getAsInt() == id) {
                    pictures.remove(k);
                    if (pictures.size() == 0) {
                        albums.remove(i);
                    }
                    return Reply.ok(new JsonObject());
                }
            }
        }
        return Reply.fail("图片不存在");
    }

    /** POST Key, Latitude, Longitude: keeps the report. */
    Reply geocoderStatistics(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject entry = new JsonObject();
        entry.add("UserName", user.get("UserName"));
        entry.addProperty("Latitude", request.param("Latitude"));
        entry.addProperty("Longitude", request.param("Longitude"));
        locations.add(entry);
        return Reply.ok(new JsonObject());
    }

    JsonArray albums(JsonObject user) {
        JsonObject all = me.getAsJsonObject("Albums");
        String userName = user.get("UserName").getAsString();
        if (!all.has(userName)) {
            all.add(userName, new JsonArray());
        }
        return all.getAsJsonArray(userName);
    }
}
