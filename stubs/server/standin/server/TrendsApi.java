// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the class circle (trends). /api/get_trends_list_page.ashx,
 * get_class_trends_list_page.ashx, get_user_trends_list_page.ashx, get_trend.ashx, trends_add.ashx,
 * trends_delete.ashx, trends_comment.ashx, trends_comment_delete.ashx, upload_trends_cover.ashx and
 * savePicture.ashx. Seed trends and comments come from data/trends.json. Every trend, comment and
 * deletion takes the next change number; a list's LastId is the newest change the user may see,
 * and the changes after the LastId the app sends come back as NewMessage, DelTrends and DelComment.
 */
final class TrendsApi {
    /** CommentType: text, voice, praise. */
    private static final int PRAISE = 2;
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final String ALBUM = "班级圈";

    private final Store store;
    /** Keeps the albums a saved photo goes to. */
    private final MeApi me;
    private final String defaultCover;
    /** Newest first. */
    private final List<JsonObject> trends = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    /** Deleted trends and comments: {"TrendsId"|"CommentId", "ClassId", "Ver"}. */
    private final List<JsonObject> deleted = new ArrayList<>();
    /** user id → cover url */
    private final Map<String, String> covers = new HashMap<>();
    private int version;
    private int nextTrendId;
    private int nextCommentId;
    private int nextPhotoId = 2000;

    TrendsApi(Store store, MeApi me) throws IOException {
        this.store = store;
        this.me = me;
        JsonObject seed = store.load("trends.json").getAsJsonObject();
        defaultCover = seed.get("Cover").getAsString();
        for (JsonElement e : seed.getAsJsonArray("Trends")) {
            JsonObject trend = e.getAsJsonObject();
            if (trend.has("PhotoList")) {
                for (JsonElement p : trend.getAsJsonArray("PhotoList")) {
                    p.getAsJsonObject().addProperty("PhotoId", ++nextPhotoId);
                }
            }
            trend.addProperty("Ver", ++version);
            trends.add(0, trend);
            nextTrendId = Math.max(nextTrendId, trend.get("TrendsId").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("Comments")) {
            JsonObject comment = e.getAsJsonObject();
            comment.addProperty("ReplyUserId", comment.has("ReplyUserId") ? comment.get("ReplyUserId").getAsInt() : 0);
            comment.addProperty("Ver", ++version);
            comments.add(comment);
            nextCommentId = Math.max(nextCommentId, comment.get("CommentId").getAsInt());
        }
    }

    /** GET key, PageSize, LastId, PageId: the user's classes' trends. */
    Reply list(Request request) {
        return page(request, null, null);
    }

    /** As list, only the trends of class cid. */
    Reply classList(Request request) {
        return page(request, request.param("cid"), null);
    }

    /** As list, only the trends of user Uid. */
    Reply userList(Request request) {
        return page(request, null, request.param("Uid"));
    }

    /** GET key, Id: one trend with its comments. */
    Reply trend(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject trend = find(request.intParam("Id", 0));
        if (trend == null || !visible(user, trend.get("ClassId").getAsString())) {
            return Reply.fail("动态已删除");
        }
        JsonArray list = new JsonArray();
        list.add(out(trend));
        JsonObject result = new JsonObject();
        result.add("AddTrends", list);
        result.add("AddComment", commentsOf(list));
        return Reply.ok(result);
    }

    /**
     * POST Key, Content, Location, ClassId (comma list), Type; a video's Duration, VideoThumb and
     * PicFile1; images' PhotoNum and PicFile1..N. Result Id, ShareUrl, ShareTitle, Status.
     */
    Reply add(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        String classIds = request.param("ClassId");
        for (String id : classIds.split(",")) {
            if (!Store.classIds(user).contains(id.trim())) {
                return Reply.fail("请选择班级");
            }
        }
        int type = request.intParam("Type", 0);
        JsonObject trend = new JsonObject();
        trend.addProperty("TrendsId", ++nextTrendId);
        trend.addProperty("UserId", Integer.parseInt(userId(user)));
        trend.addProperty("Type", type);
        trend.addProperty("Content", request.param("Content"));
        trend.addProperty("Location", request.param("Location"));
        trend.addProperty("ClassId", classIds);
        trend.addProperty("AddTime", now());
        if (type == IMAGE) {
            JsonArray photos = new JsonArray();
            for (int i = 1; i <= request.intParam("PhotoNum", 0); i++) {
                File file = request.file("PicFile" + i);
                if (file == null) {
                    return Reply.fail("图片上传失败");
                }
                JsonObject photo = new JsonObject();
                photo.addProperty("PhotoId", ++nextPhotoId);
                photo.addProperty("BigImg", store.urlOf(file));
                photo.addProperty("SmallImg", store.urlOf(file));
                photo.addProperty("Width", 0);
                photo.addProperty("Height", 0);
                photos.add(photo);
            }
            trend.add("PhotoList", photos);
        } else if (type == VIDEO) {
            File video = request.file("PicFile1");
            if (video == null) {
                return Reply.fail("视频上传失败");
            }
            File thumb = request.file("VideoThumb");
            trend.addProperty("Video", store.urlOf(video));
            trend.addProperty("VideoThumbUrl", thumb == null ? "" : store.urlOf(thumb));
            trend.addProperty("Duration", request.param("Duration"));
        }
        trend.addProperty("Ver", ++version);
        trends.add(0, trend);
        JsonObject shown = out(trend);
        JsonObject result = new JsonObject();
        result.addProperty("Id", trend.get("TrendsId").getAsInt());
        result.add("ShareUrl", shown.get("ShareUrl"));
        result.add("ShareTitle", shown.get("ShareTitle"));
        result.add("Status", shown.get("Status"));
        return Reply.ok(result);
    }

    /** GET Key, TrendsId: deletes one's own trend and its comments. */
    Reply delete(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject trend = find(request.intParam("TrendsId", 0));
        if (trend == null || !userId(user).equals(trend.get("UserId").getAsString())) {
            return Reply.fail("动态不存在");
        }
        trends.remove(trend);
        comments.removeIf(c -> c.get("TrendsId").getAsInt() == trend.get("TrendsId").getAsInt());
        JsonObject gone = new JsonObject();
        gone.add("TrendsId", trend.get("TrendsId"));
        gone.add("ClassId", trend.get("ClassId"));
        gone.addProperty("Ver", ++version);
        deleted.add(gone);
        return Reply.ok(new JsonObject());
    }

    /**
     * POST Key, TrendsId, Type; a text's Content; a voice's Duration and VoiceFile; a reply's
     * CommentID and CommentUserID. A user praises a trend once. Result Id.
     */
    Reply comment(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject trend = find(request.intParam("TrendsId", 0));
        if (trend == null || !visible(user, trend.get("ClassId").getAsString())) {
            return Reply.fail("动态已删除");
        }
        int type = request.intParam("Type", 0);
        if (type == PRAISE) {
            for (JsonObject c : comments) {
                if (c.get("TrendsId").equals(trend.get("TrendsId")) && c.get("Type").getAsInt() == PRAISE
                        && c.get("UserId").getAsString().equals(userId(user))) {
                    return Reply.fail("已经赞过了");
                }
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("CommentId", ++nextCommentId);
        comment.add("TrendsId", trend.get("TrendsId"));
        comment.addProperty("UserId", Integer.parseInt(userId(user)));
        comment.addProperty("Type", type);
        comment.addProperty("Content", request.param("Content"));
        File voice = request.file("VoiceFile");
        comment.addProperty("Voice", voice == null ? "" : store.urlOf(voice));
        comment.addProperty("Duration", request.param("Duration"));
        comment.addProperty("ReplyUserId", request.intParam("CommentUserID", 0));
        comment.addProperty("AddTime", now());
        comment.addProperty("Ver", ++version);
        comments.add(comment);
        JsonObject result = new JsonObject();
        result.addProperty("Id", comment.get("CommentId").getAsInt());
        return Reply.ok(result);
    }

    /** GET Key, CommentId: deletes one's own comment or praise. */
    Reply deleteComment(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        for (JsonObject c : comments) {
            if (c.get("CommentId").getAsInt() == request.intParam("CommentId", 0)
                    && c.get("UserId").getAsString().equals(userId(user))) {
                comments.remove(c);
                JsonObject gone = new JsonObject();
                gone.add("CommentId", c.get("CommentId"));
                gone.add("ClassId", find(c.get("TrendsId").getAsInt()).get("ClassId"));
                gone.addProperty("Ver", ++version);
                deleted.add(gone);
                return Reply.ok(new JsonObject());
            }
        }
        return Reply.fail("评论不存在");
    }

    /** POST Key, file1: the user's new cover. Result CoverUrl. */
    Reply uploadCover(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        File file = request.file("file1");
        if (file == null) {
            return Reply.fail("图片上传失败");
        }
        covers.put(userId(user), store.urlOf(file));
        JsonObject result = new JsonObject();
        result.addProperty("CoverUrl", store.urlOf(file));
        return Reply.ok(result);
    }

    /** GET Key, Id (a trend photo's PhotoId): keeps the photo in the user's album "班级圈". */
    Reply savePicture(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        int photoId = request.intParam("Id", 0);
        for (JsonObject trend : trends) {
            if (trend.has("PhotoList") && visible(user, trend.get("ClassId").getAsString())) {
                for (JsonElement p : trend.getAsJsonArray("PhotoList")) {
                    JsonObject photo = p.getAsJsonObject();
                    if (photo.get("PhotoId").getAsInt() == photoId) {
                        JsonArray album = album(user);
                        for (JsonElement kept : album) {
                            if (kept.getAsJsonObject().get("PictureId").getAsInt() == photoId) {
                                return Reply.ok(new JsonObject());
                            }
                        }
                        album.add(picture(photo));
                        return Reply.ok(new JsonObject());
                    }
                }
            }
        }
        return Reply.fail("图片不存在");
    }

    /** The user's album of saved trend photos, made when the first one is saved. */
    private JsonArray album(JsonObject user) {
        JsonArray albums = me.albums(user);
        for (JsonElement e : albums) {
            if (ALBUM.equals(e.getAsJsonObject().get("ArrayName").getAsString())) {
                return e.getAsJsonObject().getAsJsonArray("List");
            }
        }
        JsonObject album = new JsonObject();
        album.addProperty("ArrayName", ALBUM);
        album.add("List", new JsonArray());
        albums.add(album);
        return album.getAsJsonArray("List");
    }

    /** A trend photo as an album picture. */
    private JsonObject picture(JsonObject photo) {
        JsonObject picture = new JsonObject();
        picture.add("PictureId", photo.get("PhotoId"));
        picture.add("SmallPictureUrl", photo.get("SmallImg"));
        picture.add("PictureUrl", photo.get("BigImg"));
        picture.addProperty("PictureTime", now());
        picture.add("Width", photo.get("Width"));
        picture.add("Height", photo.get("Height"));
        return picture;
    }

    /** The newest change the user may see (the School tab's class circle row LastId). */
    int lastId(JsonObject user) {
        int last = 0;
        for (JsonObject trend : trends) {
            if (visible(user, trend.get("ClassId").getAsString())) {
                last = Math.max(last, trend.get("Ver").getAsInt());
                for (JsonObject c : comments) {
                    if (c.get("TrendsId").equals(trend.get("TrendsId"))) {
                        last = Math.max(last, c.get("Ver").getAsInt());
                    }
                }
            }
        }
        for (JsonObject gone : deleted) {
            if (visible(user, gone.get("ClassId").getAsString())) {
                last = Math.max(last, gone.get("Ver").getAsInt());
            }
        }
        return last;
    }

    /** One page, newest first, of the trends under PageId, with the changes after LastId. */
    private Reply page(Request request, String classId, String uid) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        long pageId;
        try {
            pageId = Long.parseLong(request.param("PageId").trim());
        } catch (NumberFormatException e) {
            pageId = Long.MAX_VALUE;
        }
        int pageSize = Math.max(1, request.intParam("PageSize", 15));
        int lastId = request.intParam("LastId", -1);
        String me = userId(user);

        JsonArray list = new JsonArray();
        for (JsonObject trend : trends) {
            String classes = trend.get("ClassId").getAsString();
            if (list.size() < pageSize && trend.get("TrendsId").getAsInt() < pageId && visible(user, classes)
                    && (classId == null || Arrays.asList(classes.split(",")).contains(classId))
                    && (uid == null || uid.equals(trend.get("UserId").getAsString()))) {
                list.add(out(trend));
            }
        }

        JsonArray messages = new JsonArray();
        for (JsonObject c : comments) {
            JsonObject trend = find(c.get("TrendsId").getAsInt());
            boolean toMe = me.equals(trend.get("UserId").getAsString()) || me.equals(c.get("ReplyUserId").getAsString());
            if (c.get("Ver").getAsInt() > lastId && toMe && !me.equals(c.get("UserId").getAsString())) {
                JsonObject writer = userById(c.get("UserId").getAsString());
                JsonObject message = new JsonObject();
                message.add("Id", trend.get("TrendsId"));
                message.add("MessageType", trend.get("Type"));
                message.add("Type", c.get("Type"));
                message.add("Content", c.get("Content"));
                message.add("Voice", c.get("Voice"));
                message.add("Duration", c.get("Duration"));
                message.add("AddTime", c.get("AddTime"));
                message.addProperty("FirstImg", firstImage(trend));
                message.add("Desc", trend.get("Content"));
                message.addProperty("UserId", c.get("UserId").getAsString());
                message.addProperty("NickName", nickName(writer));
                message.addProperty("HeadImg", avatar(writer));
                messages.add(message);
            }
        }
        JsonArray delTrends = new JsonArray();
        JsonArray delComments = new JsonArray();
        for (JsonObject gone : deleted) {
            if (gone.get("Ver").getAsInt() > lastId && visible(user, gone.get("ClassId").getAsString())) {
                JsonObject id = new JsonObject();
                if (gone.has("TrendsId")) {
                    id.add("TrendsId", gone.get("TrendsId"));
                    delTrends.add(id);
                } else {
                    id.add("CommentId", gone.get("CommentId"));
                    delComments.add(id);
                }
            }
        }

        JsonObject result = new JsonObject();
        result.addProperty("LastId", lastId(user));
        result.addProperty("CoverUrl", covers.getOrDefault(me, defaultCover));
        result.add("NewMessage", messages);
        result.add("AddTrends", list);
        result.add("AddComment", commentsOf(list));
        result.add("DelTrends", delTrends);
        result.add("DelComment", delComments);
        return Reply.ok(result);
    }

    /** The comments of these trends, each with every key the parser reads. */
    private JsonArray commentsOf(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonObject c : comments) {
            for (JsonElement t : list) {
                if (t.getAsJsonObject().get("TrendsId").equals(c.get("TrendsId"))) {
                    JsonObject writer = userById(c.get("UserId").getAsString());
                    JsonObject replied = userById(c.has("ReplyUserId") ? c.get("ReplyUserId").getAsString() : "0");
                    JsonObject comment = new JsonObject();
                    comment.add("TrendsId", c.get("TrendsId"));
                    comment.add("CommentId", c.get("CommentId"));
                    comment.add("UserId", c.get("UserId"));
                    comment.addProperty("NickName", nickName(writer));
                    comment.addProperty("HeadImg", avatar(writer));
                    comment.addProperty("ReplyUserId", replied == null ? 0 : c.get("ReplyUserId").getAsInt());
                    comment.addProperty("ReplyNickName", nickName(replied));
                    comment.addProperty("ReplyHeadImg", avatar(replied));
                    comment.add("Type", c.get("Type"));
                    comment.addProperty("Content", ListApi.text(c, "Content"));
                    comment.addProperty("Voice", ListApi.text(c, "Voice"));
                    comment.addProperty("Duration", ListApi.text(c, "Duration"));
                    comment.add("AddTime", c.get("AddTime"));
                    out.add(comment);
                }
            }
        }
        return out;
    }

    /** A trend with every key the parser reads. */
    private JsonObject out(JsonObject trend) {
        JsonObject writer = userById(trend.get("UserId").getAsString());
        JsonObject t = new JsonObject();
        t.add("TrendsId", trend.get("TrendsId"));
        t.addProperty("Status", ListApi.text(trend, "Status"));
        t.addProperty("PageId", 0);
        t.add("UserId", trend.get("UserId"));
        t.addProperty("HeadImg", avatar(writer));
        t.addProperty("NickName", nickName(writer));
        t.add("Content", trend.get("Content"));
        t.add("AddTime", trend.get("AddTime"));
        t.addProperty("Location", ListApi.text(trend, "Location"));
        t.add("Type", trend.get("Type"));
        t.addProperty("ShareUrl", store.base + "/pages/trend-" + trend.get("TrendsId").getAsInt() + ".html");
        t.addProperty("ShareTitle", nickName(writer) + "的班级圈");
        t.add("ClassId", trend.get("ClassId"));
        t.add("PhotoList", trend.has("PhotoList") ? trend.get("PhotoList").deepCopy() : new JsonArray());
        t.addProperty("Video", ListApi.text(trend, "Video"));
        t.addProperty("VideoThumbUrl", ListApi.text(trend, "VideoThumbUrl"));
        t.addProperty("Duration", ListApi.text(trend, "Duration"));
        return t;
    }

    private JsonObject find(int trendId) {
        for (JsonObject trend : trends) {
            if (trend.get("TrendsId").getAsInt() == trendId) {
                return trend;
            }
        }
        return null;
    }

    private static boolean visible(JsonObject user, String classIds) {
        for (String id : classIds.split(",")) {
            if (Store.classIds(user).contains(id.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String firstImage(JsonObject trend) {
        if (trend.has("PhotoList") && trend.getAsJsonArray("PhotoList").size() > 0) {
            return trend.getAsJsonArray("PhotoList").get(0).getAsJsonObject().get("SmallImg").getAsString();
        }
        return ListApi.text(trend, "VideoThumbUrl");
    }

    private JsonObject userById(String id) {
        for (JsonElement e : store.users) {
            if (userId(e.getAsJsonObject()).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String userId(JsonObject user) {
        return user.getAsJsonObject("UserInfo").get("UserId").getAsString();
    }

    private static String nickName(JsonObject user) {
        return user == null ? "" : user.getAsJsonObject("UserInfo").get("NickName").getAsString();
    }

    private static String avatar(JsonObject user) {
        return user == null ? "" : user.getAsJsonObject("UserInfo").get("Avatar").getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
