package com.elrevex.enterprisehouse100.flight.city.bean;

import java.io.Serializable;

/** A city of the international search; short_name reads "中文名/English". */
public class City implements Serializable {
    public String short_name;

    public City(String shortName) {
        this.short_name = shortName;
    }
}
