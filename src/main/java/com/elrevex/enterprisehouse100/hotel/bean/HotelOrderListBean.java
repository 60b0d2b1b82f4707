/*
 * Shape of a hotel order list answer: a code, then one DataBean per order. Each order has its
 * amounts as doubles and its state both as a key and a display name. It also holds a service order
 * with the stay dates, hotel name and room count. Gson fills every field from the JSON key spelled
 * exactly like it, so renaming a field changes which key it reads.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * A page of hotel orders.
 */
public class HotelOrderListBean extends BaseBean {
    public String code;
    public List<DataBean> data;

    public static class DataBean extends BaseBean {
        public String no;
        public ServiceOrderBean service_order;
        public double service_amount;
        public String pay_type_name;
        public String state;
        public String state_name;
        public double amount;
        public boolean can_disable;
        public double invoice_amount;
        public String created_at;
        /**
         * With Gson's default naming this field reads the key isAddInvoiceOrder, and unlike the
         * fields above it has no getter.
         */
        public boolean isAddInvoiceOrder;

        public String getNo() {
            return no;
        }

        public ServiceOrderBean getService_order() {
            return service_order;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getState() {
            return state;
        }

        public String getState_name() {
            return state_name;
        }

        public double getAmount() {
            return amount;
        }

        public boolean isCan_disable() {
            return can_disable;
        }

        public static class ServiceOrderBean extends BaseBean {
            public String arrival_date;
            public String departure_date;
            public String hotel_name;
            public int room_nums;

            public String getArrival_date() {
                return arrival_date;
            }

            public String getDeparture_date() {
                return departure_date;
            }

            public String getHotel_name() {
                return hotel_name;
            }

            public int getRoom_nums() {
                return room_nums;
            }
        }
    }
}
