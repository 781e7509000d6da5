// Part of the backend stand-in (stubs/server): shared picture books.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shared (dubbed) picture books: /api/UploadPictureBook.ashx keeps an uploaded book and
 * /api/ShowPictureBook.ashx is the page its BookURL names. Seed file data/books.json: the first
 * id given to a shared book and the books shared so far.
 */
final class BookApi {
    private final Store store;
    /** books.json: NextBookId and Shared (BookId → book, as GetDrawBook answers a book). */
    private final JsonObject books;

    BookApi(Store store) {
        this.store = store;
        try {
            File file = new File(store.dataDir, "books.json");
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            books = JsonParser.parseString(text.replace("{base}", store.base)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * POST multipart: key, BookDesc (JSON {Name, Content: [{Text, Photo, Time, TestText}]}), file
     * BookAudioFile, and either BookId (a book the server has: its pictures are used) or PicNum
     * with files PicFile1..PicFileN (one picture per page). Result: BookId and BookURL of the new
     * shared book.
     */
    Reply upload(Request request) {
        if (store.userOf(request) == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        File audio = request.file("BookAudioFile");
        if (audio == null || audio.length() == 0) {
            return Reply.fail("绘本音频为空，无法分享");
        }
        JsonArray pages;
        String name;
        try {
            JsonObject desc = JsonParser.parseString(request.param("BookDesc")).getAsJsonObject();
            pages = desc.getAsJsonArray("Content");
            name = desc.has("Name") ? desc.get("Name").getAsString() : "";
        } catch (RuntimeException e) {
            return Reply.fail("绘本内容无效");
        }
        if (pages == null || pages.size() == 0) {
            return Reply.fail("绘本内容无效");
        }

        String[] photos = new String[pages.size()];
        String bookId = request.param("BookId");
        if (!bookId.isEmpty()) {
            JsonObject source = book(bookId);
            if (source == null) {
                return Reply.fail("绘本不存在");
            }
            JsonArray sourcePages = source.getAsJsonArray("Content");
            if (sourcePages.size() != pages.size()) {
                return Reply.fail("绘本页数不符");
            }
            for (int i = 0; i < photos.length; i++) {
                photos[i] = sourcePages.get(i).getAsJsonObject().get("Photo").getAsString();
            }
        } else {
            if (request.intParam("PicNum", 0) != pages.size()) {
                return Reply.fail("绘本图片数量不符");
            }
            for (int i = 0; i < photos.length; i++) {
                File picture = request.file("PicFile" + (i + 1));
                if (picture == null || picture.length() == 0) {
                    return Reply.fail("缺少第" + (i + 1) + "页图片");
                }
                photos[i] = store.urlOf(picture);
            }
        }

        int id = books.get("NextBookId").getAsInt();
        books.addProperty("NextBookId", id + 1);
        String url = store.base + "/api/ShowPictureBook.ashx?id=" + id;
        JsonArray content = new JsonArray();
        for (int i = 0; i < photos.length; i++) {
            JsonObject page = pages.get(i).getAsJsonObject();
            JsonObject shared = new JsonObject();
            shared.addProperty("Text", text(page, "Text"));
            shared.addProperty("Photo", photos[i]);
            shared.addProperty("Time", page.has("Time") ? page.get("Time").getAsFloat() : 0f);
            shared.addProperty("TestText", text(page, "TestText"));
            content.add(shared);
        }
        JsonObject book = new JsonObject();
        book.addProperty("Ver", "1");
        book.addProperty("Name", name);
        book.addProperty("ShareUrl", url);
        book.addProperty("AudioUrl", store.urlOf(audio));
        book.addProperty("ImgUrl", photos[0]);
        book.addProperty("VideoUrl", "");
        book.add("Content", content);
        books.getAsJsonObject("Shared").add(String.valueOf(id), book);

        JsonObject result = new JsonObject();
        result.addProperty("BookId", id);
        result.addProperty("BookURL", url);
        return Reply.ok(result);
    }

    /** GET id: the page of a shared book, its pictures, texts and audio. */
    Reply show(Request request) {
        JsonElement found = books.getAsJsonObject("Shared").get(request.param("id"));
        if (found == null) {
            return Reply.html(404, "404", "<p>绘本不存在</p>");
        }
        JsonObject book = found.getAsJsonObject();
        StringBuilder body = new StringBuilder("<audio controls src=\"")
                .append(Pages.escape(book.get("AudioUrl").getAsString())).append("\"></audio>\n");
        for (JsonElement e : book.getAsJsonArray("Content")) {
            JsonObject page = e.getAsJsonObject();
            body.append("<p><img src=\"").append(Pages.escape(page.get("Photo").getAsString()))
                    .append("\" width=\"240\"><br>").append(Pages.escape(page.get("Text").getAsString())).append("</p>\n");
        }
        return Reply.html(200, book.get("Name").getAsString(), body.toString());
    }

    /** A seed book (by its study item id) or a shared one, or null. */
    JsonObject book(String id) {
        JsonElement seed = store.study.getAsJsonObject("Books").get(id);
        JsonElement shared = books.getAsJsonObject("Shared").get(id);
        return seed != null ? seed.getAsJsonObject() : shared != null ? shared.getAsJsonObject() : null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
