/*
 * Server result listing unfinished orders, each with number, state and source, alongside an
 * instead_call integer.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class UnCompleteOrderResult extends BaseBean {
    public int instead_call;
    public List<Order> orders;

    public static class Order extends BaseBean {
        public String no;
        public String state;
        public String source;
    }
}
