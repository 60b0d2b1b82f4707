/*
 * Shows the return-leg flight results passed in by the caller, lets the user sort and filter them,
 * and opens a detail screen for a chosen flight after a price check. onCreate reads the extras,
 * binds the views and then fills the list, in that order, because setupListView uses both the
 * results and the bound views. serviceResults stays the unsorted source; refreshList rebuilds
 * displayResults from it on every sort or filter change, and the adapter draws displayResults.
 * requestVerify stores the chosen result, and on a successful check openDetail hands it with the
 * verify data to FlightDoubleDetailActivity.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightServiceAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.flight.international.dialog.FlightFiltrationDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.AppUtils;
import com.elrevex.enterprisehouse100.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FlightDoubleServiceActivity extends BaseActivity {
    // ---------------------------------------------------------------------------------------------
    // 变量
    // ---------------------------------------------------------------------------------------------
    private ImageView backButton;

    private TextView fromCityText;
    private TextView togoCityText;

    private RelativeLayout dateBeforeLayout;
    private TextView beforeText;

    private RelativeLayout dateCenterLayout;
    private TextView centerText;

    private RelativeLayout dateLaterLayout;
    private TextView laterText;

    private ListView listView;

    private ImageView nowifiImage;
    private LinearLayout emptyLayout;

    /**
     * Four filter tabs, indexed 0 to 3: tabs 0 to 2 sort the list and tab 3 opens the filtration
     * dialog; initViews finds the views by resource name.
     */
    private TextView[] filtrateTexts = new TextView[4];
    private ImageView[] filtrateImages = new ImageView[4];
    private View[] filtrateButtons = new View[4];

    /**
     * Results from the intent in their received order; refreshList sorts from this list, not from
     * the filtered one.
     */
    private ArrayList<FlightServiceResultBean> serviceResults = new ArrayList<>();
    /**
     * The same list instance the adapter holds; it is only cleared and refilled in place, so
     * assigning a new list here would leave the adapter showing stale rows.
     */
    private ArrayList<FlightServiceResultBean> displayResults = new ArrayList<>();

    private FlightServiceAdapter adapter;
    private FlightFiltrationDialog filtrationDialog;
    /**
     * Only onFilterSelected's sort branch changes this, so it holds 0, 1 or 2.
     */
    private int selectedIndex = 0;// 当前选中的排序项
    /**
     * Per sort tab direction flag passed to sortList; one entry for each of tabs 0 to 2.
     */
    private boolean[] filterChecked = new boolean[]{false, false, false};

    private City fromCity, togoCity;
    private String cabinType;

    private FlightServiceResultBean selectedResult;

    private FlightServiceBean filterBean;

    /**
     * -1 when the caller sent no approve_id; openDetail forwards the approval extras only when it
     * is not -1.
     */
    private int approveId;

    private String approveItemId;
    private FlightOrderBean approvalDetail;


    /**
     * Index-aligned with the tabs: entry i is the gray icon of tab i, and selectedIcons[i] is its
     * blue icon.
     */
    private int[] normalIcons = new int[]{R.mipmap.non_stop_normal, R.mipmap.train_service_icon_pay_gray, R.mipmap.train_service_icon_time_gray, R.mipmap.train_service_icon_screen_gray};
    private int[] selectedIcons = new int[]{R.mipmap.non_stop_select, R.mipmap.train_service_icon_pay_blue, R.mipmap.train_service_icon_time_blue, R.mipmap.train_service_icon_screen_blue};

    /**
     * Tag attached to the verify-price request, built from the class name so this screen's
     * requests share one tag.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_intl_flight_double_verify_price";

    // ---------------------------------------------------------------------------------------------
    // 生命周期
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_flight_double_service);

        readIntentExtras();
        initViews();
        setupListView();
    }

    private void readIntentExtras() {
        // getExtras() is assumed non-null; a missing ServiceResult leaves serviceResults null,
        // which setupListView handles by showing an empty list.
        serviceResults = (ArrayList<FlightServiceResultBean>) getIntent().getExtras().get("ServiceResult");
        approveId = getIntent().getIntExtra("approve_id", -1);
        approveItemId = getIntent().getStringExtra("approve_item_id");
        approvalDetail = (FlightOrderBean) getIntent().getExtras().get("approvalDetail");

        fromCity = (City) getIntent().getExtras().get("fromCity");
        togoCity = (City) getIntent().getExtras().get("togoCity");
        cabinType = (String) getIntent().getExtras().get("cabinType");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.flight_back);

        fromCityText = (TextView) findViewById(R.id.flight_back_from_city);
        togoCityText = (TextView) findViewById(R.id.flight_back_togo_city);

        dateBeforeLayout = (RelativeLayout) findViewById(R.id.flight_date_before);
        beforeText = (TextView) findViewById(R.id.before_text);

        dateCenterLayout = (RelativeLayout) findViewById(R.id.flight_date_center);
        centerText = (TextView) findViewById(R.id.center_text);

        dateLaterLayout = (RelativeLayout) findViewById(R.id.flight_date_later);
        laterText = (TextView) findViewById(R.id.later_text);

        listView = (ListView) findViewById(R.id.flight_back_listview);

        nowifiImage = (ImageView) findViewById(R.id.flight_error_nowifi);
        emptyLayout = (LinearLayout) findViewById(R.id.flight_error_empty);

        // Each tab's ids are resolved by name, e.g. i = 2 looks up filtrate_button_2,
        // filtrate_image_2 and filtrate_text_2.
        for (int i = 0; i < 4; i++) {
            int buttonId = getResources().getIdentifier("filtrate_button_" + i, "id", getPackageName());
            filtrateButtons[i] = findViewById(buttonId);
            int imageId = getResources().getIdentifier("filtrate_image_" + i, "id", getPackageName());
            filtrateImages[i] = (ImageView) findViewById(imageId);
            int textId = getResources().getIdentifier("filtrate_text_" + i, "id", getPackageName());
            filtrateTexts[i] = (TextView) findViewById(textId);
            filtrateButtons[i].setOnClickListener(this);
        }

        backButton.setOnClickListener(this);

        dateBeforeLayout.setOnClickListener(this);
        dateCenterLayout.setOnClickListener(this);
        dateLaterLayout.setOnClickListener(this);
    }

    private void setupListView() {
        displayResults.clear();
        // filterBean, the source of the dialog's choices, is derived from the results, so with no
        // results no dialog is built and the filter tabs do nothing.
        if (serviceResults != null && serviceResults.size() > 0) {
            displayResults.addAll(serviceResults);
            filterBean = FlightServiceUtil.getFilterBean(serviceResults);
        }
        adapter = new FlightServiceAdapter(this, displayResults, true);
        listView.setAdapter(adapter);

        View header = LayoutInflater.from(this).inflate(R.layout.layout_intl_flight_back_service_header, null);
        TextView airlineText = (TextView) header.findViewById(R.id.go_city_airline);
        TextView dateText = (TextView) header.findViewById(R.id.go_date);
        // Keeps the text before the first "/", e.g. a short_name of "A/B" shows "A"; a missing
        // city becomes an empty string.
        String togoCityStr = togoCity != null ? togoCity.short_name.split("/")[0] : "";
        String fromCityStr = fromCity != null ? fromCity.short_name.split("/")[0] : "";
        CalendarDate outDate = null;
        if (serviceResults != null && serviceResults.size() > 0) {
            // The header describes the first result's first flight detail; its departure time is
            // parsed for the month-day and weekday line.
            outDate = CalendarDate.parseDate(serviceResults.get(0).flightDetails.get(0).segments.get(0).org.time);
        }
        // The labels are swapped relative to the outbound cities because this screen lists the
        // return leg: the top label shows the outbound destination after "返:" and the second shows
        // the outbound origin.
        fromCityText.setText("返:" + togoCityStr);
        togoCityText.setText(fromCityStr);
        if (outDate != null) {
            airlineText.setText(outDate.month_day + "  " + DateUtil.getWeekDay(outDate) + "  " + serviceResults.get(0).flightDetails.get(0).segments.get(0).airlineName);
            // Departure comes from the first segment and arrival from the last (index size - 1,
            // e.g. segments.get(2) for three segments); split(" ")[1] keeps the clock part of a
            // time like "<date> 08:30", giving "08:30".
            dateText.setText(serviceResults.get(0).flightDetails.get(0).segments.get(0).org.time.split(" ")[1] + "(" + serviceResults.get(0).flightDetails.get(0).segments.get(0).org.name + serviceResults.get(0).flightDetails.get(0).segments.get(0).orgTerminal + ") - "
                    + serviceResults.get(0).flightDetails.get(0).segments.get(serviceResults.get(0).flightDetails.get(0).segments.size() - 1).dst.time.split(" ")[1]
                    + "(" + serviceResults.get(0).flightDetails.get(0).segments.get(serviceResults.get(0).flightDetails.get(0).segments.size() - 1).dst.name + serviceResults.get(0).flightDetails.get(0).segments.get(serviceResults.get(0).flightDetails.get(0).segments.size() - 1).dstTerminal +
                    ")");
        } else {
            airlineText.setText("");
            // Without results the header falls back to a plain origin-destination route.
            dateText.setText(fromCityStr + "-" + togoCityStr);
        }

        listView.addHeaderView(header);

        // Only with results: the dialog is built first because refreshList reads it, then the list
        // gets the default sort (tab 0, flag false) and the dialog's current filters.
        if (filterBean != null) {
            filtrationDialog = new FlightFiltrationDialog(this, filterBean, true);
            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filtrate_button_0:
                // Tabs act only once the dialog exists, which is only after results were loaded.
                if (displayResults != null && filtrationDialog != null) {
                    onFilterSelected(0);
                }
                break;
            case R.id.filtrate_button_1:
                if (displayResults != null && filtrationDialog != null) {
                    onFilterSelected(1);
                }
                break;
            case R.id.filtrate_button_2:
                if (displayResults != null && filtrationDialog != null) {
                    onFilterSelected(2);
                }
                break;
            case R.id.filtrate_button_3:
                if (displayResults != null && filtrationDialog != null) {
                    onFilterSelected(3);
                }
                break;
            case R.id.flight_back:
                finish();
                break;
        }
    }

    /**
     * Sort tabs: tapping the active tab flips its direction flag; tapping another clears the old
     * and new flags, so a newly chosen sort always starts with false. Example: with tab 1 active,
     * a tap on 1 sets filterChecked[1] true; a tap on 2 then sets filterChecked[1] and
     * filterChecked[2] false and selectedIndex to 2. Tab 3 only shows the dialog and leaves the
     * sort unchanged.
     */
    private void onFilterSelected(int index) {
        if (index == 3) {
            if (filtrationDialog == null) {
                if (filterBean != null) {
                    filtrationDialog = new FlightFiltrationDialog(this, filterBean, true);
                }
            } else {
                filtrationDialog.show();
            }
        } else {
            if (index == selectedIndex) {
                filterChecked[index] = !filterChecked[index];
            } else {
                filterChecked[selectedIndex] = false;
                filterChecked[index] = false;
            }
            selectedIndex = index;
            refreshList();
        }
        updateFilterTabs();
    }

    /**
     * Colors only the three sort tabs: the one at selectedIndex gets blue text and its selected
     * icon, the rest gray; tab 3's look is set by updateScreenTab.
     */
    private void updateFilterTabs() {
        if (selectedIndex != 3) {
            for (int i = 0; i < 3; i++) {
                if (i == selectedIndex) {
                    filtrateTexts[i].setTextColor(ContextCompat.getColor(this, R.color.blue));
                    filtrateImages[i].setImageResource(selectedIcons[i]);
                } else {
                    filtrateTexts[i].setTextColor(ContextCompat.getColor(this, R.color.gray));
                    filtrateImages[i].setImageResource(normalIcons[i]);
                }
            }
        }
    }


    /**
     * Stores the chosen result before the request so openDetail, run from the asynchronous success
     * callback, can forward it.
     */
    public void requestVerify(FlightServiceResultBean bean) {
        selectedResult = bean;
        HttpRequests.get(ApiUrls.INTL_FLIGHT_VERIFY_PRICE + "flightId=" + bean.flightId).tag(requestTag)
                .execute(new JsonCallback<ResultResponse<FlightServiceVerifyBean>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                        // A null response or null data ends without navigating.
                        if (response != null) {
                            FlightServiceVerifyBean verifyBean = response.body().data;
                            if (verifyBean != null) {
                                openDetail(verifyBean);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                        // On failure the exception's message is shown in a dialog and the user
                        // stays on this screen.
                        DialogHelper.showMessage(FlightDoubleServiceActivity.this, response.getException().getMessage());
                    }
                });
    }

    private void openDetail(FlightServiceVerifyBean verifyBean) {
        Intent intent = new Intent(this, FlightDoubleDetailActivity.class);
        intent.putExtra("ServiceResult", selectedResult);
        // Approval extras are passed on only when this screen itself received an approve_id.
        if (approveId != -1) {
            intent.putExtra("approve_id", approveId);
            intent.putExtra("approve_item_id", approveItemId);
            intent.putExtra("approvalDetail", approvalDetail);
        }
        intent.putExtra("Verify", verifyBean);
        intent.putExtra("fromCity", fromCity);
        intent.putExtra("togoCity", togoCity);
        intent.putExtra("cabinType", cabinType);
        startActivity(intent);
    }

    public void refreshList() {
        // 先按当前排序项排序，再按筛选弹窗的条件过滤
        List<FlightServiceResultBean> sorted = FlightServiceUtil.sortList(serviceResults, selectedIndex, filterChecked[selectedIndex], 1);
        // An empty sort result leaves displayResults as it was, so filtering then runs on the
        // previous rows.
        if (sorted != null && sorted.size() > 0) {
            displayResults.clear();
            displayResults.addAll(sorted);
        }
        // Needs filtrationDialog to be set; within this class refreshList is only reached after
        // setupListView built it. The direct-only flag and six string criteria from the dialog
        // narrow the sorted rows.
        List<FlightServiceResultBean> filtered = FlightServiceUtil.filterList(displayResults, filtrationDialog.isDirectOnly(), filtrationDialog.getDepartTime(), filtrationDialog.getArriveTime(), filtrationDialog.getCabin(), filtrationDialog.getAirline(), filtrationDialog.getDepartAirport(), filtrationDialog.getArriveAirport(), 1);
        // An empty filter result leaves the list empty rather than falling back to all rows.
        displayResults.clear();
        if (filtered != null && filtered.size() > 0) {
            displayResults.addAll(filtered);
        }

        // The adapter is notified after the in-place change, then tab 3 is recolored to match the
        // dialog state.
        adapter.notifyDataSetChanged();
        updateScreenTab();
    }

    private void updateScreenTab() {
        if (filtrationDialog != null) {
            // Tab 3 stays gray only when no criterion is set: direct-only off and all six string
            // criteria empty; any one set turns it blue.
            if (!filtrationDialog.isDirectOnly() && TextUtils.isEmpty(filtrationDialog.getDepartTime()) && TextUtils.isEmpty(filtrationDialog.getArriveTime()) && TextUtils.isEmpty(filtrationDialog.getCabin()) && TextUtils.isEmpty(filtrationDialog.getAirline()) && TextUtils.isEmpty(filtrationDialog.getDepartAirport()) && TextUtils.isEmpty(filtrationDialog.getArriveAirport())) {
                filtrateTexts[3].setTextColor(ContextCompat.getColor(this, R.color.gray));
                filtrateImages[3].setImageResource(normalIcons[3]);
            } else {
                filtrateTexts[3].setTextColor(ContextCompat.getColor(this, R.color.blue));
                filtrateImages[3].setImageResource(selectedIcons[3]);
            }
        }
    }
}
