/*
 * Shows the read-only segment details of an international itinerary: the outbound leg and, for
 * round trips, the return leg. initData pulls the search result, verify bean, both cities and the
 * isSingle flag from the launching intent. bindData then needs those fields and the views found in
 * initView, so onCreate keeps that order. flightDetails index 0 is treated as the outbound leg and
 * index 1 as the return leg, each rendered by its own FlightSegmentAdapter, and the back button
 * only closes the screen.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightSegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.view.MyListView;

public class FlightAirDetailActivity extends BaseActivity {

    private TextView goDetailText;
    private TextView goFlyTimeView;
    private ImageView backButton;
    private FlightServiceResultBean serviceResult;
    private FlightServiceVerifyBean verifyBean;
    private MyListView goDetailList;
    private TextView backCityDetailView;
    private TextView backFlyTimeView;
    private MyListView backDetailList;
    private FlightSegmentAdapter goAdapter;
    private FlightSegmentAdapter backAdapter;
    private City fromCity;
    private City togoCity;
    private Bundle extras;
    private boolean isSingle;
    private CardView goLayout;
    private CardView backLayout;
    private ImageView singleIcon;
    private ImageView iconBack;
    private TextView text1;
    private TextView text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        setContentView(R.layout.activity_flight_air_detail);
        initData();
        initView();
        bindData();
    }

    private void initData() {
        extras = getIntent().getExtras();
        serviceResult = (FlightServiceResultBean) extras.get("ServiceResult");
        verifyBean = (FlightServiceVerifyBean) extras.get("Verify");
        fromCity = (City) extras.get("fromCity");
        togoCity = (City) extras.get("togoCity");
        // Defaults to false, so a caller that omits the flag gets the round-trip layout.
        isSingle = extras.getBoolean("isSingle", false);
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back);
        goDetailText = (TextView) findViewById(R.id.go_city_detail);
        goFlyTimeView = (TextView) findViewById(R.id.go_fly_time);
        goDetailList = (MyListView) findViewById(R.id.flight_double_go_detail_list);
        backCityDetailView = (TextView) findViewById(R.id.back_city_detail);
        backFlyTimeView = (TextView) findViewById(R.id.back_fly_time);
        backDetailList = (MyListView) findViewById(R.id.flight_double_back_detail_list);
        goLayout = (CardView) findViewById(R.id.go_layout);
        backLayout = (CardView) findViewById(R.id.back_layout);
        singleIcon = (ImageView) findViewById(R.id.single_icon);
        iconBack = (ImageView) findViewById(R.id.icon_back);
        text1 = (TextView) findViewById(R.id.text_1);
        text2 = (TextView) findViewById(R.id.text_2);
        backButton.setOnClickListener(this);

    }

    private void bindData() {
        // A one-way trip hides the return card and both leg icons, while a round trip shows them
        // and uses the outbound icon.
        if (isSingle) {
            backLayout.setVisibility(View.GONE);
            singleIcon.setVisibility(View.GONE);
            iconBack.setVisibility(View.GONE);
            singleIcon.setImageResource(R.mipmap.icon_flight_single);
        } else {
            singleIcon.setVisibility(View.VISIBLE);
            iconBack.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            singleIcon.setImageResource(R.mipmap.icon_flight_go);
        }

        // Stays empty when the destination city or its short name is missing, so the headers then
        // end or start with "-". Only the part before the first "/" is kept, and splitting a name
        // without "/" returns the whole name.
        String arrivalCityName = "";
        if(null != togoCity && StringUtils.isNotEmpty(togoCity.short_name)){
            arrivalCityName = togoCity.short_name.split("/")[0];
        }
        // The departure city has no null guard and uses the same first-part rule, e.g. a short
        // name "A/B" gives "A"; the return header reverses the two names.
        goDetailText.setText((fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name) + "-" + arrivalCityName);
        backCityDetailView.setText(arrivalCityName + "-" + (fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name));

        // The outbound duration and segments are bound only when at least one leg exists; the
        // adapter flag is false for this leg and true for the return leg below.
        if (null != serviceResult.flightDetails && serviceResult.flightDetails.size() > 0) {
            goFlyTimeView.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(0).durationHourMinute));
            goAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails.get(0).segments, false);
            goDetailList.setAdapter(goAdapter);
        }

        // The return leg needs both a round trip and a second flightDetails entry, so a round trip
        // with only one entry leaves the return card unfilled.
        if (!isSingle && null != serviceResult.flightDetails && serviceResult.flightDetails.size() > 1) {
            backFlyTimeView.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(1).durationHourMinute));
            backAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails.get(1).segments, true);
            backDetailList.setAdapter(backAdapter);
        }

        // Transfer hints are shown only when a leg has more than one segment
        if (serviceResult.flightDetails.get(0).segments.size() > 1 ||
                (serviceResult.flightDetails.size() > 1 && serviceResult.flightDetails.get(1).segments.size() > 1)) {
            // Reached e.g. when the outbound leg has 2 segments and the return leg 1; the
            // second-leg test looks only at the list size, not at isSingle.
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
        // Passes the click to the GrowingIO agent before handling it; only the back button has a
        // case.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }



}
