/*
 * Describes one express order's detail as the server returns it. DataBean holds the order's own
 * fields and nests a ServiceOrder with the sender, receiver, cargo and price data. Both extend
 * BaseBean.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * One express order with what was posted for it.
 */
public class ExpressOrderDetailBean {

    public static class DataBean extends BaseBean {
        public String no;
        public String state_name;
        public String created_at;
        public String memo;
        /**
         * Holds the posted shipment; readers such as the order screen access it without a null
         * check.
         */
        public ServiceOrder service_order;
    }

    public static class ServiceOrder extends BaseBean {
        public String sender;
        public String sender_mobile;
        public String sender_company_name;
        public String sender_province;
        public String sender_city;
        public String sender_county;
        public String sender_address;
        /**
         * Carried in the reply but not used by the detail screen.
         */
        public String origin_code;
        public String receiver;
        public String receiver_mobile;
        public String receiver_company_name;
        public String receiver_province;
        public String receiver_city;
        public String receiver_county;
        public String receiver_address;
        public String dest_code;
        public String cargo_name;
        /**
         * An int, so a missing key reads as 0.
         */
        public int parcel_quantity;
        public String express_type;
        public String express_type_name;
        /**
         * Kept as strings and shown as given, with no number formatting.
         */
        public String declared_value;
        public String estimate_price;
    }
}
