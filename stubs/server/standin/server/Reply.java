// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * An HTTP reply: the JSON envelope the app's parsers read, an HTML page or a file.
 */
final class Reply {
    int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** {"ResultCode":1,"ErrorInfo":"","Result":result} */
    static Reply ok(JsonElement result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ResultCode", 1);
        envelope.addProperty("ErrorInfo", "");
        envelope.add("Result", result);
        return json(envelope);
    }

    /** {"ResultCode":0,"ErrorInfo":info} */
    static Reply fail(String info) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ResultCode", 0);
        envelope.addProperty("ErrorInfo", info);
        return json(envelope);
    }

    private static Reply json(JsonObject envelope) {
        return new Reply(200, "application/json; charset=utf-8",
                envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + Pages.escape(title) + "</title></head>\n<body>\n<h3>" + Pages.escape(title) + "</h3>\n"
                + body + "\n</body></html>\n";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Content type by file extension. */
    static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }
}
