package com.elrevex.enterprisehouse100.http.okgo;

import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PutRequest;

/**
 * Entry point of the HTTP layer. The requests are raw so that callers may name the response type
 * on the call, on the callback, or on both.
 */
@SuppressWarnings("rawtypes")
public class HttpRequests {
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }
}
