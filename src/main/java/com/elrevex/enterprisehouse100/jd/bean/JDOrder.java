package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * A purchase order as the order list and the order detail give it.
 */
public class JDOrder extends BaseBean {
    public String no;
    public String state;
    public String state_name;
    public String created_at;
    public double amount;
    public boolean can_disable;
    public ServiceOrder service_order;

    public static class ServiceOrder extends BaseBean {
        public String contacts;
        public List<CartProduct> order_products;
    }
}
