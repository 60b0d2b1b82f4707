/*
 * Models one approval's detail response: a code, a message, and data covering the requester, the
 * status, which actions are allowed, the line items with their booking detail, the process
 * history, the copy users and the approvers. Only DetailBean and the types nested in it are
 * Serializable.
 */
package com.elrevex.enterprisehouse100.approval.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApprovalDetailBean {
    public String code;
    /**
     * message is filled from either a "message" or a "msg" key, so both response shapes land in
     * one field. If both keys appear, Gson keeps the one it reads last.
     */
    @SerializedName(value = "message", alternate = "msg")
    public String message;
    public DataBean data;

    public static class DataBean {
        public int id;
        public String no;
        /**
         * user_id is a String here, while ApprovalPerson.user_id and the DetailBean ids are ints,
         * so comparing across them needs a conversion.
         */
        public String user_id;
        public String user_name;
        public String user_phone;
        public String user_avatar_url;
        public String status;
        public String status_i18n;
        public String sourceable_type;
        public String category;
        public String category_i18n;
        public String description;
        /**
         * The four can_ flags are private and have getters only, so they are read-only from
         * outside. An absent flag reads false.
         */
        private boolean can_reject;
        private boolean can_approve;
        private boolean can_reminder;
        private boolean can_withdraw;
        public List<ItemsBean> items;
        public List<ProcessesBean> processes;
        public List<CopyUserBean> cc_users;
        public List<ApproveUsersBean> approve_users;

        public boolean isCan_reject() { return can_reject; }
        public boolean isCan_approve() { return can_approve; }
        public boolean isCan_reminder() { return can_reminder; }
        public boolean isCan_withdraw() { return can_withdraw; }

        public static class ItemsBean {
            public String id;
            public String itemable_type;
            public String itemable_id;
            public String itemable_type_i18n;
            public String status;
            public String status_i18n;
            public String expect_amount;
            public List<String> transfinite_cause;
            public List<String> transfinite_description;
            public DetailBean detail;

            /**
             * Being Serializable lets one item's detail go into an Intent extra on its own. Its
             * city, type and extras classes are Serializable too, because writing a
             * non-serializable member would throw NotSerializableException.
             */
            public static class DetailBean implements Serializable {
                private int id;
                private int user_id;
                private String user_name;
                private String user_phone;
                private int use_count;
                private int total_count;
                private String begin_at;
                private String end_at;
                private List<CityBean> cities;
                private List<TypesBean> types;
                private ExtrasBean extras;

                public int getId() { return id; }
                public int getUser_id() { return user_id; }
                public String getUser_name() { return user_name; }
                public String getUser_phone() { return user_phone; }
                public int getUse_count() { return use_count; }
                public int getTotal_count() { return total_count; }
                public String getBegin_at() { return begin_at; }
                public String getEnd_at() { return end_at; }
                public List<CityBean> getCities() { return cities; }
                public List<TypesBean> getTypes() { return types; }
                public ExtrasBean getExtras() { return extras; }

                public static class CityBean implements Serializable {
                    private int id;
                    private String name;

                    public int getId() { return id; }
                    public String getName() { return name; }
                }

                /**
                 * TypesBean inherits id and name from CityBean and adds no fields, so a type entry
                 * is read exactly like a city entry.
                 */
                public static class TypesBean extends CityBean {
                }

                public static class ExtrasBean implements Serializable {
                    public String order_type;
                }
            }
        }

        /**
         * Each ProcessesBean is one process record: user fields, the localized action, two times
         * kept as strings, and content. It has getters only.
         */
        public static class ProcessesBean {
            private String user_name;
            private String user_phone;
            private String user_avatar_url;
            private String action_i18n;
            private String operate_at;
            private String received_at;
            private String content;

            public String getUser_name() { return user_name; }
            public String getUser_phone() { return user_phone; }
            public String getUser_avatar_url() { return user_avatar_url; }
            public String getAction_i18n() { return action_i18n; }
            public String getOperate_at() { return operate_at; }
            public String getReceived_at() { return received_at; }
            public String getContent() { return content; }
        }

        /**
         * user_id is a String here, but ApprovalDefaultBean.CcUsersBean uses an int under the same
         * key name, so the two do not map onto each other without conversion.
         */
        public static class CopyUserBean {
            private String user_id;
            private String user_name;
            private String user_phone;
            private String user_avatar_url;
            private boolean is_default;

            public String getUser_id() { return user_id; }
            public String getUser_name() { return user_name; }
            public String getUser_phone() { return user_phone; }
            public String getUser_avatar_url() { return user_avatar_url; }
            public boolean isIs_default() { return is_default; }
        }

        /**
         * Unlike ApprovalDefaultBean's ApproveUsersBean, this one carries a step and keeps user_id
         * as a String.
         */
        public static class ApproveUsersBean {
            public int step;
            public String user_id;
            public String user_name;
            public String user_avatar_url;
            public String user_phone;
            public String user_type;
            private boolean is_end;

            public boolean isIs_end() { return is_end; }
        }
    }
}
