// Stand-in for okhttputils (com.zhy:okhttputils, not served): the shared part of the request builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    protected Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T params(Map<String, String> params) {
        // Merges the given entries into the map already held; okhttputils instead replaces its
        // params with the map it is given.
        this.params.putAll(params);
        return (T) this;
    }

    protected abstract Request buildRequest(RequestCall call);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request request(RequestCall call) {
        return buildRequest(call);
    }
}
