/*
 * Holds an international flight order in public fields. ServiceOrder carries the route, state,
 * times, passengers and flown segments. FlightInfoActivity reads the number, state, cities,
 * passengers and amount from it and passes the whole order on as an Intent extra.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/** An international flight order; service_order.order_type "2" is a return trip. */
public class FlightOrderBean extends BaseBean {
    public String no;
    public String created_at;
    public String amount;
    public boolean can_disable;
    public ServiceOrder service_order;

    public static class ServiceOrder implements Serializable {
        public String state;
        public String dept_city;
        public String arr_city;
        public String order_type;
        public String org_all_time;
        public String dst_all_time;
        public ArrayList<Passenger> international_flight_passengers;
        /**
         * Holds the segments of both legs together, and each segment's voyage_no tells outbound
         * from return.
         */
        public ArrayList<FlightOrderSegmentBean> international_flight_segments;
    }

    public static class Passenger implements Serializable {
        public String first_name;
        public String lasts_name;
    }
}
