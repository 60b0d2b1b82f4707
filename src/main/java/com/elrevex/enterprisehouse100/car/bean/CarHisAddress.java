/*
 * One past trip as CarHisAddressDao stores it. It holds a start and an end, each with name,
 * display name, city, city id and coordinates, plus save_time. Each field matches a table column
 * of the same name.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class CarHisAddress extends BaseBean {
    public String start_address_name;
    public String start_address_displayname;
    public String start_city;
    public int start_city_id;
    public double start_lat;
    public double start_lng;
    public String end_address_name;
    public String end_address_displayname;
    public String end_city;
    public int end_city_id;
    public double end_lat;
    public double end_lng;
    public long save_time;
}
