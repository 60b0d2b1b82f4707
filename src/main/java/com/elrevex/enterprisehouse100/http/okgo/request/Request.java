/*
 * Gathers the method, URL, params, tag and optional JSON of one call. Each setter returns this, so
 * the calls chain and execute comes last. execute builds the OkHttp request and enqueues it on the
 * shared client, with the JsonCallback receiving the result.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * One call: GET sends params in the query, POST/PUT/DELETE as a form, or the JSON given to upJson
 * (params then go in the query). T only names the response type; the callback parses the answer.
 */
public class Request<T> {
    /**
     * One client serves every request, so all calls share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String method;
    private final String url;
    /**
     * Insertion order is kept in the query and form, and a key put twice keeps its last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private String json;

    Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * For example, params("page", 3) stores "3".
     */
    public Request<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public Request<T> params(Map<String, String> values) {
        params.putAll(values);
        return this;
    }

    public Request<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(JsonCallback<?> callback) {
        okhttp3.Request request;
        try {
            request = build();
        } catch (IllegalArgumentException e) {
            // A URL that HttpUrl rejects, or any other IllegalArgumentException from build, ends
            // in onError with code -1 and no dialog.
            callback.onFailure(null, new java.io.IOException(e.getMessage(), e));
            return;
        }
        // The dialog opens before enqueueing, so deliver can dismiss it.
        callback.showLoading();
        CLIENT.newCall(request).enqueue(callback);
    }

    private okhttp3.Request build() {
        boolean inQuery = "GET".equals(method);
        HttpUrl.Builder address = HttpUrl.get(url).newBuilder();
        RequestBody body = null;
        if (json != null) {
            body = RequestBody.create(json, JSON);
        } else if (!inQuery) {
            FormBody.Builder form = new FormBody.Builder();
            // Params with a null value are left out of the form.
            for (Map.Entry<String, String> p : params.entrySet()) if (p.getValue() != null) form.add(p.getKey(), p.getValue());
            body = form.build();
        }
        // With a JSON body the params move to the query: a POST with {a=1} plus upJson sends ?a=1
        // in the URL and the JSON as the body.
        if (inQuery || json != null) {
            for (Map.Entry<String, String> p : params.entrySet()) address.addQueryParameter(p.getKey(), p.getValue());
        }
        return new okhttp3.Request.Builder().url(address.build()).method(method, body).tag(tag).build();
    }
}
