// Stand-in for the live-class SDK (com.lanberio, not served): the form that asks for a room's auth info by code.
package com.lanberio.analysis;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AuthInfoUtils {
    public static RequestBody getCodeFormBody(String uid, String code) {
        return new FormBody.Builder().add("uid", uid).add("code", code).build();
    }
}
