/*
 * Presents one international flight option before booking: route, duration, cabin, price,
 * remaining seats and the segment list of the first leg, and forwards it all to
 * FlightOrderActivity on confirm. initData reads the cities, search result, verify bean, cabin
 * code and optional approval data from the intent. initView both finds the views and binds them,
 * so it depends on initData having run first. startTime is compared in onRestart to warn that the
 * quote may be stale, and the dialog's button moves it forward.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightSegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.util.AppUtils;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.TextBorderView;

public class FlightDetailActivity extends BaseActivity {

    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager pager;
    private TextView goDetailTimeView;
    private TextView fromCityView;
    private TextView togoCityView;
    private City fromCity;
    private City togoCity;
    private TextView priceView;
    private TextBorderView confirmButton;
    private MyListView detailListView;
    private FlightServiceVerifyBean verifyBean;
    private FlightServiceResultBean serviceResult;
    /**
     * Start of the staleness window checked in onRestart; set when the activity object is created
     * and moved forward only by the warning dialog.
     */
    private long startTime = System.currentTimeMillis();
    private int approveId;
    private String approveItemId;
    private FlightOrderBean approvalDetail;
    private FlightSegmentAdapter adapter;
    private TextView remainSeatView;
    private TextView goDetailDataView;
    private LinearLayout text1Layout;
    private LinearLayout text2Layout;
    private boolean isSingle;
    private String cabinType;
    private TextView cabinTypeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_flight_detail);

        initData();
        initView();

    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        fromCity = (City) extras.get("fromCity");
        togoCity = (City) extras.get("togoCity");
        // Defaults to true here, so a missing flag is treated as one-way and forwarded that way on
        // confirm.
        isSingle = getIntent().getBooleanExtra("isSingle", true);
        // -1 marks a booking without an approval; any other value makes onClick forward the
        // approval id, item id and detail.
        approveId = getIntent().getIntExtra("approve_id", -1);
        approveItemId = getIntent().getStringExtra("approve_item_id");
        approvalDetail = (FlightOrderBean) getIntent().getExtras().get("approvalDetail");
        verifyBean = (FlightServiceVerifyBean) getIntent().getExtras().get("Verify");
        serviceResult = (FlightServiceResultBean) getIntent().getExtras().get("ServiceResult");
        cabinType = (String)getIntent().getExtras().get("cabinType");
    }

    // After 15 minutes away, the agent quote may be stale, so ask the user to search again
    @Override
    protected void onRestart() {
        super.onRestart();
        long now = System.currentTimeMillis();
        // 1000 * 60 * 15 is 900000 ms; e.g. returning 16 minutes after startTime shows the dialog,
        // returning after 10 does not. onRestart runs only when the stopped activity comes back to
        // the foreground.
        if (now >= startTime + 1000 * 60 * 15) {
            DialogHelper.showMessageWithAction(this, -1, "代理商信息可能有变,请重新查询", "确定", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    // Uses the time captured when the activity restarted, not the time of the tap,
                    // so the next window runs 15 minutes from that return.
                    FlightDetailActivity.this.startTime = now;
                    dialog.dismiss();
                }
            });
        }
    }


    private void initView() {
        goDetailDataView = (TextView) findViewById(R.id.go_detail_data);
        goDetailTimeView = (TextView) findViewById(R.id.go_detail_time);
        backButton = (ImageView) findViewById(R.id.flight_detail_back);
        fromCityView = (TextView) findViewById(R.id.flight_detail_from_city);
        togoCityView = (TextView) findViewById(R.id.flight_detail_togo_city);
        detailListView = (MyListView) findViewById(R.id.detail_list_view);
        tabLayout = (TabLayout) findViewById(R.id.detail_tab_layout);
        pager = (ViewPager) findViewById(R.id.detail_pager);
        text1Layout = (LinearLayout) findViewById(R.id.text_1);
        text2Layout = (LinearLayout) findViewById(R.id.text_2);
        cabinTypeView = (TextView) findViewById(R.id.cabin_type);
        confirmButton = (TextBorderView)findViewById(R.id.comfirm);
        remainSeatView = (TextView) findViewById(R.id.remain_seat);
        priceView = (TextView) findViewById(R.id.price);

        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Each city label keeps only the part before the first "/", e.g. "A/B" shows "A"; both
        // cities must be non-null with a short name.
        fromCityView.setText(fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name);
        togoCityView.setText(togoCity.short_name.contains("/") ? togoCity.short_name.split("/")[0] : togoCity.short_name);
        cabinTypeView.setText(FlightDateFormatter.getCabinName(cabinType));
        goDetailDataView.setText((fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name) + "-" + (togoCity.short_name.contains("/") ? togoCity.short_name.split("/")[0] : togoCity.short_name));
        // Only flightDetails entry 0 is shown, so the search result must hold at least one leg.
        goDetailTimeView.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(0).durationHourMinute));
        adapter = new FlightSegmentAdapter(this, serviceResult.flightDetails.get(0).segments, true);
        detailListView.setAdapter(adapter);
        // Transfer hints appear only when that leg has two or more segments.
        if (serviceResult.flightDetails.get(0).segments.size() > 1) {
            text1Layout.setVisibility(View.VISIBLE);
            text2Layout.setVisibility(View.VISIBLE);
        } else {
            text1Layout.setVisibility(View.GONE);
            text2Layout.setVisibility(View.GONE);
        }
        tabLayout.setupWithViewPager(pager);

        // The price comes from the verify bean, not from the search result.
        priceView.setText("￥" + verifyBean.ry_price);
        // A count of zero or less hides the label; e.g. 3 shows "剩3张".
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
            case R.id.comfirm:
                Intent intent = new Intent(this, FlightOrderActivity.class);
                intent.putExtra("ServiceResult", serviceResult);
                intent.putExtra("Verify", verifyBean);
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("togoCity", togoCity);
                intent.putExtra("isSingle", isSingle);
                if (approveId != -1) {
                    intent.putExtra("approve_id", approveId);
                    intent.putExtra("approve_item_id", approveItemId);
                    intent.putExtra("approvalDetail", approvalDetail);
                }
                // The forwarded "cabinType" is the display name from getCabinName, not the raw
                // cabin code received in the extras.
                intent.putExtra("cabinType", FlightDateFormatter.getCabinName(cabinType));
                startActivity(intent);
                break;
            case R.id.flight_detail_back:
                finish();
                break;
        }
    }
}
