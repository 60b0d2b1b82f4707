package com.elrevex.enterprisehouse100.flight.international.bean;

import java.io.Serializable;

/** One flown segment of a placed international order; voyage_no "1" is outbound, "2" return. */
public class FlightOrderSegmentBean implements Serializable {
    public String voyage_no;
    public String segment_no;
    public String flight_no;
    public String airline_name;
    public String org_city_name;
    public String dst_city_name;
    public String org_time;
    public String dst_time;
}
