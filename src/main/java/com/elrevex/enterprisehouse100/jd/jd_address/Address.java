package com.elrevex.enterprisehouse100.jd.jd_address;

import java.io.Serializable;

/**
 * An address as the edit screen fills it; expressId is the number of the express address it edits.
 */
public class Address implements Serializable {
    public String expressId;
    public String province_name;
    public String city_name;
    public String county_name;
    public String address;
    public String company;
    public String name;
    public String cell;
    public String fully_address;
    public boolean is_default;
}
