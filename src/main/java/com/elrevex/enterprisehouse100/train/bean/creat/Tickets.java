package com.elrevex.enterprisehouse100.train.bean.creat;

import com.elrevex.enterprisehouse100.http.BaseBean;

/** One passenger's ticket of a train order. */
public class Tickets extends BaseBean {
    public Passenger passenger;
    public String seat_no;
    public String seat_category_name;
    public double price;
    public String state;
    public String state_name;

    public static class Passenger extends BaseBean {
        public String name;
        /** 2 is a child. */
        public int passenger_type;
        /** "1" is the identity card. */
        public String id_type;
        public String id_no;
    }
}
