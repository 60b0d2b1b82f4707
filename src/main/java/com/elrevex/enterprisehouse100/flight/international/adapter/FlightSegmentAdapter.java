/*
 * Shows each segment of one search-result leg with a leg label, airline and flight number, then
 * departure and arrival time with airport and terminal. TicketDetailAdapter reuses it for the
 * outbound leg.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean.Segment;

import java.util.List;

/** The segments of one leg of a search result; isBack marks the return leg. */
public class FlightSegmentAdapter extends BaseListAdapter<Segment> {
    private final boolean isBack;

    public FlightSegmentAdapter(Context context, List<Segment> segments, boolean isBack) {
        super(context, segments);
        this.isBack = isBack;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_flight_segment;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        Segment segment = lists.get(position);
        // One label serves the whole list, set by isBack.
        holder.<TextView>getView(R.id.flight_segment_flight).setText((isBack ? "返程 " : "去程 ") + segment.airlineName + " " + segment.flightNumber);
        // The terminal follows the airport name with no separator, so airport "X" with terminal
        // "T2" reads "XT2".
        holder.<TextView>getView(R.id.flight_segment_org).setText(segment.org.time + "  " + segment.org.name + segment.orgTerminal);
        holder.<TextView>getView(R.id.flight_segment_dst).setText(segment.dst.time + "  " + segment.dst.name + segment.dstTerminal);
    }
}
