// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * Part of the backend stand-in: the uploads of the app's web pages (WebFragment's bridge).
 * /api/uploadMediaData.ashx keeps the pictures or the video a page had picked (the fields the media
 * homework sends), /api/UploadAudio.ashx a page's recording, /api/ufile/BUCKET/KEY a file put in a
 * cloud storage bucket. Each upload is kept, served at
 * /uploads/NAME and listed in the answer; without a valid Key or without a file nothing is kept.
 */
final class WebApi {
    private final Store store;

    WebApi(Store store) {
        this.store = store;
    }

    /**
     * POST Key, params (the page's media data), ImageNum + ImageFile1.., or VideoNum + VideoFile1..
     * with VideoDuration1.. and VideoThum1... Result {"Params","ImageList":[{"Url"}],
     * "VideoList":[{"Url","ThumbUrl","Duration"}]}.
     */
    Reply uploadMediaData(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonArray images = new JsonArray();
        for (int i = 1; i <= request.intParam("ImageNum", 0); i++) {
            File image = request.file("ImageFile" + i);
            if (image != null) {
                JsonObject item = new JsonObject();
                item.addProperty("Url", store.urlOf(image));
                images.add(item);
            }
        }
        JsonArray videos = new JsonArray();
        for (int i = 1; i <= request.intParam("VideoNum", 0); i++) {
            File video = request.file("VideoFile" + i);
            if (video != null) {
                File thumb = request.file("VideoThum" + i);
                JsonObject item = new JsonObject();
                item.addProperty("Url", store.urlOf(video));
                item.addProperty("ThumbUrl", thumb == null ? "" : store.urlOf(thumb));
                item.addProperty("Duration", request.intParam("VideoDuration" + i, 0));
                videos.add(item);
            }
        }
        if (images.size() == 0 && videos.size() == 0) {
            return Reply.fail("没有上传的文件");
        }
        JsonObject result = new JsonObject();
        result.addProperty("UserName", user.get("UserName").getAsString());
        result.addProperty("Params", request.param("params"));
        result.add("ImageList", images);
        result.add("VideoList", videos);
        return Reply.ok(result.deepCopy());
    }

    /** POST Key, File, Duration. Result {"Url","Duration"}. */
    Reply uploadAudio(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        File file = request.file("File");
        if (file == null) {
            return Reply.fail("没有上传的录音");
        }
        JsonObject result = new JsonObject();
        result.addProperty("UserName", user.get("UserName").getAsString());
        result.addProperty("Url", store.urlOf(file));
        result.addProperty("Duration", request.intParam("Duration", 0));
        return Reply.ok(result.deepCopy());
    }

    /** POST File to ufile/BUCKET/KEY. Result {"Bucket","Key","Url"}. */
    Reply cloudFile(Request request) {
        String[] path = request.path.split("/", 3);
        File file = request.file("File");
        if (path.length < 3 || path[1].isEmpty() || path[2].isEmpty() || file == null) {
            return Reply.fail("没有存储空间、key 或文件");
        }
        JsonObject result = new JsonObject();
        result.addProperty("Bucket", path[1]);
        result.addProperty("Key", path[2]);
        result.addProperty("Url", store.urlOf(file));
        return Reply.ok(result);
    }
}
