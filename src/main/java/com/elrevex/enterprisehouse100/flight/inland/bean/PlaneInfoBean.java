/*
 * Holds one domestic flight order in plain public fields. The order's own number, time, state,
 * amount and can_disable flag sit at the top level, and the nested ServiceOrder holds the trip and
 * its passengers. ServiceOrder and Passenger are Serializable, so they can travel as Intent
 * extras.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/** A domestic flight order as FLIGHT_ORDER_LIST and PLANE_ORDER_INFO give it. */
public class PlaneInfoBean extends BaseBean {
    public String no;
    public String created_at;
    public String state;
    public String amount;
    public boolean can_disable;
    public ServiceOrder service_order;

    public static class ServiceOrder implements Serializable {
        public String order_type;
        public String dept_city;
        public String arr_city;
        public String dept_date;
        public String arr_date;
        public String ticket_source;
        /**
         * This state belongs to the service order and is separate from the order-level state
         * above.
         */
        public String state;
        public List<Passenger> flight_order_passengers;
    }

    public static class Passenger implements Serializable {
        public String name;
    }
}
