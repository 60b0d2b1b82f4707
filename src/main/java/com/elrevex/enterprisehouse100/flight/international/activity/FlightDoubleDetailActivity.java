/*
 * Presents a round-trip international option before booking: route headers, durations and segment
 * lists for both legs, the cabin name, the price and remaining seats. On confirm it sends the user
 * to FlightDoubleOrderActivity. initData copies the search result, verify bean, cities and
 * optional approval data from the intent, initView finds the views and registers the click
 * listeners, and bindData fills the views, so onCreate calls them in that order. flightDetails
 * index 0 is the outbound leg and index 1 the return leg, and bindData reads both without checks,
 * so the result must hold at least two entries.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightSegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.util.AppUtils;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.TextBorderView;

public class FlightDoubleDetailActivity extends BaseActivity {

    private ImageView backButton;
    private TextView fromCityView;
    private TextView togoCityView;
    private City fromCity;
    private City togoCity;
    private MyListView goDetailList;
    private MyListView backDetailList;
    private FlightSegmentAdapter goAdapter;
    private FlightSegmentAdapter backAdapter;
    private TextView goCabinView;
    private TextView backCabinView;
    private TextBorderView confirmButton;
    private TextView priceView;
    private FlightServiceResultBean serviceResult;
    private FlightServiceVerifyBean verifyBean;
    private TextView remainSeatView;
    private int approveId;
    private String approveItemId;
    private FlightOrderBean approvalDetail;
    private TextView goDetailDataView;
    private TextView goDetailTimeView;
    private TextView backDetailDataView;
    private TextView backDetailTimeView;
    private String cabinType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_flight_double_detail);
        initData();
        initView();
        bindData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        serviceResult = (FlightServiceResultBean) extras.get("ServiceResult");
        // -1 marks a booking without an approval; any other value makes onClick forward the
        // approval id, item id and detail.
        approveId = getIntent().getIntExtra("approve_id", -1);
        approveItemId = getIntent().getStringExtra("approve_item_id");
        approvalDetail = (FlightOrderBean) getIntent().getExtras().get("approvalDetail");
        verifyBean = (FlightServiceVerifyBean) extras.get("Verify");
        fromCity = (City) extras.get("fromCity");
        togoCity = (City) extras.get("togoCity");
        cabinType = (String)extras.get("cabinType");
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.flight_back);
        fromCityView = (TextView) findViewById(R.id.flight_from_city);
        togoCityView = (TextView) findViewById(R.id.flight_togo_city);
        goDetailList = (MyListView) findViewById(R.id.flight_double_go_detail_list);
        backDetailList = (MyListView) findViewById(R.id.flight_double_back_detail_list);
        goCabinView = (TextView) findViewById(R.id.go_cabin);
        backCabinView = (TextView) findViewById(R.id.back_cabin);
        confirmButton = (TextBorderView) findViewById(R.id.order_confirm);
        priceView = (TextView) findViewById(R.id.price);
        remainSeatView = (TextView) findViewById(R.id.remain_seat);
        goDetailDataView = (TextView) findViewById(R.id.go_detail_data);
        goDetailTimeView = (TextView) findViewById(R.id.go_detail_time);
        backDetailDataView = (TextView) findViewById(R.id.back_detail_data);
        backDetailTimeView = (TextView) findViewById(R.id.back_detail_time);

        ImageView lineView = (ImageView) findViewById(R.id.unreal_line_view);
        // Draws this line view with a software layer instead of the default hardware-accelerated
        // rendering.
        lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindData() {
        fromCityView.setText(fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name);

        // Empty when the destination city or its short name is missing; otherwise it is the part
        // before the first "/", since splitting a name without "/" returns it whole. The departure
        // city has no such guard and must be present.
        String arrivalCityName = "";
        if(null != togoCity && StringUtils.isNotEmpty(togoCity.short_name)){
            arrivalCityName = togoCity.short_name.split("/")[0];
        }
        togoCityView.setText(arrivalCityName);

        goDetailDataView.setText((fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name) + "-" + arrivalCityName);
        goDetailTimeView.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(0).durationHourMinute));

        // The return header reverses the route, e.g. an outbound "A-B" becomes "B-A".
        backDetailDataView.setText(arrivalCityName + "-" + (fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name));
        backDetailTimeView.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(1).durationHourMinute));

        // Both legs show the same cabin name, derived from the search result's cabinClass rather
        // than the cabinType extra.
        goCabinView.setText(FlightDateFormatter.getCabinName(serviceResult.cabinClass));
        backCabinView.setText(FlightDateFormatter.getCabinName(serviceResult.cabinClass));

        // The adapter flag is false for the outbound list and true for the return list.
        goAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails.get(0).segments, false);
        goDetailList.setAdapter(goAdapter);

        backAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails.get(1).segments, true);
        backDetailList.setAdapter(backAdapter);

        // Unlike the single-leg screen, the price is read from the search result, while the seat
        // count comes from the verify bean.
        priceView.setText("￥" + serviceResult.ry_price);
        // Zero or fewer seats hide the label; e.g. 2 shows "剩2张".
        if (verifyBean.remainSeat > 0) {
            remainSeatView.setVisibility(View.VISIBLE);
            remainSeatView.setText("剩" + verifyBean.remainSeat + "张");
        } else {
            remainSeatView.setVisibility(View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.flight_back:
                finish();
                break;
            case R.id.order_confirm:
                // Forwards the search result, the verify bean, both cities and, for approvals, the
                // approval extras; isSingle and the cabin are not passed on.
                Intent intent = new Intent(this, FlightDoubleOrderActivity.class);
                intent.putExtra("ServiceResult", serviceResult);
                intent.putExtra("Verify", verifyBean);
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("togoCity", togoCity);

                if (approveId != -1) {
                    intent.putExtra("approve_id", approveId);
                    intent.putExtra("approve_item_id", approveItemId);
                    intent.putExtra("approvalDetail", approvalDetail);
                }
                startActivity(intent);
                break;
        }
    }
}
