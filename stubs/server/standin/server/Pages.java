// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The web pages the app loads in its WebView: the login page (its button calls the page bridge
 * android.startLogin(user, password)), register, reset password, the user agreement and privacy
 * pages, the homework assign page, and /pages/NAME.html, the pages the seed data links to (news,
 * notices, homework, functions...), titled after the seed row that links to them.
 */
final class Pages {
    private static final String[] TITLE_KEYS = {"Title", "Name", "Levelinfo", "Content"};

    private final Store store;
    /** page URL → title of the seed row that links to it */
    private final Map<String, String> titles = new HashMap<>();

    Pages(Store store) {
        this.store = store;
        collectTitles(store.app, null);
        collectTitles(store.home, null);
        collectTitles(store.study, null);
        collectTitles(store.lists, null);
    }

    Reply login(Request request) {
        return Reply.html(200, "登录",
                "<form onsubmit=\"login(); return false;\">\n"
                + "<p><input id=\"user\" name=\"user\" placeholder=\"用户名\"></p>\n"
                + "<p><input id=\"pwd\" name=\"pwd\" type=\"password\" placeholder=\"密码\"></p>\n"
                + "<p><button id=\"login\" type=\"submit\">登录</button></p>\n"
                + "</form>\n"
                + "<script>function login() {\n"
                + "  android.startLogin(document.getElementById('user').value, document.getElementById('pwd').value);\n"
                + "}</script>");
    }

    Reply register(Request request) {
        return Reply.html(200, "注册", "<p>请联系学校老师开通账号。</p>");
    }

    Reply resetPassword(Request request) {
        return Reply.html(200, "找回密码", "<p>请联系学校老师重置密码。</p>");
    }

    Reply protocol(Request request) {
        return Reply.html(200, "用户协议", "<p>" + escape(store.app.get("AppName").getAsString())
                + " 用户协议：本服务仅供学习使用。</p>");
    }

    Reply privacy(Request request) {
        return Reply.html(200, "隐私政策", "<p>" + escape(store.app.get("AppName").getAsString())
                + " 隐私政策：我们只保存学习所需的信息。</p>");
    }

    /** GET key, itemid, type: the page where a teacher assigns a study item as homework. */
    Reply assignWork(Request request) {
        if (store.userOf(request) == null) {
            return Reply.html(200, "布置作业", "<p>" + Store.KEY_INVALID + "</p>");
        }
        return Reply.html(200, "布置作业", "<p>内容编号 " + escape(request.param("itemid"))
                + "，类型 " + escape(request.param("type")) + "</p>");
    }

    /** A /pages/NAME.html page. */
    Reply page(String path) {
        String title = titles.get(store.base + path);
        if (title == null) {
            return Reply.html(404, "404", "<p>页面不存在: " + escape(path) + "</p>");
        }
        return Reply.html(200, title, "<p>" + escape(title) + "</p>");
    }

    private void collectTitles(JsonElement element, String title) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                collectTitles(e, title);
            }
        } else if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (String key : TITLE_KEYS) {
                if (o.has(key) && o.get(key).isJsonPrimitive() && !o.get(key).getAsString().isEmpty()) {
                    title = o.get(key).getAsString();
                    break;
                }
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                collectTitles(e.getValue(), title);
            }
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith(store.base + "/pages/")) {
            titles.put(element.getAsString(), title == null ? store.app.get("AppName").getAsString() : title);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
