/*
 * Models the approval list response: a code and a list of entries. Each entry has a title, avatar,
 * received and finish times, a status, flags for the actions allowed on it, and its line items.
 * Every field sits behind a getter with no setter, so parsed entries are read-only to callers.
 * ApprovalListBusinessItemAdapter renders the ItemsBean rows.
 */
package com.elrevex.enterprisehouse100.approval.bean;

import java.util.List;

public class ApprovalListBean {
    public String code;
    public List<DataBean> data;

    public static class DataBean {
        private int id;
        private String title;
        private String user_avatar_url;
        private String received_at;
        private String finish_at;
        private String status;
        private String status_i18n;
        private boolean can_reminder;
        private boolean can_approve;
        /**
         * can_submit_approve is a separate flag from can_approve, and each reads false when
         * absent.
         */
        private boolean can_submit_approve;
        private boolean can_reject;
        private List<ItemsBean> items;

        public int getId() { return id; }
        public String getTitle() { return title; }
        public String getUser_avatar_url() { return user_avatar_url; }
        public String getReceived_at() { return received_at; }
        public String getFinish_at() { return finish_at; }
        public String getStatus() { return status; }
        public String getStatus_i18n() { return status_i18n; }
        public boolean isCan_reminder() { return can_reminder; }
        public boolean isCan_approve() { return can_approve; }
        public boolean isCan_submit_approve() { return can_submit_approve; }
        public boolean isCan_reject() { return can_reject; }
        public List<ItemsBean> getItems() { return items; }

        public static class ItemsBean {
            private String itemable_type;
            private String itemable_type_i18n;
            /**
             * expect_amount is a String that may be null; the item adapter shows null as empty
             * text.
             */
            private String expect_amount;

            public String getItemable_type() { return itemable_type; }
            public String getItemable_type_i18n() { return itemable_type_i18n; }
            public String getExpect_amount() { return expect_amount; }
        }
    }
}
