/*
 * DELETE call whose params go in a form body unless upJson is used.
 */
package com.elrevex.enterprisehouse100.http.okgo.request;

public class DeleteRequest<T> extends Request<T> {
    public DeleteRequest(String url) {
        super("DELETE", url);
    }
}
