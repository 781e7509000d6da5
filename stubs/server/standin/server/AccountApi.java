// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Login: /api/login_7_0.ashx.
 */
final class AccountApi {
    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    /**
     * POST UserName, Hash = md5(UserName + password) (and NewHash = the plain password when sent).
     * Replies with the session key, the app's title, logo and invite, the user and its classes.
     */
    Reply login(Request request) {
        String userName = request.param("UserName");
        JsonObject user = store.user(userName);
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        String password = user.get("Password").getAsString();
        boolean right = md5(userName + password).equalsIgnoreCase(request.param("Hash"))
                || (!request.param("NewHash").isEmpty() && request.param("NewHash").equals(password));
        if (!right) {
            return Reply.fail("用户名或密码错误");
        }

        JsonObject result = new JsonObject();
        result.addProperty("Key", store.sessionKey(user));
        result.add("AppName", store.app.get("AppName"));
        result.add("LogoUrl", store.app.get("LogoUrl"));
        result.add("InviteInfo", store.app.get("InviteInfo"));
        result.add("InviteUrl", store.app.get("InviteUrl"));
        result.add("DrawBookFlag", user.get("DrawBookFlag"));
        JsonObject userInfo = user.getAsJsonObject("UserInfo").deepCopy();
        userInfo.addProperty("UserName", userName);
        result.add("UserInfo", userInfo);
        result.add("ClassInfo", user.getAsJsonArray("ClassInfo").deepCopy());
        return Reply.ok(result);
    }

    /** As the app's MD5.encrypt: each char cut to one byte, 32 lower-case hex digits. */
    static String md5(String text) {
        char[] chars = text.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
