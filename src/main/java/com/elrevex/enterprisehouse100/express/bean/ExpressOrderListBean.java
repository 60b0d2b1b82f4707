/*
 * Holds one page of express orders. Each entry has a short ServiceOrder with the two names and
 * addresses.
 */
package com.elrevex.enterprisehouse100.express.bean;

import java.util.List;

/**
 * A page of express orders.
 */
public class ExpressOrderListBean {
    public String code;
    public List<DataBean> data;

    public static class DataBean {
        public String no;
        public String created_at;
        public String state;
        public String state_name;
        /**
         * Private with a getter only, so it is read through isCan_disable.
         */
        private boolean can_disable;
        public ServiceOrder service_order;

        public boolean isCan_disable() {
            return can_disable;
        }
    }

    /**
     * Only the four fields an order list needs.
     */
    public static class ServiceOrder {
        public String sender;
        public String sender_address;
        public String receiver;
        public String receiver_address;
    }
}
