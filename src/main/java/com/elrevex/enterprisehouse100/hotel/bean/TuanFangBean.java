/*
 * Shape of a group-room order list answer, where toString renders each order as one display line.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * A page of group-room orders.
 */
public class TuanFangBean extends BaseBean {
    public String code;
    public List<DataBean> data;

    public static class DataBean extends BaseBean {
        public String no;
        public String hotel_name;
        public String arrival_date;
        public String departure_date;
        public int room_nums;
        public double amount;
        public String state_name;

        @Override
        public String toString() {
            // For hotel_name H, room_nums 2, amount 450.0 and state_name S this gives "H <arrival>
            // 至 <departure> 2间 ￥450.0 S", with the double keeping its ".0".
            return hotel_name + " " + arrival_date + " 至 " + departure_date + " " + room_nums + "间 ￥" + amount + " " + state_name;
        }
    }
}
