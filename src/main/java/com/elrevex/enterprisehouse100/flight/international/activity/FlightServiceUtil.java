/*
 * Static helpers that look at search results through one leg, chosen by its index into
 * flightDetails. getFilterBean gathers the distinct cabins, airlines and airports on offer.
 * sortList returns a sorted copy and filterList a new list of matches, so neither changes the
 * input. Clock times are compared as text, which relies on the "yyyy-MM-dd HH:mm" form.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.text.TextUtils;

import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean.Segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Sorting and filtering of search results by one leg (flightDetails[leg]). */
public class FlightServiceUtil {

    /** What the results of their last leg offer to filter by. */
    public static FlightServiceBean getFilterBean(ArrayList<FlightServiceResultBean> results) {
        FlightServiceBean bean = new FlightServiceBean();
        for (FlightServiceResultBean result : results) {
            // Uses the last leg, so a two-leg fare is described by its second leg and a one-leg
            // fare by its only leg.
            List<Segment> segments = result.flightDetails.get(result.flightDetails.size() - 1).segments;
            addOnce(bean.cabins, result.cabinClass);
            // The airline and departure airport come from the first segment and the arrival
            // airport from the last. Transfer airports add nothing.
            addOnce(bean.airlines, segments.get(0).airlineName);
            addOnce(bean.departAirports, segments.get(0).org.name);
            addOnce(bean.arriveAirports, segments.get(segments.size() - 1).dst.name);
        }
        return bean;
    }

    private static void addOnce(List<String> list, String value) {
        // Null or empty values and repeats are skipped, so each list keeps its first-seen order.
        if (!TextUtils.isEmpty(value) && !list.contains(value)) {
            list.add(value);
        }
    }

    /**
     * Sort 0 puts direct flights first, 1 the cheapest, 2 the earliest departure; descending
     * turns the order round.
     */
    public static List<FlightServiceResultBean> sortList(List<FlightServiceResultBean> results, int index, boolean descending, int leg) {
        // Sorting works on a copy, so the caller's list keeps its order.
        List<FlightServiceResultBean> sorted = new ArrayList<>(results);
        Comparator<FlightServiceResultBean> order;
        if (index == 0) {
            // Fewer segments come first, so a direct leg (1 segment) sorts before one stop (2
            // segments).
            order = Comparator.comparingInt(r -> r.flightDetails.get(leg).segments.size());
        } else if (index == 1) {
            // Prices are parsed as numbers, so "980" sorts before "1200", unlike a text sort. A
            // non-numeric price throws NumberFormatException.
            order = Comparator.comparingDouble(r -> Double.parseDouble(r.ry_price));
        } else {
            // Departure times compare as strings, which follows time order for same-format
            // "yyyy-MM-dd HH:mm" text.
            order = Comparator.comparing(r -> r.flightDetails.get(leg).segments.get(0).org.time);
        }
        // Collections.sort is stable, so ties keep their incoming order in either direction.
        Collections.sort(sorted, descending ? order.reversed() : order);
        return sorted;
    }

    /** Keeps the results whose leg matches every condition given; an empty condition matches all. */
    public static List<FlightServiceResultBean> filterList(List<FlightServiceResultBean> results, boolean directOnly,
                                                           String departTime, String arriveTime, String cabin, String airline,
                                                           String departAirport, String arriveAirport, int leg) {
        List<FlightServiceResultBean> kept = new ArrayList<>();
        for (FlightServiceResultBean result : results) {
            List<Segment> segments = result.flightDetails.get(leg).segments;
            // Times and airports are checked on the first segment's departure and the last
            // segment's arrival.
            Segment first = segments.get(0), last = segments.get(segments.size() - 1);
            if ((!directOnly || segments.size() == 1)
                    && inRange(first.org.time, departTime) && inRange(last.dst.time, arriveTime)
                    && matches(result.cabinClass, cabin) && matches(first.airlineName, airline)
                    && matches(first.org.name, departAirport) && matches(last.dst.name, arriveAirport)) {
                kept.add(result);
            }
        }
        return kept;
    }

    private static boolean matches(String value, String wanted) {
        // A set condition never matches a null value, because equals on null is false.
        return TextUtils.isEmpty(wanted) || wanted.equals(value);
    }

    /** range "06:00-12:00" holds the clock time of "yyyy-MM-dd 06:00" but not of "... 12:00". */
    private static boolean inRange(String time, String range) {
        if (TextUtils.isEmpty(range)) {
            return true;
        }
        // The clock is the text after the first space, so "yyyy-MM-dd 06:30" gives "06:30".
        String clock = time.split(" ")[1];
        String[] bounds = range.split("-");
        // The start is inclusive and the end exclusive, compared as text. "06:30" is in
        // "06:00-12:00" because "06:00" <= "06:30" < "12:00".
        return clock.compareTo(bounds[0]) >= 0 && clock.compareTo(bounds[1]) < 0;
    }
}
