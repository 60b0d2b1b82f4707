package com.elrevex.enterprisehouse100.express.bean;

/**
 * The range check of a sender/receiver pair: filter_result "2" means both ends are served.
 */
public class ExpressFilterBean {

    public static class DataBean {
        public String filter_result;
        public String remark;
        public String origincode;
        public String destcode;
    }
}
