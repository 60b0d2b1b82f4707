package com.elrevex.enterprisehouse100.express.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to creating an express order.
 */
public class ExpressOrderBean {
    public String code;
    @SerializedName("msg")
    public String message;
    public DataBean data;

    public static class DataBean {
        public String no;
    }
}
