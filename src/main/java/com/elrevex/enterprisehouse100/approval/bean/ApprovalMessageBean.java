/*
 * Holds three integer counts, cc_to_my, my_approve and my_submit, under a response code.
 */
package com.elrevex.enterprisehouse100.approval.bean;

public class ApprovalMessageBean {
    public String code;
    public DataBean data;

    public static class DataBean {
        public int cc_to_my;
        public int my_approve;
        public int my_submit;
    }
}
