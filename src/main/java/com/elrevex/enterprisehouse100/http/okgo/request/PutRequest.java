/*
 * PUT call that sends params as a form, or the upJson text.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

public class PutRequest<T> extends Request<T> {
    public PutRequest(String url) {
        super("PUT", url);
    }
}
