/*
 * Holds the notification payload: the unread flag and count, the per-category unread counts as
 * Message items, and each notification as an AllDetailBean, which AllDetailItem wraps for the list
 * rows.
 */
package com.elrevex.enterprisehouse100.message.bean;

import java.util.List;

public class NotificationBean {

    public static class DataBean {
        public boolean has_unread_notification;
        public int unread_notification_count;
        public List<Message> category_info;
        public List<AllDetailBean> all_detail;

        public boolean isHas_unread_notification() {
            return has_unread_notification;
        }

        /**
         * One notification.
         */
        public static class AllDetailBean {
            public int notification_id;
            public String category;
            public String title;
            public String content;
            public String created_at;
            /**
             * This field is mutable: MessageContentAdapter sets it to true when the row is tapped.
             */
            public boolean is_read;
        }
    }
}
