/*
 * Holds one collected address and converts it to the CarAddress used for a trip's start or end.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * A collected address: address_type 0 ordinary, 1 company, 2 home.
 */
public class CarCollect extends BaseBean {
    public int id;
    public int address_type;
    public String name;
    public String address;
    public String city_name;
    public int city_id;
    public double lat;
    public double lng;

    /**
     * Copies the six shared fields one by one. id and address_type are dropped, so the result no
     * longer records which collected entry it came from.
     */
    public static CarAddress toPreAddress(CarCollect collect) {
        CarAddress carAddress = new CarAddress();
        carAddress.name = collect.name;
        carAddress.address = collect.address;
        carAddress.city_name = collect.city_name;
        carAddress.city_id = collect.city_id;
        carAddress.lat = collect.lat;
        carAddress.lng = collect.lng;
        return carAddress;
    }
}
