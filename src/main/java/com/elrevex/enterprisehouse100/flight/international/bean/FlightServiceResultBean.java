/*
 * A result nests legs, each leg nests segments, and each segment holds two Points: org is where it
 * departs and dst is where it arrives, each with a time, a name and a city. Every nested class is
 * Serializable too, as Java serialization needs each field's type to be, so the whole result can
 * be serialized as one object.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** One priced search result: flightDetails[0] is the outbound leg, [1] the return leg. */
public class FlightServiceResultBean implements Serializable {
    public String flightId;
    public String cabinClass;
    public String ry_price;
    public ArrayList<FlightDetail> flightDetails;

    public static class FlightDetail implements Serializable {
        public String durationHourMinute;
        public boolean isShare;
        public ArrayList<Segment> segments;
    }

    public static class Segment implements Serializable {
        public String airline;
        public String airlineName;
        public String flightNumber;
        public String orgTerminal;
        public String dstTerminal;
        public Point org;
        public Point dst;
    }

    public static class Point implements Serializable {
        public String time;
        public String name;
        public String cityName;
    }
}
