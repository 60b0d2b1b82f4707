/*
 * Draws one search result per row from a single leg: index 1 of flightDetails when isBack is set,
 * otherwise index 0. A row shows the clock times, airports with terminals, duration, stop count,
 * airline, flight number, cabin and price. Taps go back to the hosting activity:
 * FlightDoubleServiceActivity gets requestVerify, and any other host is cast to
 * FlightServiceActivity and gets onResultClick.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDateFormatter;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;

import java.util.ArrayList;
import java.util.List;

/** A search result row: the outbound leg, or with isBack the return leg, and its price. */
public class FlightServiceAdapter extends BaseListAdapter<FlightServiceResultBean> {
    private final boolean isBack;

    public FlightServiceAdapter(Context context, ArrayList<FlightServiceResultBean> results, boolean isBack) {
        super(context, results);
        this.isBack = isBack;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_flight_service;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        FlightServiceResultBean result = lists.get(position);
        FlightServiceResultBean.FlightDetail detail = result.flightDetails.get(isBack ? 1 : 0);
        List<FlightServiceResultBean.Segment> segments = detail.segments;
        FlightServiceResultBean.Segment first = segments.get(0), last = segments.get(segments.size() - 1);
        // Only the clock after the space is shown, so "yyyy-MM-dd 08:15" reads "08:15". The
        // arrival comes from the last segment.
        holder.<TextView>getView(R.id.flight_service_time).setText(first.org.time.split(" ")[1] + " - " + last.dst.time.split(" ")[1]);
        holder.<TextView>getView(R.id.flight_service_airport).setText(first.org.name + first.orgTerminal + " - " + last.dst.name + last.dstTerminal
                + "  " + FlightDateFormatter.formatDuration(detail.durationHourMinute) + "  " + (segments.size() == 1 ? "直飞" : "转" + (segments.size() - 1) + "次"));
        holder.<TextView>getView(R.id.flight_service_airline).setText(first.airlineName + " " + first.flightNumber + "  " + FlightDateFormatter.getCabinName(result.cabinClass));
        // The price shown is ry_price, the same field that sortList orders by.
        holder.<TextView>getView(R.id.flight_service_price).setText("￥" + result.ry_price);
    }

    @Override
    protected void bindClickListeners(BaseViewHolder2 holder, int position) {
        // The result is captured at bind time, so each listener answers for the row it was bound
        // to.
        FlightServiceResultBean result = lists.get(position);
        ((View) holder.getView(R.id.flight_service_time).getParent()).setOnClickListener(v -> {
            if (context instanceof FlightDoubleServiceActivity) {
                ((FlightDoubleServiceActivity) context).requestVerify(result);
            } else {
                ((FlightServiceActivity) context).onResultClick(result);
            }
        });
    }
}
