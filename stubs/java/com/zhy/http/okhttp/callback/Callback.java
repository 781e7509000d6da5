// Stand-in for okhttputils (com.zhy:okhttputils, not served): what a call reports, on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request) {
    }

    public void inProgress(float progress) {
    }

    public void inProgress(float progress, long total) {
        inProgress(progress);
    }

    /** Runs on the network thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
