/*
 * Trip details of a car order, such as route, passenger, driver, car, level, timing and complaint
 * state. Static helpers turn provider and level codes into display text.
 */
package com.elrevex.enterprisehouse100.car.bean.order;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ServiceOrder extends BaseBean {
    public String state;
    public String source;
    public String call_together_no;
    public double flat;
    public double flng;
    public String from;
    public String to;
    public String passenger_name;
    public String passenger_phone;
    public int order_type;
    public String departure_time;
    public int level;
    public boolean insured;
    public String insured_name;
    public String driver_name;
    public String driver_avatar;
    public String driver_card;
    public String driver_car_color;
    public String driver_car_type;
    public String driver_phone;
    public int order_and_strive_time_diff;
    public String complaint_state;
    public String common_level;
    public String begin_charge_time;
    public boolean day_first;

    public static String getSourceName(String source) {
        // A linear lookup by provider code. An unknown or null source gives an empty name, and
        // "taxi" and "dida" share one label.
        String[][] names = {{"didi", "滴滴"}, {"caocao", "曹操"}, {"yidao", "易到"}, {"shenzhou", "神州"},
                {"shouqi", "首汽"}, {"taxi", "出租车"}, {"dida", "出租车"}};
        for (String[] name : names) {
            if (name[0].equals(source)) {
                return name[1];
            }
        }
        return "";
    }

    public static Object getCarType(int level) {
        // The level codes are the ones PriceRule sets up. Any other value, including the taxi
        // levels -1 and -2, gives an empty string.
        switch (level) {
            case 600:
                return "经济型";
            case 900:
                return "优享型";
            case 100:
                return "舒适型";
            case 400:
                return "商务型";
            case 200:
                return "豪华型";
            default:
                return "";
        }
    }

    /**
     * The seconds part of a wait given in seconds.
     */
    public static String getRandom(int seconds) {
        // For example, 125 seconds gives "5": the minutes are dropped and no leading zero is
        // added.
        return String.valueOf(seconds % 60);
    }
}
