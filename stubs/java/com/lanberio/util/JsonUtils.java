// Stand-in for the live-class SDK (com.lanberio, not served): Gson parsing.
package com.lanberio.util;

import com.google.gson.Gson;

public class JsonUtils {
    public static <T> T GsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
