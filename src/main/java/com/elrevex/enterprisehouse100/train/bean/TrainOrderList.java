package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;

import java.util.List;

/** A train order as the order list and the order info answer it. */
public class TrainOrderList extends BaseBean {
    public String no;
    public String state;
    public String state_name;
    public double amount;
    public double total_amount;
    public boolean can_disable;
    public ServiceOrder service_order;

    public static class ServiceOrder extends BaseBean {
        /** 0 a booking, 1 a rescheduled ticket, 2 a rob (grab) order. */
        public int order_type;
        public String departure_at;
        public String arrival_at;
        public String departure_city_name;
        public String arrival_city_name;
        public String from_station;
        public String to_station;
        public String train_no;
        public List<Tickets> tickets;
    }
}
