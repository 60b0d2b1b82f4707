/*
 * POST call that sends params as a form, or the upJson text.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

public class PostRequest<T> extends Request<T> {
    public PostRequest(String url) {
        super("POST", url);
    }
}
