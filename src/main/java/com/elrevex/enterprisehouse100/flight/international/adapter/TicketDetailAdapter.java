/*
 * Narrows FlightSegmentAdapter to the outbound leg of one result, always labelled 去程.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;

import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;

/** The outbound segments of the result being ordered. */
public class TicketDetailAdapter extends FlightSegmentAdapter {

    public TicketDetailAdapter(Context context, FlightServiceResultBean result) {
        // Index 0 is the outbound leg, and false selects the outbound label.
        super(context, result.flightDetails.get(0).segments, false);
    }
}
