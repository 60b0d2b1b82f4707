/*
 * GET call whose params always go in the query string.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

public class GetRequest<T> extends Request<T> {
    public GetRequest(String url) {
        super("GET", url);
    }
}
