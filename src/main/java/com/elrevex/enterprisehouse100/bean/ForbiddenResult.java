package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * The company's rule per service: hidden drops it from the home screen, disabled greys it out.
 */
public class ForbiddenResult extends BaseBean {
    public Rule TaxiOrder;
    public Rule CarOrder;
    public Rule TrainOrder;
    public Rule FlightOrder;
    public Rule InternationalFlightOrder;
    public Rule BusOrder;
    public Rule HotelOrder;
    public Rule JdOrder;

    public static class Rule extends BaseBean {
        public boolean hidden;
        public boolean disabled;
    }
}
