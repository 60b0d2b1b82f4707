/*
 * Holds a response code and a list of entries, each carrying one reason string.
 */
package com.elrevex.enterprisehouse100.approval.bean;

import java.util.List;

public class BeyondLimitsBean {
    public String code;
    public List<DataBean> data;

    public static class DataBean {
        public String reason;
    }
}
