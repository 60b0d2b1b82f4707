/*
 * One reception order as the list and detail requests return it: its amounts, state and flags,
 * plus a nested ServiceOrder with the route, product, car-use time, contact and state name that
 * EstimateOrderDetailActivity prints.
 */
package com.elrevex.enterprisehouse100.reception.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * An airport pick-up / drop-off (接送机) order.
 */
public class Reception extends BaseBean {
    public String no;
    public String state;
    public double amount;
    public double service_amount;
    public double invoice_amount;
    public String created_at;
    public boolean can_disable;
    public boolean isAddInvoiceOrder;
    public ServiceOrder service_order;

    public static class ServiceOrder extends BaseBean {
        public String start_address;
        public String end_address;
        public String product_name;
        public String car_use_time;
        public String contact_name;
        public String state_name;
    }
}
