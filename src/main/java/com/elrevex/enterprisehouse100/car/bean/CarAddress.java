package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * An address a car trip starts or ends at.
 */
public class CarAddress extends BaseBean {
    public String name;
    public String address;
    public String city_name;
    public int city_id;
    public double lat;
    public double lng;
}
