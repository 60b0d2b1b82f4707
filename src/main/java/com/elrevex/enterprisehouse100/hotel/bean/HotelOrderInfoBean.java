/*
 * Shape of one hotel order answer, filled by Gson through the field names. It holds a code, then
 * the order number and its service order. The service order carries the room count and one item
 * per planned date, with that date's price kept as a string.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * One hotel order with its nightly prices.
 */
public class HotelOrderInfoBean extends BaseBean {
    public String code;
    public DataBean data;

    public static class DataBean extends BaseBean {
        public String no;
        public ServiceOrderBean service_order;

        public static class ServiceOrderBean extends BaseBean {
            public List<OrderItemsBean> order_items;
            public int room_nums;

            public static class OrderItemsBean extends BaseBean {
                public String plan_date;
                public String price;

                public String getPlan_date() {
                    return plan_date;
                }

                public String getPrice() {
                    return price;
                }
            }
        }
    }
}
