/*
 * Shows each segment of a placed order as a row with a leg label, airline and flight number, then
 * departure and arrival time with city. The caller chooses which leg's segments to pass, and
 * isBack only switches the 去程/返程 label.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;

import java.util.ArrayList;

/** The segments of one leg of a placed order; isBack marks the return leg. */
public class FlightOrderSegmentAdapter extends BaseListAdapter<FlightOrderSegmentBean> {
    private final boolean isBack;

    public FlightOrderSegmentAdapter(Context context, ArrayList<FlightOrderSegmentBean> segments, boolean isBack) {
        super(context, segments);
        this.isBack = isBack;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_flight_segment;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        FlightOrderSegmentBean segment = lists.get(position);
        holder.<TextView>getView(R.id.flight_segment_flight).setText((isBack ? "返程 " : "去程 ") + segment.airline_name + " " + segment.flight_no);
        // Every "T" is replaced by a space, so "yyyy-MM-ddTHH:mm" reads "yyyy-MM-dd HH:mm".
        holder.<TextView>getView(R.id.flight_segment_org).setText(segment.org_time.replace("T", " ") + "  " + segment.org_city_name);
        holder.<TextView>getView(R.id.flight_segment_dst).setText(segment.dst_time.replace("T", " ") + "  " + segment.dst_city_name);
    }
}
