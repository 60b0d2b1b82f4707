/*
 * Shows the flight segments of an existing international order, split into an outbound leg and,
 * for round trips, a return leg. initData takes the order from the "OrderData" extra and sorts its
 * segment list into goSegments and backSegments. bindData then builds the route headers from those
 * lists, the durations from the service order's totals, and one FlightOrderSegmentAdapter per leg.
 * The back button only closes the screen.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightOrderSegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;

public class FlightDoubleInfoDetailActivity extends BaseActivity {

    private ImageView backButton;
    private FlightOrderBean orderBean;
    /**
     * Both lists start empty and are filled only by initData, so a missing order or segment list
     * leaves them empty rather than null.
     */
    private ArrayList<FlightOrderSegmentBean> goSegments = new ArrayList<>();
    private ArrayList<FlightOrderSegmentBean> backSegments = new ArrayList<>();
    private TextView goCityDetailView;
    private TextView goFlyTimeView;
    private MyListView goDetailList;
    private TextView backCityDetailView;
    private TextView backFlyTimeView;
    private MyListView backDetailList;
    private FlightOrderSegmentAdapter goAdapter;
    private FlightOrderSegmentAdapter backAdapter;
    private CardView backLayout;
    private boolean isSingle;
    private Bundle extras;
    private ImageView goIcon;
    private ImageView backIcon;
    private TextView text1;
    private TextView text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_double_info_detail);
        initData();
        initView();
        bindData();
    }

    private void initData() {
        extras = getIntent().getExtras();
        orderBean = (FlightOrderBean) extras.get("OrderData");
        // Defaults to false, so an omitted flag shows the return card.
        isSingle = extras.getBoolean("isSingle", false);
        // Segments with voyage number "1" belong to the outbound leg, the rest to the return leg
        if (null != orderBean && null != orderBean.service_order && null != orderBean.service_order.international_flight_segments && orderBean.service_order.international_flight_segments.size() > 0) {
            // e.g. voyage_no values "1", "1", "2" put two segments on the outbound leg and one on
            // the return leg; a null voyage_no also lands in the return list.
            for (int i = 0; i < orderBean.service_order.international_flight_segments.size(); i++) {
                if ("1".equals(orderBean.service_order.international_flight_segments.get(i).voyage_no)) {
                    goSegments.add(orderBean.service_order.international_flight_segments.get(i));
                } else {
                    backSegments.add(orderBean.service_order.international_flight_segments.get(i));
                }
            }
        }
    }


    private void initView() {

        backButton = (ImageView) findViewById(R.id.back);
        goCityDetailView = (TextView) findViewById(R.id.go_city_detail);
        goFlyTimeView = (TextView) findViewById(R.id.go_fly_time);
        goDetailList = (MyListView) findViewById(R.id.flight_double_go_detail_list);
        backCityDetailView = (TextView) findViewById(R.id.back_city_detail);
        backFlyTimeView = (TextView) findViewById(R.id.back_fly_time);
        backDetailList = (MyListView) findViewById(R.id.flight_double_back_detail_list);
        backLayout = (CardView) findViewById(R.id.back_layout);
        goIcon = (ImageView) findViewById(R.id.go_icon);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        text1 = (TextView) findViewById(R.id.text_1);
        text2 = (TextView) findViewById(R.id.text_2);

        backButton.setOnClickListener(this);
    }

    private void bindData() {
        if (isSingle) {
            goIcon.setImageResource(R.mipmap.icon_flight_single);
            backLayout.setVisibility(View.GONE);
        } else {
            goIcon.setImageResource(R.mipmap.icon_flight_go);
            backLayout.setVisibility(View.VISIBLE);
            // The return duration comes from dst_all_time and the outbound one from org_all_time
            // below; both read orderBean.service_order without a null check, so the order must
            // carry it.
            backFlyTimeView.setText(FlightDateFormatter.formatDuration(orderBean.service_order.dst_all_time));
            backAdapter = new FlightOrderSegmentAdapter(this, backSegments, true);
            backDetailList.setAdapter(backAdapter);
        }

        if (null != goSegments && goSegments.size() > 0) {
            // The header spans the whole leg by taking the first segment's origin and the last
            // one's destination: segments A-B and B-C give "A-C".
            goCityDetailView.setText(goSegments.get(0).org_city_name + "-" + goSegments.get(goSegments.size() - 1).dst_city_name);
        }

        if (!isSingle && null != backSegments && backSegments.size() > 0) {
            backCityDetailView.setText(backSegments.get(0).org_city_name + "-" + backSegments.get(backSegments.size() - 1).dst_city_name);
        }

        // Bound for both trip types after the return leg, using the outbound segment list, which
        // may be empty.
        goFlyTimeView.setText(FlightDateFormatter.formatDuration(orderBean.service_order.org_all_time));
        goAdapter = new FlightOrderSegmentAdapter(this, goSegments, false);
        goDetailList.setAdapter(goAdapter);

        // Either leg with two or more segments shows the hints, and the return list is counted
        // even on a one-way order.
        if (goSegments.size() > 1 || backSegments.size() > 1 ) {
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
        } else {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
