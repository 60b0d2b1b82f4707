/*
 * Holds a parsed approval-defaults response: a code, plus data listing interim car type options,
 * default approvers and default copy users. Both user types expose their is_end or is_default flag
 * only through a getter.
 */
package com.elrevex.enterprisehouse100.approval.bean;

import java.util.List;

public class ApprovalDefaultBean {
    public String code;
    public DataBean data;

    public static class DataBean {
        public List<ImterimCarTypesBean> imterim_car_types;
        public List<ApproveUsersBean> approve_users;
        public List<CcUsersBean> cc_users;

        public static class ImterimCarTypesBean {
            private String label;
            public int value;
            /**
             * transient marks checked as local selection state rather than data. Java
             * serialization and Gson's default both skip it, so a parsed option starts unchecked
             * and changes only through setChecked.
             */
            private transient boolean checked;

            public String getLabel() { return label; }
            public boolean isChecked() { return checked; }
            public void setChecked(boolean checked) { this.checked = checked; }
        }

        public static class ApproveUsersBean {
            public int user_id;
            public String user_name;
            public String user_avatar_url;
            public String user_phone;
            public String user_type;
            private boolean is_end;

            public boolean isIs_end() { return is_end; }
        }

        public static class CcUsersBean {
            public int user_id;
            public String user_name;
            public String user_avatar_url;
            public String user_phone;
            private boolean is_default;

            public boolean isIs_default() { return is_default; }
        }
    }
}
