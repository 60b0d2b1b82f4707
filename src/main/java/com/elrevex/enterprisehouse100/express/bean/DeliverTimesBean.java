package com.elrevex.enterprisehouse100.express.bean;

/**
 * An express type offered between two addresses, with its price for one parcel.
 */
public class DeliverTimesBean {

    public static class DataBean {
        public String business_type;
        public String business_type_desc;
        public String price;
    }
}
