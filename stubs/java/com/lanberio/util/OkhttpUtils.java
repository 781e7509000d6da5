// Stand-in for the live-class SDK (com.lanberio, not served): its HTTP calls, run with okhttp3 through the app's client (which honours app.server).
package com.lanberio.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtils {
    private static final OkhttpUtils INSTANCE = new OkhttpUtils();
    private static final Object TAG = new Object();

    public static OkhttpUtils getInstance() {
        return INSTANCE;
    }

    private OkHttpClient client() {
        return com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient();
    }

    /** The body as a String, on okhttp's thread. */
    public void get(String url, ResultCallback callback) {
        enqueue(new Request.Builder().url(url).tag(TAG).build(), callback);
    }

    public void post(String url, RequestBody body, ResultCallback callback) {
        enqueue(new Request.Builder().url(url).post(body).tag(TAG).build(), callback);
    }

    /** Runs on the calling thread; the Response itself goes to onSuccess. */
    @SuppressWarnings("unchecked")
    public void getSyn(String url, ResultCallback<Object> callback) {
        try {
            Response response = client().newCall(new Request.Builder().url(url).tag(TAG).build()).execute();
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else {
                callback.onFail(new IOException("HTTP " + response.code()));
            }
        } catch (IOException e) {
            callback.onFail(e);
        }
    }

    public void closeAllRequest() {
        for (Call call : client().dispatcher().queuedCalls()) {
            if (call.request().tag() == TAG) {
                call.cancel();
            }
        }
        for (Call call : client().dispatcher().runningCalls()) {
            if (call.request().tag() == TAG) {
                call.cancel();
            }
        }
    }

    public void closeDownLoadTask() {
        closeAllRequest();
    }

    @SuppressWarnings("unchecked")
    private void enqueue(Request request, final ResultCallback callback) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    callback.onFail(new IOException("HTTP " + response.code()));
                    return;
                }
                callback.onSuccess(response.body().string());
            }
        });
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFail(Exception e);
    }
}
