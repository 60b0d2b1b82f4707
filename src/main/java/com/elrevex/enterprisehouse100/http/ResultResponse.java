package com.elrevex.enterprisehouse100.http;

/**
 * The server's envelope: code "0" on success, else msg says what went wrong.
 */
public class ResultResponse<T> extends BaseBean {
    public String code;
    public String msg;
    public T data;

    public String getMessage() {
        return msg;
    }
}
