// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data, kept in memory: the seed files (each "{base}" in them becomes the server's
 * own address), the login sessions and the uploaded files.
 */
final class Store {
    static final String KEY_INVALID = "登录已失效，请重新登录";

    final String base;
    final File dataDir;
    final File uploadDir;

    /** app.json: app title, logo, invite, advertisement and newest version. */
    final JsonObject app;
    /** users.json: each user with its password, UserInfo and ClassInfo. */
    final JsonArray users;
    /** home.json: home page cards. */
    final JsonObject home;
    /** study.json: the study items and the list flags per user type. */
    final JsonObject study;
    /** lists.json: the school (Jx) and me (Me) rows. */
    final JsonObject lists;

    /** session key → user */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private int uploadCount;

    Store(String base, File dataDir, File uploadDir) throws IOException {
        this.base = base;
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
        app = load("app.json").getAsJsonObject();
        users = load("users.json").getAsJsonArray();
        home = load("home.json").getAsJsonObject();
        study = load("study.json").getAsJsonObject();
        lists = load("lists.json").getAsJsonObject();
    }

    JsonElement load(String name) throws IOException {
        File file = new File(dataDir, name);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base));
    }

    /** The user with this user name, or null. */
    JsonObject user(String userName) {
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("UserName").getAsString().equals(userName)) {
                return user;
            }
        }
        return null;
    }

    /** The user's session key, made at its first login and kept until the server stops. */
    String sessionKey(JsonObject user) {
        for (Map.Entry<String, JsonObject> e : sessions.entrySet()) {
            if (e.getValue() == user) {
                return e.getKey();
            }
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user);
        return key;
    }

    /** The logged-in user whose key the request sends ("Key" or "key"), or null. */
    JsonObject userOf(Request request) {
        return sessions.get(request.param("Key"));
    }

    static int userType(JsonObject user) {
        return user.getAsJsonObject("UserInfo").get("UserType").getAsInt();
    }

    /** The ids of the user's classes. */
    static List<String> classIds(JsonObject user) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("ClassInfo")) {
            ids.add(e.getAsJsonObject().get("Id").getAsString());
        }
        return ids;
    }

    /** Keeps an uploaded file; it is then served at urlOf(file). */
    File saveUpload(String fileName, byte[] data) throws IOException {
        String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        File file;
        synchronized (this) {
            file = new File(uploadDir, (++uploadCount) + "_" + safe);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    /** The URL at which an uploaded file is served. */
    String urlOf(File upload) {
        return base + "/uploads/" + upload.getName();
    }
}
