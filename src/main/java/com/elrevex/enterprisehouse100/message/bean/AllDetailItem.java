package com.elrevex.enterprisehouse100.message.bean;

/**
 * A notification as a row of the message lists.
 */
public class AllDetailItem {
    public final NotificationBean.DataBean.AllDetailBean detail;

    public AllDetailItem(NotificationBean.DataBean.AllDetailBean detail) {
        this.detail = detail;
    }
}
