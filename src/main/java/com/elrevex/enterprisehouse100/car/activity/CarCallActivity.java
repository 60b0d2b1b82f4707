/*
 * Runs the ride-confirmation screen. It reads the trip, passenger and approval data from the
 * launching intent, marks the start and end on the map, and lets the user pick a car class, a
 * provider, payment side, insurance, remark, coupon and passenger before placing an order. Picking
 * a class goes through requestEstimate, which either fetches a price estimate or, once the entry
 * in priceRule holds data, redraws the panels and asks whether company payment is allowed.
 * setServerType, setPayType, updateServerTypeUi and updatePriceViews call each other in a chain
 * over the shared fields estimateResult, payTypeName, payType, welfareBean and estimateRequested.
 * Pressing call runs checkAndCall, which validates the state and then lets createOrder post
 * buildOrderParams and open the waiting screen.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.MyWebActivityKT;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.car.bean.CarHisAddress;
import com.elrevex.enterprisehouse100.car.bean.estimate.Estimate;
import com.elrevex.enterprisehouse100.car.bean.estimate.EstimateResult;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.car.bean.rule.PriceRule;
import com.elrevex.enterprisehouse100.db.CarHisAddressDao;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.permission.UserPermissionActivity;
import com.elrevex.enterprisehouse100.unified.personal.bean.CertificateType;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.elrevex.enterprisehouse100.util.DateUtil;
import com.elrevex.enterprisehouse100.util.DeviceUtil;
import com.elrevex.enterprisehouse100.util.Preferences;
import com.elrevex.enterprisehouse100.util.StatisticsUtil;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.span.SpanTextBuilder;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is registered as the click listener for every tappable view, so all taps arrive in
 * the overridden onClick. It also uses inherited members such as context, tencentMap, initMap,
 * addStartMarker, getBounds and moveCamera.
 */
public class CarCallActivity extends BaseCarNewActivity {
    /**
     * Start city id from the intent, 0 when absent. It is compared with endCityId to build the
     * cross-city flag, and with the approval's city list.
     */
    private int cityId;
    /**
     * Start and end coordinates default to 0.0 when the intent lacks them. They feed the map
     * markers, the estimate URL, the company-rule URL, the order parameters and the saved history
     * entry.
     */
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    //出发地详细
    private String cityName;
    private String startAddress;
    private String startAddressContent = "";
    //目的地详细
    private int endCityId;
    private String endCityName;
    private String endAddress;
    private String endAddressContent = "";
    /**
     * Selected departure day. It is used for the two-day booking limit on the online taxi level.
     * In checkAndCall, a null value means the approval time window is checked against the current
     * time.
     */
    private CalendarDate calendarDate;
    /**
     * An empty value means an immediate ride and a non-empty value means a reservation in
     * "yyyy-MM-dd HH:mm:ss" form. It switches the button text, the type flag sent to the server,
     * the time row and which car classes are allowed.
     */
    private String departureTime = "";
    /**
     * When true, the passenger comes from the intent extras and the passenger row is locked, as it
     * is for an approval.
     */
    private boolean goBack;
    /**
     * Upper bound of the shown price before coupons. Outside simultaneous mode it equals minPrice.
     * The average (minPrice + maxPrice) / 2 is sent as the estimate price and as the company-rule
     * price, and this value is handed to the coupon picker.
     */
    private double maxPrice;
    /**
     * -1 means the ride is not tied to an approval. Any other value enables the approval checks
     * and locks the passenger.
     */
    private int approveId;
    private String approveItemId;
    private ApprovalDetailBean.DataBean.ItemsBean.DetailBean approvalDetail;

    private UserInfo userInfo;
    private CommonContact commonContact;
    private HorizontalScrollView carTypeScrollView;

    /**
     * Tags attached to the estimate, company-rule and create-order requests, built from the
     * runtime class name so each request kind carries its own identifier.
     */
    public final String preePriceTag = getClass().getSimpleName() + "_get_pre_price";
    public final String companyRuleTag = getClass().getSimpleName() + "_get_company_rule";
    public final String createOrderTag = getClass().getSimpleName() + "_create_order";

    /**
     * Cache of EstimateResult entries keyed by car-type code, received from the intent.
     * requestEstimate reads entries from it and adds the simultaneous-call entry on demand;
     * fetchEstimate fills entries in place.
     */
    private PriceRule priceRule;
    /**
     * The entry for the currently selected class. Almost every UI method reads it. It stays null
     * until requestEstimate finds an entry, which is why setServerType and updateServerTypeUi
     * check it for null.
     */
    private EstimateResult estimateResult;

    /**
     * Position matters. Each label's index is its child index in the car row, updateCarTypeUi
     * turns require_level into these indexes (600 to 2, 900 to 3, 100 to 4, 400 to 5, 200 to 6,
     * taxi levels to 0, the rest to 1), and selectCarType dispatches on the label text.
     */
    private String[] carTypeNames = new String[]{"出租车", "同时叫车", "经济型", "优享型", "舒适型", "商务型", "豪华型"};
    /**
     * Child positions in the provider row follow this order. updateServerTypeUi compares them with
     * the keys of getServerType and with the fast and welf indexes, so those indexes refer to
     * these positions.
     */
    private String[] serverTypeNames = new String[]{"滴滴",
            "曹操", "易到", "神州", "首汽"};
    /**
     * Lower bound of the price before coupons. In single-provider mode it is the chosen provider's
     * price. It is also the base for the company-pay coupon hint.
     */
    private double minPrice = 0.00;


    /**
     * 0 means ordering for oneself and 1 means ordering for another passenger. It is sent as
     * instead_call and drives the passenger row text.
     */
    private int insteadCall = 0;

    /**
     * The remark fields come back from the remark screen and are sent with non-taxi orders.
     * remarkPending is set when the remark dialog sends the user off, so that returning from the
     * remark screen resumes checkAndCall.
     */
    private String remarkUse = "";
    private ProjectCenter remarkAttri;
    private String remarkMemo = "";
    private boolean remarkPending;

    /**
     * Only the first entry is checked, before device identifiers are added to the order.
     */
    private String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
    /**
     * Time of the last order attempt, 0 at start. It throttles createOrder to one call per
     * five-second window.
     */
    private long lastOrderTime;

    /**
     * welfareBeanList holds the coupons from the intent. welfareBean is the coupon for the current
     * provider and pay side. ownWelfareBean is the coupon that would apply to personal payment and
     * drives the post-coupon price hint.
     */
    private ArrayList<WelfareBean> welfareBeanList;
    private WelfareBean welfareBean;
    private WelfareBean ownWelfareBean;
    /**
     * Holds the selected provider key rather than a pay side. It is "taxi" for the street taxi
     * level, a fixed key for the online taxi level, and "" in simultaneous-call mode, where no
     * single provider is chosen.
     */
    private String payTypeName = "didi";
    /**
     * Either "Company" or "Own". Only setPayType and the company-rule error handler change it.
     */
    private String payType = "Company";
    /**
     * Stays true until a passenger has been returned once from the passenger picker, and is passed
     * to that picker.
     */
    private boolean firstPerson = true;
    /**
     * Reset by every requestEstimate. The first updateServerTypeUi pass sets it and re-enters
     * setServerType with a default provider. The second pass sees it set and only renders prices,
     * which ends the mutual recursion.
     */
    private boolean estimateRequested = false;
    /**
     * Current insurance choice. updateInsuranceUi may force it to true under company payment, and
     * buildOrderParams reads it for non-taxi levels.
     */
    private boolean insured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_call);

        // readIntentData has to run before initViews, because initViews reads userInfo, approveId,
        // goBack and the coordinates that readIntentData sets.
        initWindow();
        readIntentData();
        MapView mapView = (MapView) findViewById(R.id.car_call_mv_map);
        initMap(mapView);
        initViews();

        // Runs after initViews because initViews may switch insteadCall to 1 for an approval or
        // return-trip passenger. setPayType then draws the pay buttons, but updateServerTypeUi
        // does nothing yet because no estimate is selected.
        updateCallMode(insteadCall);
        setPayType(payType);

        // Opens the screen on the economy class. It fetches that entry if it has no data yet, and
        // otherwise renders it right away.
        requestEstimate("600");
    }

    @Override
    protected boolean isSwipeEnabled() {
        // Swipe-to-go-back is turned off for this screen.
        return false;
    }



    private void readIntentData() {
        cityName = getIntent().getStringExtra("cityName");
        cityId = getIntent().getIntExtra("cityId", 0);
        endCityName = getIntent().getStringExtra("end_cityName");
        endCityId = getIntent().getIntExtra("end_cityId", 0);

        startLat = getIntent().getDoubleExtra("startlat", 0.0);
        startLng = getIntent().getDoubleExtra("startlng", 0.0);
        endLat = getIntent().getDoubleExtra("endlat", 0.0);
        endLng = getIntent().getDoubleExtra("endlng", 0.0);

        startAddress = getIntent().getStringExtra("startAddress");
        endAddress = getIntent().getStringExtra("endAddress");
        startAddressContent = getIntent().getStringExtra("startAddressContent");
        endAddressContent = getIntent().getStringExtra("endAddressContent");
        // The calendar date, price rules, coupon list and approval detail arrive as objects in the
        // extras bundle and are cast back to their types.
        calendarDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        departureTime = getIntent().getStringExtra("departure_time");
        priceRule = (PriceRule) getIntent().getExtras().get("PriceRule");
        welfareBeanList = (ArrayList<WelfareBean>) getIntent().getExtras().get("welfareBeanList");
        goBack = getIntent().getBooleanExtra("goBack", false);

        // The approval detail and item id are read only when an approval id was passed.
        approveId = getIntent().getIntExtra("approve_id", -1);
        if (approveId != -1) {
            approvalDetail = (ApprovalDetailBean.DataBean.ItemsBean.DetailBean) getIntent().getExtras().get("approvalDetail");
            approveItemId = getIntent().getStringExtra("approve_item_id");
        }

        userInfo = UserInfo.getUserInfo(this);
        commonContact = new CommonContact();
        // Passenger precedence is the approval's user first, then the passenger passed for a
        // return trip, then the logged-in user. Empty values become "", so the later equals check
        // and the order parameters see strings.
        if (approveId != -1) {
            commonContact.name = StringUtils.isEmpty(approvalDetail.getUser_name()) ? "" : approvalDetail.getUser_name();
            commonContact.mobile = StringUtils.isEmpty(approvalDetail.getUser_phone()) ? "" : approvalDetail.getUser_phone();
        } else if (goBack) {
            String passengerName = getIntent().getStringExtra("passengerName");
            String passengerPhone = getIntent().getStringExtra("passengerPhone");
            commonContact.name = StringUtils.isEmpty(passengerName) ? "" : passengerName;
            commonContact.mobile = StringUtils.isEmpty(passengerPhone) ? "" : passengerPhone;
        } else {
            commonContact.name = StringUtils.isEmpty(userInfo.name) ? "" : userInfo.name;
            commonContact.mobile = StringUtils.isEmpty(userInfo.cell) ? "" : userInfo.cell;
        }
        // Records a page-view statistics event.
        StatisticsUtil.onEvent(context, "CarUseActivity_Page");
    }

    private void initViews() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("确认呼叫", this);
        // Makes the toolbar background fully transparent and hides its right-hand area.
        titleBar.toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black_alpha_00));
        titleBar.rightLayout.setVisibility(View.GONE);

        carTypeScrollView = (HorizontalScrollView) findViewById(R.id.car_call_hsv);

        findViewById(R.id.car_call_rl_person).setOnClickListener(this);
        findViewById(R.id.car_call_iv_person_cancel).setOnClickListener(this);
        findViewById(R.id.car_call_iv_insu_tip).setOnClickListener(this);
        findViewById(R.id.car_call_iv_insurance).setOnClickListener(this);
        findViewById(R.id.car_call_ll_pay_person).setOnClickListener(this);
        findViewById(R.id.car_call_ll_pay_company).setOnClickListener(this);
        findViewById(R.id.car_call_tv_remark).setOnClickListener(this);
        findViewById(R.id.car_call_tbv_call).setOnClickListener(this);
        // Returning true consumes every touch on the bottom panel, so those touches are not passed
        // on to views behind it.
        findViewById(R.id.car_call_v_bottom).setOnTouchListener((v, event) -> true);
        findViewById(R.id.car_call_ll_welfare).setOnClickListener(this);

        initCarTypeViews();
        initServerTypeViews();

        // Markers and the camera wait for the map-loaded callback. The camera then fits the bounds
        // of the start and end points using fixed pixel padding on each side.
        tencentMap.setOnMapLoadedCallback(() -> {
            addStartMarker(startLat, startLng, R.mipmap.car_icon_process_tag_start);
            addEndMarker(endLat, endLng, R.mipmap.car_icon_process_tag_end);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(getBounds((new LatLng(startLat, startLng)), new LatLng(endLat, endLng)), 100, 100, 280, 1200);
            moveCamera(cameraUpdate);
        });

        // Insurance starts switched on when the company buys either kind of ride insurance or its
        // settings default to insured. Otherwise it starts off.
        if (userInfo.buy_taxi_insurance || userInfo.buy_other_insurance || userInfo.all_taxi_insurance_settings.default_setting) {
            insured = true;
        }

        // An approval or return-trip passenger cannot be changed or cleared here. When that
        // passenger's name differs from the logged-in user's, the order is marked as placed on
        // their behalf.
        if (approveId != -1 || goBack) {
            findViewById(R.id.car_call_rl_person).setEnabled(false);
            findViewById(R.id.car_call_iv_person_cancel).setVisibility(View.GONE);
            if (!commonContact.name.equals(userInfo.name)) {
                insteadCall = 1;
            }
        }

    }

    /**
     * Builds one item per label in array order, inflated without a parent. Only index 1, the
     * simultaneous-call item, shows its tag image.
     */
    private void initCarTypeViews() {
        LinearLayout carTypeLayout = (LinearLayout) findViewById(R.id.car_call_ll_car);
        for (int i = 0; i < carTypeNames.length; i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_car_call_car_item, null);
            TextView carTypeTextView = (TextView) itemView.findViewById(R.id.cal_call_tv_type_name);
            ImageView typeTagImageView = (ImageView) itemView.findViewById(R.id.cal_call_iv_type_tip);
            carTypeTextView.setText(carTypeNames[i]);
            if (i == 1) {
                typeTagImageView.setVisibility(View.VISIBLE);
            } else {
                typeTagImageView.setVisibility(View.GONE);
            }
            // Each item's click passes its own label text, which selectCarType uses to pick the
            // car-type code.
            itemView.setOnClickListener(v -> onCarTypeClick(carTypeTextView, v));
            carTypeLayout.addView(itemView);
        }
    }

    final void onCarTypeClick(TextView carTypeTextView, View view) {
        selectCarType(carTypeTextView.getText().toString());
    }

    /**
     * Maps a label to a car-type code. The taxi label prefers the online taxi entry (-2) when that
     * entry exists and either its provider flag is set or it has not been fetched yet. Otherwise
     * it falls back to the street taxi entry (-1), which cannot be reserved. For example, a
     * fetched -2 entry whose provider flag is false falls through to -1.
     */
    private void selectCarType(String carTypeName) {
        if ("出租车".equals(carTypeName)) {
            EstimateResult estimateResult = priceRule.getEstimateResult("-2");
            if (estimateResult != null && (estimateResult.type.get("dida") || !estimateResult.hasGetData)) {
                requestEstimate("-2");
            } else {
                if (priceRule.getEstimateResult("-1") != null) {
                    if (StringUtils.isNotEmpty(departureTime)) {
                        DialogHelper.showMessage(CarCallActivity.this, "出租车不支持预约用车，请切换车型或选择立即用车");
                    } else {
                        requestEstimate("-1");
                    }
                } else {
                    ToastUtil.show(CarCallActivity.this, "出租车服务暂不可用，请选择其他车型");
                }
            }
        } else if ("同时叫车".equals(carTypeName)) {
            // Simultaneous call is refused for reservations, as is the street taxi level.
            if (StringUtils.isNotEmpty(departureTime)) {
                DialogHelper.showMessage(CarCallActivity.this, "同时呼叫不支持预约用车，请切换车型或选择立即用车");
            } else {
                requestEstimate("0");
            }
        } else if ("经济型".equals(carTypeName)) {
            requestEstimate("600");
        } else if ("优享型".equals(carTypeName)) {
            requestEstimate("900");
        } else if ("舒适型".equals(carTypeName)) {
            requestEstimate("100");
        } else if ("商务型".equals(carTypeName)) {
            requestEstimate("400");
        } else if ("豪华型".equals(carTypeName)) {
            requestEstimate("200");
        }
    }

    /**
     * Builds one bordered item per provider label. Items are later shown, hidden, enabled and
     * highlighted by their child index.
     */
    private void initServerTypeViews() {
        LinearLayout serverTypeLayout = (LinearLayout) findViewById(R.id.car_call_ll_server);
        for (int i = 0; i < serverTypeNames.length; i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_car_call_server_item, null);
            TextBorderView serverTypeTextView = (TextBorderView) itemView.findViewById(R.id.car_call_tv_server);
            serverTypeTextView.setText(serverTypeNames[i]);
            itemView.setOnClickListener(v -> onServerTypeClick(serverTypeTextView, v));
            serverTypeLayout.addView(itemView);
        }
    }

    final void onServerTypeClick(TextBorderView serverTypeTextView, View view) {
        selectServerType(serverTypeTextView.getText().toString());
    }

    /**
     * Maps a provider label to its key. Insurance is refreshed afterwards because one of
     * updateInsuranceUi's forced cases depends on which provider is chosen.
     */
    private void selectServerType(String serverTypeName) {
        if ("滴滴".equals(serverTypeName)) {
            setServerType("didi");
        } else if ("曹操".equals(serverTypeName)) {
            setServerType("caocao");
        } else if ("易到".equals(serverTypeName)) {
            setServerType("yidao");
        } else if ("神州".equals(serverTypeName)) {
            setServerType("shenzhou");
        } else if ("首汽".equals(serverTypeName)) {
            setServerType("shouqi");
        }
        updateInsuranceUi(insured);
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.toolbar_iv_left:
                onBackPressed();
                break;
            // Returns to ordering for oneself. The picked contact stays in commonContact, so
            // reopening the picker starts from it.
            case R.id.car_call_iv_person_cancel:
                updateCallMode(0);
                break;
            case R.id.car_call_rl_person:
                UserCompany userCompany = UserCompany.getUserCompany(this);
                // The company's forbidden-services string blocks on-behalf calls when it contains
                // the on-behalf label. Otherwise the passenger picker opens with request code 100.
                if (StringUtils.isNotEmpty(userCompany.forbidden) && userCompany.forbidden.contains("代叫车")) {
                    ToastUtil.show(CarCallActivity.this, "该服务无法使用，请联系示例出行客服");
                } else {
                    Intent intent = new Intent(this, GenerationTaxiActivity.class);
                    intent.putExtra("CommonContact", commonContact);
                    intent.putExtra("first_person", firstPerson);
                    startActivityForResult(intent, 100);
                }
                break;
            // Opens an in-app web page describing the ride accident insurance.
            case R.id.car_call_iv_insu_tip:
                Intent intent = new Intent(context, MyWebActivityKT.class);
                intent.putExtra("hasTitle", true);
                intent.putExtra("title", "出行意外险");
                intent.putExtra("zoom", 100);
                intent.putExtra("url", "http://app.example/front/insure_infos/taxi_insurance");
                startActivity(intent);
                break;
            case R.id.car_call_iv_insurance:
                // Asks for the opposite state. Under company payment, updateInsuranceUi may ignore
                // the request and keep insurance on.
                updateInsuranceUi(!insured);
                break;
            case R.id.car_call_ll_pay_person:
                setPayType("Own");
                break;
            case R.id.car_call_ll_pay_company:
                // Company payment can be chosen only when the last company-rule check left no
                // error. Otherwise the stored server message is shown.
                if (StringUtils.isEmpty(companyPayError)) {
                    setPayType("Company");
                } else {
                    ToastUtil.show(CarCallActivity.this, companyPayError);
                }
                break;
            case R.id.car_call_tv_remark:
                // The remark screen receives the current remark values and returns new ones under
                // request code 200.
                Intent intentRemark = new Intent(this, RemarkActivity.class);
                intentRemark.putExtra("title", "用车备注");
                intentRemark.putExtra("type", 1);
                intentRemark.putExtra("remark_use", remarkUse);
                intentRemark.putExtra("remark_attri", remarkAttri);
                intentRemark.putExtra("remark_memo", remarkMemo);
                startActivityForResult(intentRemark, 200);
                break;
            case R.id.car_call_tbv_call:
                checkAndCall();
                break;
            case R.id.car_call_ll_welfare:
                // The coupon picker is told the pay side and the upper price, and the current
                // coupon id when there is one. It returns a WelfareBean under request code 300.
                Intent intentWelfare = new Intent(this, WelfareNewActivity.class);
                intentWelfare.putExtra("isChoice", true);
                intentWelfare.putExtra("showTop", false);
                intentWelfare.putExtra("type", "TaxiOrder");
                intentWelfare.putExtra("pay_type", payType);
                intentWelfare.putExtra("price", maxPrice);
                if (welfareBean != null) {
                    intentWelfare.putExtra("welfare_id", welfareBean.id);
                }
                startActivityForResult(intentWelfare, 300);
                break;
            default:
                break;
        }
    }

    /**
     * Also refreshes the time row. That row is hidden for immediate rides and otherwise shows a
     * day description plus the time in HH:mm. Modes other than 0 and 1 leave the passenger text
     * untouched.
     */
    private void updateCallMode(int callMode) {
        insteadCall = callMode;
        View timeLayout = findViewById(R.id.car_call_rl_time);
        TextView expectTimeTextView = (TextView) findViewById(R.id.car_call_tv_time);
        TextView personTextView = (TextView) findViewById(R.id.car_call_tv_person);
        ImageView closePersonButton = (ImageView) findViewById(R.id.car_call_iv_person_cancel);
        if (StringUtils.isEmpty(departureTime)) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            String timeStr = DateUtil.getDayDesc(CalendarDate.parseDate(departureTime), new CalendarDate(), true) + " " + DateUtil.convert(departureTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
            expectTimeTextView.setText(timeStr);
        }
        if (callMode == 0) {
            personTextView.setText("代人叫车");
            closePersonButton.setVisibility(View.GONE);
        } else if (callMode == 1) {
            personTextView.setText(commonContact.name + " " + commonContact.mobile);
            // The clear button appears only when the passenger is editable, that is, neither
            // approval-bound nor a return trip.
            if (approveId == -1 && !goBack) {
                closePersonButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Selects the entry for a car-type code. If the entry lacks data it starts a fetch, whose
     * reply calls this method again. If the entry has data it redraws the panels and checks
     * company payment. An unknown code shows a no-provider message and keeps the previous
     * selection.
     */
    private void requestEstimate(String carType) {
        // Resetting the flag makes the next updateServerTypeUi pass choose a default provider
        // again for the newly selected class.
        estimateRequested = false;
        EstimateResult curEstimateResult = priceRule.getEstimateResult(carType);
        // The simultaneous-call entry is not required in the cache. It is built from the rule for
        // code 0 and stored in takeType so later lookups find it.
        if (curEstimateResult == null && "0".equals(carType)) {
            curEstimateResult = new EstimateResult(PriceRule.getRule(carType), Integer.valueOf(carType));
            priceRule.takeType.put("0", curEstimateResult);
        }
        if (curEstimateResult == null) {
            ToastUtil.show(CarCallActivity.this, "暂无可用服务商，请切换车型");
        } else {
            estimateResult = curEstimateResult;
            // Reservations on the online taxi level are limited to a day difference below 2.
            // Booking for tomorrow (difference 1) passes, while the day after (difference 2) is
            // refused.
            if ((estimateResult.require_level == -2) && StringUtils.isNotEmpty(departureTime) && (CalendarDate.dayDiff(new CalendarDate(), calendarDate) >= 2)) {
                ToastUtil.show(CarCallActivity.this, "出租车仅支持预约今明两天，请切换时间或车型");
            } else {
                // An unfetched online taxi entry is fetched with rule 301 and level 600, not with
                // its own level. Positive levels are fetched with their own rule and level.
                if ((estimateResult.require_level == -2) && !estimateResult.hasGetData) {
                    fetchEstimate(301, 600);
                } else if (estimateResult.require_level > 0 && !estimateResult.hasGetData) {
                    fetchEstimate(estimateResult.rule, estimateResult.require_level);
                } else {
                    // Simultaneous call copies the economy entry's data into its own entry, so its
                    // provider list and prices match the economy results.
                    if (estimateResult.require_level == 0) {
                        EstimateResult.copyData(estimateResult, priceRule.getEstimateResult("600"));
                    }
                    // Leaving simultaneous mode restores a default provider key, because
                    // setServerType blanked it while level 0 was selected.
                    if ("".equals(payTypeName) && (estimateResult.require_level != 0)) {
                        payTypeName = "didi";
                    }
                    // The street taxi level never fetches. It is marked as having data and uses
                    // the "taxi" key, which no provider estimate matches.
                    if (estimateResult.require_level == -1) {
                        estimateResult.hasGetData = true;
                        payTypeName = "taxi";
                    }
                    if ((estimateResult.require_level == -2)) {
                        payTypeName = "dida";
                    }

                    updateBottomViews();
                    updateCarTypeUi();
                    // The street taxi level skips the company-rule check, and its pay row is
                    // hidden. With an approval the check is skipped as well, and company payment
                    // is allowed outright.
                    if (estimateResult.require_level != -1) {
                        if (approveId == -1) {
                            requestCompanyRule();
                        } else {
                            companyPayError = "";
                        }
                    }
                }
            }
        }
    }

    private void fetchEstimate(int rule, int require_level) {
        String url = ApiUrls.getEstimatePriceUrl(cityId, startLat, startLng, endLat, endLng,
                rule, StringUtils.isEmpty(departureTime) ? 0 : 1, require_level, departureTime);
        // The reply belongs to the entry selected now, even if another car type is chosen before it
        // arrives.
        EstimateResult fetchedResult = estimateResult;
        GetRequest request = HttpRequests.get(url);
        request.tag(preePriceTag);
        request.execute(new JsonCallback<ResultResponse<EstimateResult>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<EstimateResult>> response) {
                ResultResponse<EstimateResult> resultResponse = response.body();
                // A null body here would throw before the null check on data is reached.
                EstimateResult estimateData = resultResponse.data;

                // With data in the body, the fetched entry is filled and, while it is still the
                // selected one, requestEstimate runs again for its level to render it. Without
                // data, hasGetData stays false so the next selection or call fetches again.
                if (estimateData != null) {
                    fetchedResult.hasGetData = true;
                    fetchedResult.setEstimateType(estimateData);
                    if (fetchedResult == estimateResult) {
                        requestEstimate(estimateResult.require_level + "");
                    }
                } else {
                    fetchedResult.hasGetData = false;
                    ToastUtil.show(CarCallActivity.this, "获取预估价失败");
                }
            }

            @Override
            public void onError(Response<ResultResponse<EstimateResult>> response) {
                fetchedResult.hasGetData = false;
                // An error with status 200 shows the exception's message as is. Any other status
                // shows a network message and closes this screen.
                if (response.code() == 200) {
                    ToastUtil.show(CarCallActivity.this, response.getException().getMessage());
                } else {
                    ToastUtil.show(CarCallActivity.this, "您当前的网络不稳定，请重新选择地址～");
                    CarCallActivity.this.finish();
                }
            }
        });

    }

    /**
     * Highlights the selected class and scrolls it into view. The index defaults to 1, which
     * covers level 0 (simultaneous call). For example, level 900 selects index 3, the premium
     * item.
     */
    private void updateCarTypeUi() {
        int carTypeIndex = 1;
        if (estimateResult.require_level == 600) {
            carTypeIndex = 2;
        } else if (estimateResult.require_level == 900) {
            carTypeIndex = 3;
        } else if (estimateResult.require_level == 100) {
            carTypeIndex = 4;
        } else if (estimateResult.require_level == 400) {
            carTypeIndex = 5;
        } else if (estimateResult.require_level == 200) {
            carTypeIndex = 6;
        } else if ((estimateResult.require_level == -1) || (estimateResult.require_level == -2)) {
            carTypeIndex = 0;
        }

        LinearLayout carTypeLayout = (LinearLayout) findViewById(R.id.car_call_ll_car);
        for (int index = 0; index < carTypeLayout.getChildCount(); index++) {
            View itemView = carTypeLayout.getChildAt(index);
            TextView carTypeTextView = (TextView) itemView.findViewById(R.id.cal_call_tv_type_name);
            if (carTypeIndex == index) {
                carTypeTextView.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
                carTypeTextView.setBackgroundResource(R.drawable.shape_bg_white_bottom_blue_line_x4);
            } else {
                carTypeTextView.setTextColor(ContextCompat.getColor(this, R.color.text_minor_dark_gray));
                carTypeTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            }
        }
        scrollToCarType(carTypeIndex);

        // Only levels 0 and above re-run the provider chain here. The online taxi level is
        // re-rendered by the company-rule callbacks instead.
        if (estimateResult.require_level >= 0) {
            setServerType(payTypeName);
        }
    }

    /**
     * Centres the selected item, using that item's width for every item. For example, with a 1080
     * px row, 200 px items and index 4, the offset is 5*200 - 540 - 100 = 360. Indexes below 3,
     * and negative offsets, reset the scroll to 0.
     */
    private void scrollToCarType(int carTypeIndex) {
        int scrollViewWidth = carTypeScrollView.getWidth();
        int visibleItemArea = scrollViewWidth / 2;
        int carTypeItemWidth = ((LinearLayout) findViewById(R.id.car_call_ll_car)).getChildAt(carTypeIndex).getWidth();
        int scrollOffset = (carTypeIndex + 1) * carTypeItemWidth - visibleItemArea - carTypeItemWidth / 2;
        if (carTypeIndex >= 3 && scrollOffset >= 0) {
            carTypeScrollView.scrollTo(scrollOffset, carTypeScrollView.getScrollY());
        } else {
            carTypeScrollView.scrollTo(0, carTypeScrollView.getScrollY());
        }
    }

    /**
     * Does nothing before an estimate is selected. In simultaneous mode the provider key is forced
     * to "". It then re-applies the current pay side, which redraws insurance, the provider row
     * and the prices.
     */
    private void setServerType(String serverType) {
        if (estimateResult != null) {
            if (estimateResult.require_level == 0) {
                payTypeName = "";
            } else {
                payTypeName = serverType;
            }
            setPayType(payType);
        }
    }

    /**
     * Redraws the provider row and picks coupons for the selected class. On the first pass after
     * requestEstimate it sets a default provider and recurses through setServerType. On the second
     * pass it finishes with updatePriceViews.
     */
    private void updateServerTypeUi() {
        if (estimateResult != null) {
            LinearLayout serverLayout = (LinearLayout) findViewById(R.id.car_call_ll_server);
            // The online taxi level disables every provider item and takes its coupon directly,
            // then either forces its fixed key on the first pass or renders prices on the second.
            // It skips the index-based highlighting below.
            if ((estimateResult.require_level == -2)) {
                for (int index = 0; index < serverLayout.getChildCount(); index++) {
                    serverLayout.getChildAt(index).setEnabled(false);
                }
                welfareBean = estimateResult.getWelfare(welfareBeanList, payTypeName, payType, false);
                if ("Own".equals(payType)) {
                    ownWelfareBean = welfareBean;
                } else {
                    // With company payment, the personal coupon is looked up separately so the pay
                    // row can show what personal payment would cost.
                    ownWelfareBean = estimateResult.getWelfare(welfareBeanList, payTypeName, "Own", false);
                }

                if (!estimateRequested) {
                    estimateRequested = true;
                    payTypeName = "dida";
                    setServerType(payTypeName);
                } else {
                    updatePriceViews();
                }
                return;
            } else if (estimateResult.require_level == 0) {
                for (int index = 0; index < serverLayout.getChildCount(); index++) {
                    serverLayout.getChildAt(index).setEnabled(false);
                }
            } else {
                for (int index = 0; index < serverLayout.getChildCount(); index++) {
                    serverLayout.getChildAt(index).setEnabled(true);
                }
            }

            // Keys are provider positions in the provider row. Only positions present in the map
            // are shown.
            Map<Integer, Estimate> typeList = estimateResult.getServerType();
            welfareBean = estimateResult.getWelfare(welfareBeanList, payTypeName, payType, true);
            if ("Own".equals(payType)) {
                ownWelfareBean = welfareBean;
            } else {
                ownWelfareBean = estimateResult.getWelfare(welfareBeanList, payTypeName, "Own", false);
            }

            if (typeList.size() == 0) {
                for (int index = 0; index < serverLayout.getChildCount(); index++) {
                    serverLayout.getChildAt(index).setVisibility(View.GONE);
                }
            } else {
                int serverTypeIndex;
                // When the current key is not offered by this class, the default index from
                // getServerTypeIndex() is used and its name becomes the new key. The empty
                // simultaneous key is looked up as is.
                if (!"".equals(payTypeName) && (estimateResult.getServerTypeIndex(payTypeName) == -1)) {
                    serverTypeIndex = estimateResult.getServerTypeIndex();
                    payTypeName = estimateResult.getServerTypeName(serverTypeIndex);
                } else {
                    serverTypeIndex = estimateResult.getServerTypeIndex(payTypeName);
                }
                for (int index = 0; index < serverLayout.getChildCount(); index++) {
                    View itemView = serverLayout.getChildAt(index);
                    TextBorderView serverTypeTextView = (TextBorderView) itemView.findViewById(R.id.car_call_tv_server);
                    ImageView fastImageView = (ImageView) itemView.findViewById(R.id.car_call_iv_server_tag_fast);
                    ImageView welfareImageView = (ImageView) itemView.findViewById(R.id.car_call_iv_server_tag_welf);
                    if (typeList.containsKey(index)) {
                        itemView.setVisibility(View.VISIBLE);
                        // No item is highlighted in simultaneous mode. Otherwise only the item at
                        // the chosen index gets the blue border and text.
                        if (!((estimateResult.require_level == 0) || serverTypeIndex != index)) {
                            serverTypeTextView.setBorderColor(ContextCompat.getColor(this, R.color.text_blue));
                            serverTypeTextView.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
                        } else {
                            serverTypeTextView.setBorderColor(ContextCompat.getColor(this, R.color.white));
                            serverTypeTextView.setTextColor(ContextCompat.getColor(this, R.color.text_minor_dark_gray));
                        }
                        // The fast tag marks the item at estimateResult.fast and the coupon tag
                        // the item at estimateResult.welf. Neither tag is shown in simultaneous
                        // mode.
                        if (!((estimateResult.require_level == 0) || estimateResult.fast != index)) {
                            fastImageView.setVisibility(View.VISIBLE);
                        } else {
                            fastImageView.setVisibility(View.GONE);
                        }
                        if (!((estimateResult.require_level == 0) || estimateResult.welf != index)) {
                            welfareImageView.setVisibility(View.VISIBLE);
                        } else {
                            welfareImageView.setVisibility(View.GONE);
                        }
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                }
            }
            // On the first pass the default provider is the one at the welf index, the item
            // carrying the coupon tag. The recursion then reaches the else branch and draws
            // prices.
            if (!estimateRequested) {
                estimateRequested = true;
                payTypeName = estimateResult.getServerTypeName(estimateResult.welf);
                setServerType(payTypeName);
            } else {
                updatePriceViews();
            }
        }
    }

    /**
     * The street taxi level hides remark, pay, insurance, provider and price rows and shows the
     * pay-the-driver tips. The online taxi level hides only insurance and providers and shows an
     * online-payment tip. Other levels show every row.
     */
    private void updateBottomViews() {
        View remarkLayout = findViewById(R.id.car_call_rl_remark);
        View payTypeLayout = findViewById(R.id.car_call_rl_pay_type);
        View insuranceLayout = findViewById(R.id.car_call_rl_insurance);
        View serverTypeLayout = findViewById(R.id.car_call_ll_server);
        View priceLayout = findViewById(R.id.car_call_rl_price);
        TextView tipTextView = (TextView) findViewById(R.id.car_call_tv_taxi_tip);
        TextView tipTextView2 = (TextView) findViewById(R.id.car_call_tv_taxi_tip_2);
        TextBorderView callButton = (TextBorderView) findViewById(R.id.car_call_tbv_call);
        callButton.setText("立即用车");
        if (estimateResult.require_level == -1) {
            remarkLayout.setVisibility(View.GONE);
            payTypeLayout.setVisibility(View.GONE);
            insuranceLayout.setVisibility(View.GONE);
            serverTypeLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView2.setVisibility(View.VISIBLE);
            tipTextView2.setText("当前城市出租车需面付司机车费，如需发票向司机索要");
        } else {
            remarkLayout.setVisibility(View.VISIBLE);
            payTypeLayout.setVisibility(View.VISIBLE);
            if (estimateResult.require_level == -2) {
                insuranceLayout.setVisibility(View.GONE);
                serverTypeLayout.setVisibility(View.GONE);
                tipTextView2.setVisibility(View.VISIBLE);
                tipTextView2.setText("当前城市出租车支持线上付款，如需发票向司机索取");
            } else {
                tipTextView2.setVisibility(View.GONE);
                insuranceLayout.setVisibility(View.VISIBLE);
                serverTypeLayout.setVisibility(View.VISIBLE);
            }
            priceLayout.setVisibility(View.VISIBLE);
            tipTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the price, arrival time, coupon rows and the call button. minPrice and maxPrice are
     * left holding pre-coupon amounts for the order and the company-rule request. actualPrice
     * stays -1 when nothing could be priced, which hides the coupon row.
     */
    private void updatePriceViews() {
        TextView priceTextView = (TextView) findViewById(R.id.car_call_tv_price);
        TextView expectTimeTextView = (TextView) findViewById(R.id.car_call_tv_expect_time);
        TextView noCarTextView = (TextView) findViewById(R.id.car_call_tv_no_car);
        TextView callTipTextView = (TextView) findViewById(R.id.car_call_tv_call_tip);
        View welfareLayout = findViewById(R.id.car_call_ll_welfare);
        TextView welfareTextView = (TextView) findViewById(R.id.car_call_tv_welfare);
        ImageView welfareImageView = (ImageView) findViewById(R.id.car_call_iv_welfare);
        TextBorderView callButton = (TextBorderView) findViewById(R.id.car_call_tbv_call);
        TextView payWelfareTextView = (TextView) findViewById(R.id.car_call_tv_pay_welfare);
        double welfarePrice = 0;
        double actualPrice = -1;
        if (welfareBean != null) {
            welfarePrice = welfareBean.price;
        }
        // Simultaneous mode collects the estimate of every provider flagged as available. It shows
        // the min to max range after the coupon, with each end floored at 0.
        if (estimateResult.require_level == 0) {
            callButton.setText("同时呼叫经济型");
            callTipTextView.setText("同时呼叫全部服务商");

            List<Estimate> estimates = new ArrayList<Estimate>();
            if (estimateResult.type.containsKey("didi") && estimateResult.type.get("didi")) {
                estimates.add(estimateResult.didi);
            }
            if (estimateResult.type.containsKey("shenzhou") && estimateResult.type.get("shenzhou")) {
                estimates.add(estimateResult.shenzhou);
            }
            if (estimateResult.type.containsKey("caocao") && estimateResult.type.get("caocao")) {
                estimates.add(estimateResult.caocao);
            }
            if (estimateResult.type.containsKey("yidao") && estimateResult.type.get("yidao")) {
                estimates.add(estimateResult.yidao);
            }
            if (estimateResult.type.containsKey("shouqi") && estimateResult.type.get("shouqi")) {
                estimates.add(estimateResult.shouqi);
            }

            if (estimates.size() == 0) {
                noCarTextView.setVisibility(View.VISIBLE);
                callTipTextView.setVisibility(View.GONE);
            } else {
                noCarTextView.setVisibility(View.GONE);
                callTipTextView.setVisibility(View.VISIBLE);

                double minPrice = 0.00;
                double maxPrice = 0.00;
                // Each estimate contributes real_price when favourable and price otherwise, and a
                // minimum of 0 means no value yet. For example, a plain price of 30 and a
                // favourable real_price of 28 give a range of 28 to 30.
                for (int i = 0; i < estimates.size(); i++) {
                    if (estimates.get(i).estimate_price.favourable) {
                        if ((minPrice == 0.00) || (minPrice > estimates.get(i).estimate_price.real_price)) {
                            minPrice = estimates.get(i).estimate_price.real_price;
                        }
                        if (maxPrice < estimates.get(i).estimate_price.real_price) {
                            maxPrice = estimates.get(i).estimate_price.real_price;
                        }
                    } else {
                        if ((minPrice == 0.00) || (minPrice > estimates.get(i).estimate_price.price)) {
                            minPrice = estimates.get(i).estimate_price.price;
                        }
                        if (maxPrice < estimates.get(i).estimate_price.price) {
                            maxPrice = estimates.get(i).estimate_price.price;
                        }
                    }
                }

                // Equal bounds are widened by 5, so a single price of 30 becomes 30 to 35.
                if (minPrice == maxPrice) {
                    maxPrice = minPrice + 5;
                }
                // The fields keep the pre-coupon range, and the locals are then reduced by the
                // coupon. With 28 to 30 and a 10 coupon, the screen shows 18~20 and actualPrice
                // becomes 20.
                this.minPrice = minPrice;
                this.maxPrice = maxPrice;

                if (maxPrice - welfarePrice <= 0) {
                    actualPrice = 0;
                } else {
                    actualPrice = maxPrice - welfarePrice;
                }

                if (minPrice - welfarePrice <= 0) {
                    minPrice = 0;
                } else {
                    minPrice = minPrice - welfarePrice;
                }

                if (maxPrice - welfarePrice <= 0) {
                    maxPrice = 0;
                } else {
                    maxPrice = maxPrice - welfarePrice;
                }
                priceTextView.setText(StringUtils.formatPrice(minPrice) + "~" + StringUtils.formatPrice(maxPrice));
            }

        } else {
            if (StringUtils.isNotEmpty(departureTime)) {
                callButton.setText("立即预约");
            } else {
                callButton.setText("立即用车");
            }

            // The no-car tip text is set here, and its visibility is decided by the arrival-time
            // branch below.
            callTipTextView.setText("附近暂无车辆");

            Estimate currentEstimate = null;
            // The provider's estimate is used only when its flag is present and true. Otherwise
            // the screen shows the no-car state with zero price and time.
            if (estimateResult.type.containsKey(payTypeName) && estimateResult.type.get(payTypeName)) {
                currentEstimate = getEstimateByType(estimateResult, payTypeName);
            }

            if (currentEstimate != null) {
                noCarTextView.setVisibility(View.GONE);
                // Favourable estimates use real_price. For example, a price of 35 with a 10 coupon
                // shows 25, sets actualPrice to 25 and keeps minPrice at 35. A coupon of 40 shows
                // 0.
                if (currentEstimate.estimate_price.favourable) {
                    minPrice = currentEstimate.estimate_price.real_price;
                    if (currentEstimate.estimate_price.real_price - welfarePrice <= 0) {
                        actualPrice = 0;
                        priceTextView.setText("0");
                    } else {
                        actualPrice = currentEstimate.estimate_price.real_price - welfarePrice;
                        priceTextView.setText(StringUtils.formatPrice(currentEstimate.estimate_price.real_price - welfarePrice));
                    }
                } else {
                    minPrice = currentEstimate.estimate_price.price;
                    if (currentEstimate.estimate_price.price - welfarePrice <= 0) {
                        actualPrice = 0;
                        priceTextView.setText("0");
                    } else {
                        actualPrice = currentEstimate.estimate_price.price - welfarePrice;
                        priceTextView.setText(StringUtils.formatPrice(currentEstimate.estimate_price.price - welfarePrice));
                    }
                }

                // The arrival time is shown only when a car is reported. Minutes at or above 20
                // display as "20", so "25.5" shows 20 and "15" shows 15. A missing value shows 0.
                if ((currentEstimate.min_duration != null) && currentEstimate.min_duration.has_car) {
                    callTipTextView.setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(currentEstimate.min_duration.min_duration)) {
                        if (Double.valueOf(currentEstimate.min_duration.min_duration) >= 20) {
                            expectTimeTextView.setText("20");
                        } else {
                            expectTimeTextView.setText(currentEstimate.min_duration.min_duration);
                        }
                    } else {
                        expectTimeTextView.setText("0");
                    }
                } else {
                    callTipTextView.setVisibility(View.VISIBLE);
                    expectTimeTextView.setText("0");
                }
            } else {
                noCarTextView.setVisibility(View.VISIBLE);
                callTipTextView.setVisibility(View.GONE);
                priceTextView.setText("0");
                expectTimeTextView.setText("0");
                minPrice = 0;
            }

            // A single provider has one price, so the average sent with the order equals that
            // price.
            maxPrice = minPrice;
        }

        // The coupon row is shown only when a price was computed and a coupon with an id other
        // than -1 is held. The colour span covers from index 3 to the last character, the amount
        // after the three-character prefix.
        if (actualPrice != -1 && welfareBean != null && (welfareBean.id != -1)) {
            welfareLayout.setVisibility(View.VISIBLE);
            String priceText = "券已抵" + StringUtils.formatPrice(welfareBean.price) + "元";
            CharSequence welfareString = new SpanTextBuilder.Builder(priceText)
                    .setColor(3, priceText.length() - 1, ContextCompat.getColor(this, R.color.text_orange))
                    .build();
            welfareTextView.setText(welfareString);
        } else {
            welfareLayout.setVisibility(View.GONE);
        }

        // The personal-coupon hint uses the pre-coupon minPrice minus the personal coupon, floored
        // at 0, when paying by company. When paying personally it shows actualPrice. For example,
        // a price of 35 and a personal coupon of 10 show a post-coupon price of 25.
        if (ownWelfareBean != null && (ownWelfareBean.id != -1)) {
            payWelfareTextView.setVisibility(View.VISIBLE);
            if ("Company".equals(payType)) {
                if (ownWelfareBean == null) {
                    payWelfareTextView.setText("暂无可用优惠券");
                } else {
                    String priceText;
                    if (minPrice - ownWelfareBean.price < 0) {
                        priceText = "券后价0元";
                    } else {
                        priceText = "券后价" + StringUtils.formatPrice(minPrice - ownWelfareBean.price) + "元";
                    }
                    CharSequence payWelfareString = new SpanTextBuilder.Builder(priceText)
                            .setColor(3, priceText.length() - 1, ContextCompat.getColor(this, R.color.text_orange))
                            .build();
                    payWelfareTextView.setText(payWelfareString);
                }
            } else {
                String priceText = "券后价" + StringUtils.formatPrice(actualPrice) + "元";
                CharSequence payWelfareString = new SpanTextBuilder.Builder(priceText)
                        .setColor(3, priceText.length() - 1, ContextCompat.getColor(this, R.color.text_orange))
                        .build();
                payWelfareTextView.setText(payWelfareString);
            }

        } else {
            payWelfareTextView.setVisibility(View.GONE);
        }

        // The online taxi level never shows the no-car label.
        if (estimateResult.require_level == -2) {
            noCarTextView.setVisibility(View.GONE);
        }

        // Reservations hide the arrival-time row and the no-car tip.
        if (StringUtils.isNotEmpty(departureTime)) {
            callTipTextView.setVisibility(View.GONE);
            findViewById(R.id.car_call_ll_call_time).setVisibility(View.GONE);
        } else {
            findViewById(R.id.car_call_ll_call_time).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the estimate field matching the provider key. Any other key, including "" and
     * "taxi", returns null.
     */
    private Estimate getEstimateByType(EstimateResult estimateResult, String curPayTypeName) {
        Estimate curEstimate = null;
        if ("didi".equals(curPayTypeName)) {
            curEstimate = estimateResult.didi;
        } else if ("shenzhou".equals(curPayTypeName)) {
            curEstimate = estimateResult.shenzhou;
        } else if ("caocao".equals(curPayTypeName)) {
            curEstimate = estimateResult.caocao;
        } else if ("yidao".equals(curPayTypeName)) {
            curEstimate = estimateResult.yidao;
        } else if ("dida".equals(curPayTypeName)) {
            curEstimate = estimateResult.dida;
        } else if ("shouqi".equals(curPayTypeName)) {
            curEstimate = estimateResult.shouqi;
        }
        return curEstimate;
    }

    /**
     * Empty means company payment is allowed. It holds the server's message after a failed
     * company-rule check, and is cleared on success or when an approval is present.
     */
    private String companyPayError = "";

    /**
     * Asks the server whether the company pays for this ride. The request sends the ride time,
     * start point, level, average price and a cross-city flag. A failure while company payment is
     * selected switches to personal payment. Either outcome re-runs setServerType to redraw.
     */
    private void requestCompanyRule() {
        String date = StringUtils.isEmpty(departureTime) ?
                DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : departureTime;
        // Level 0 is checked as 600 and level -2 as 1000. Other levels are sent as they are.
        int requireLevel = estimateResult.require_level == 0 ? 600 : (estimateResult.require_level == -2) ? 1000 : estimateResult.require_level;
        // The ride counts as cross-city only when the city names differ (or the start name is
        // empty) and the ids differ. For example, ids 1 and 2 with different names give true.
        boolean usecar_type = (StringUtils.isNotEmpty(cityName) && cityName.equals(endCityName)) || (cityId == endCityId) ? false : true;

        String url = ApiUrls.getCompanyRuleUrl(date, startLng, startLat, requireLevel, StringUtils.formatPrice((minPrice + maxPrice) / 2.0), usecar_type);
        GetRequest request = HttpRequests.get(url);
        request.tag(companyRuleTag);
        request.execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse> response) {
                companyPayError = "";
                setServerType(payTypeName);
            }

            @Override
            public void onError(Response<ResultResponse> response) {
                // The message is kept even when paying personally, so a later tap on company
                // payment shows it instead of switching.
                companyPayError = response.getException().getMessage();
                if ("Company".equals(payType)) {
                    if (StringUtils.isNotEmpty(response.getException().getMessage())) {
                        ToastUtil.show(CarCallActivity.this, response.getException().getMessage());
                    }
                    payType = "Own";
                    setServerType(payTypeName);
                }
            }
        });
    }

    /**
     * The parameter is the requested state, which applies only when neither forced case holds.
     * Under company payment, either the taxi insurance bought for one provider, or other insurance
     * bought or cancellation not allowed, keeps insurance on with the toggle disabled. With
     * personal payment the user's choice always applies.
     */
    private void updateInsuranceUi(boolean insured) {
        ImageView insuranceTipImageView = (ImageView) findViewById(R.id.car_call_iv_insu_tip);
        TextView insuranceNameTextView = (TextView) findViewById(R.id.car_call_tv_insu_name);
        ImageView insuranceImageView = (ImageView) findViewById(R.id.car_call_iv_insurance);

        if (("Company".equals(payType)) && ("didi".equals(payTypeName)) && userInfo.buy_taxi_insurance) {
            this.insured = true;
            insuranceImageView.setEnabled(false);
            insuranceTipImageView.setVisibility(View.GONE);
            insuranceImageView.setImageResource(R.mipmap.person_icon_choice_select);
            insuranceNameTextView.setText(StringUtils.isEmpty(userInfo.taxi_insurance_name) ? "" : userInfo.taxi_insurance_name);
        } else if (("Company".equals(payType)) && (userInfo.buy_other_insurance || (!userInfo.all_taxi_insurance_settings.cancel_setting))) {
            this.insured = true;
            insuranceImageView.setEnabled(false);
            insuranceTipImageView.setVisibility(View.VISIBLE);
            insuranceImageView.setImageResource(R.mipmap.person_icon_choice_select);
            insuranceNameTextView.setText(StringUtils.isEmpty(userInfo.other_taxi_insurance_name) ? "" : userInfo.other_taxi_insurance_name);
        } else {
            this.insured = insured;
            insuranceImageView.setEnabled(true);
            insuranceTipImageView.setVisibility(View.VISIBLE);
            if (this.insured) {
                insuranceImageView.setImageResource(R.mipmap.person_icon_choice_select);
            } else {
                insuranceImageView.setImageResource(R.mipmap.person_icon_choice_normal);
            }
            insuranceNameTextView.setText(StringUtils.isEmpty(userInfo.other_taxi_insurance_name) ? "" : userInfo.other_taxi_insurance_name);
        }
    }

    /**
     * Stores the pay side, swaps the selected background, and shows the remark-required dot when
     * the WriteNote preference is on, company payment is chosen and no remark use is set. It then
     * redraws insurance and the provider row, which recomputes coupons for the new side.
     */
    private void setPayType(String payType) {
        View personPayLayout = findViewById(R.id.car_call_ll_pay_person);
        View companyPayLayout = findViewById(R.id.car_call_ll_pay_company);
        ImageView noteImageView = (ImageView) findViewById(R.id.car_call_iv_remark_tag);
        this.payType = payType;
        if ("Company".equals(payType)) {
            personPayLayout.setBackgroundResource(R.drawable.shape_bg_white_bd_dark_gray_x2_c6);
            companyPayLayout.setBackgroundResource(R.drawable.shape_bg_blue_bd_blue_gray_x2_c6);
            if (Preferences.getBoolean(this, "EnterPrise_UserInfo", "WriteNote", false) && "Company".equals(this.payType) && StringUtils.isEmpty(remarkUse)) {
                noteImageView.setVisibility(View.VISIBLE);
            } else {
                noteImageView.setVisibility(View.GONE);
            }
        } else {
            personPayLayout.setBackgroundResource(R.drawable.shape_bg_blue_bd_blue_gray_x2_c6);
            companyPayLayout.setBackgroundResource(R.drawable.shape_bg_white_bd_dark_gray_x2_c6);
            noteImageView.setVisibility(View.GONE);
        }
        updateInsuranceUi(insured);
        updateServerTypeUi();
    }

    /**
     * 重写Activity的 onActivityResult 方法
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 returns the picked passenger and switches to on-behalf mode. Request 200
        // returns the remark and, if checkAndCall sent the user there, resumes the call. Request
        // 300 returns the chosen coupon and only redraws prices.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            firstPerson = false;
            commonContact = (CommonContact) data.getExtras().get("CommonContact");
            updateCallMode(1);
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            remarkUse = data.getStringExtra("remark_use");
            remarkAttri = (ProjectCenter) data.getExtras().get("remark_attri");
            remarkMemo = data.getStringExtra("remark_memo");
            TextView remarkTextView = (TextView) findViewById(R.id.car_call_tv_remark);
            remarkTextView.setText(BaseBean.getRemark(remarkUse, remarkAttri == null ? "" : remarkAttri.name, remarkMemo));
            // Clearing the flag before resuming stops a later remark edit from placing an order on
            // its own.
            if (remarkPending) {
                remarkPending = false;
                checkAndCall();
            }
        }
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            welfareBean = (WelfareBean) data.getExtras().get("WelfareBean");
            updatePriceViews();
        }
    }

    /**
     * Validates and then places the order. The approval checks apply only when paying by company
     * under an approval. The estimate checks apply always. A required but missing remark opens a
     * dialog, and repeated taps within five seconds are refused.
     */
    private void checkAndCall() {
        if ((approveId != -1) && ("Company".equals(payType))) {
            List<ApprovalDetailBean.DataBean.ItemsBean.DetailBean.CityBean> cityLists = approvalDetail.getCities();
            if (cityLists != null) {
                // The city check runs only for a non-empty list and a positive start city id. Both
                // the start and the end city ids must appear in the list.
                if ((cityLists.size() > 0) && (cityId > 0)) {
                    boolean hasStartCity = false;
                    boolean hasEndCity = false;
                    for (int i = 0; i < cityLists.size(); i++) {
                        if (cityId == cityLists.get(i).getId()) {
                            hasStartCity = true;
                        }
                        if (endCityId == cityLists.get(i).getId()) {
                            hasEndCity = true;
                        }
                    }
                    if (!hasStartCity) {
                        ToastUtil.show(CarCallActivity.this, "出发城市不符合审批规则，请重新选择");
                        return;
                    } else if (!hasEndCity) {
                        ToastUtil.show(CarCallActivity.this, "到达城市不符合审批规则，请重新选择");
                        return;
                    }
                }
            }

            // The ride time is the current time when no day was chosen, and the parsed departure
            // time otherwise. It must lie within the approval's begin and end times, and times
            // equal to either bound pass. An empty bound is not checked.
            long currentTime = (calendarDate == null) ? System.currentTimeMillis() :
                    DateUtil.parse(departureTime, "yyyy-MM-dd HH:mm:ss").getTime();
            if (StringUtils.isNotEmpty(approvalDetail.getBegin_at())) {
                long approvalBeginTime = DateUtil.parse(approvalDetail.getBegin_at(), "yyyy-MM-dd HH:mm:ss").getTime();
                if (currentTime - approvalBeginTime < 0) {
                    ToastUtil.show(CarCallActivity.this, "用车时间不符合审批规则，请重新选择");
                    return;
                }
            }
            if (StringUtils.isNotEmpty(approvalDetail.getEnd_at())) {
                long approvalEndTime = DateUtil.parse(approvalDetail.getEnd_at(), "yyyy-MM-dd HH:mm:ss").getTime();
                if (approvalEndTime - currentTime < 0) {
                    ToastUtil.show(CarCallActivity.this, "用车时间不符合审批规则，请重新选择");
                    return;
                }
            }

            List<ApprovalDetailBean.DataBean.ItemsBean.DetailBean.TypesBean> typeList = approvalDetail.getTypes();
            // The car-class check is skipped for the street taxi key and for an empty type list.
            // Simultaneous mode (key "") needs economy in the list, and any other key needs the
            // label from getCarTypeName.
            if (!"taxi".equals(payTypeName)) {
                if (typeList != null) {
                    if (typeList.size() > 0) {
                        boolean hasEconomyType = false;
                        boolean hasCurrentType = false;
                        for (int i = 0; i < typeList.size(); i++) {
                            if ("经济型".equals(typeList.get(i).getName())) {
                                hasEconomyType = true;
                            }
                            if (getCarTypeName().equals(typeList.get(i).getName())) {
                                hasCurrentType = true;
                            }
                        }
                        if (("".equals(payTypeName)) && !hasEconomyType) {
                            ToastUtil.show(CarCallActivity.this, "选择车型不符合审批规则，请重新选择");
                            return;
                        } else if (!"".equals(payTypeName) && !hasCurrentType) {
                            ToastUtil.show(CarCallActivity.this, "选择车型不符合审批规则，请重新选择");
                            return;
                        }
                    }
                }
            }
        }

        // An unfetched entry is fetched again instead of ordered, so the user has to press call
        // again once the estimate arrives. The other branches refuse classes with no providers and
        // taxi levels that are unavailable.
        if (((estimateResult.rule > 0) && (estimateResult.require_level > 0) && !estimateResult.hasGetData) ||
                ((estimateResult.rule == -2) && !estimateResult.hasGetData)) {
            fetchEstimate(estimateResult.rule, estimateResult.require_level);
        } else if ((estimateResult.require_level != -1) && (estimateResult.getServerType().size() == 0)) {
            ToastUtil.show(CarCallActivity.this, "当前车型暂无服务商可用，请选择其他车型");
        } else if ((estimateResult.require_level == -1) && (priceRule.getEstimateResult("-1") == null)) {
            ToastUtil.show(CarCallActivity.this, "出租车服务暂不可用，请选择其他车型");
        } else if ((estimateResult.require_level == -2) &&
                (!estimateResult.type.containsKey("dida") || !estimateResult.type.get("dida"))) {
            ToastUtil.show(CarCallActivity.this, "出租车服务暂不可用，请选择其他车型");
        } else {
            boolean writeNote = Preferences.getBoolean(this, "EnterPrise_UserInfo", "WriteNote", false);
            // With the WriteNote preference on, a company-paid non-street-taxi ride needs a remark
            // use. "Go fill" marks the call as pending and taps the remark row programmatically.
            if ((estimateResult.require_level != -1) && writeNote &&
                    "Company".equals(payType) && StringUtils.isEmpty(remarkUse)) {
                DialogHelper.showConfirmDialog(CarCallActivity.this, "企业支付备注必填", "企业支付请补充填写备注信息",
                        "稍等下", "去填写", CarCallActivity::onDismissClick, (dialog, which) -> {
                            dialog.dismiss();
                            remarkPending = true;
                            onClick(findViewById(R.id.car_call_tv_remark));
                        });
            } else {
                // A remaining time of -1 is taken to mean the five-second window since
                // lastOrderTime has passed. The timestamp is updated before the request, so a
                // failed order still starts a new window.
                if (DateUtil.getRemainSeconds(lastOrderTime, 5000L) == -1) {
                    lastOrderTime = System.currentTimeMillis();
                    createOrder();
                } else {
                    ToastUtil.show(CarCallActivity.this, "请等待" + DateUtil.getRemainSeconds(lastOrderTime, 5000L) + "秒后再操作");
                }
            }
        }
    }

    /**
     * Maps the selected level to the label compared with the approval's allowed types. Both taxi
     * levels give the taxi label, and level 0 or unknown levels give "".
     */
    private String getCarTypeName() {
        String carTypeName = "";
        if ((estimateResult.require_level == -1) || (estimateResult.require_level == -2)) {
            carTypeName = "出租车";
        } else if (estimateResult.require_level == 600) {
            carTypeName = "经济型";
        } else if (estimateResult.require_level == 900) {
            carTypeName = "优享型";
        } else if (estimateResult.require_level == 100) {
            carTypeName = "舒适型";
        } else if (estimateResult.require_level == 400) {
            carTypeName = "商务型";
        } else if (estimateResult.require_level == 200) {
            carTypeName = "豪华型";
        }
        return carTypeName;
    }

    /**
     * Saves the address pair to history before posting, whatever the outcome. On success with data
     * it opens the waiting screen with the order number, pay side and start point, and this screen
     * stays in the back stack.
     */
    private void createOrder() {
        saveHistoryAddress();
        PostRequest request = HttpRequests.post(ApiUrls.CREATE_CAR_ORDER_URL);
        request.tag(createOrderTag);
        request.params(buildOrderParams());
        request.execute(new JsonCallback<ResultResponse<CarOrder>>(this, "创建订单中...") {
            @Override
            public void onSuccess(Response<ResultResponse<CarOrder>> response) {
                ResultResponse<CarOrder> resultResponse = response.body();
                CarOrder carOrder = resultResponse.data;
                if (carOrder != null) {
                    ToastUtil.show(CarCallActivity.this, "创建订单成功");
                    Intent intent = new Intent(CarCallActivity.this, CarWaitActivity.class);
                    intent.putExtra("order_no", carOrder.no);
                    intent.putExtra("pay_type", payType);
                    intent.putExtra("Latlng_from", new LatLng(startLat, startLng));
                    CarCallActivity.this.startActivity(intent);
                } else {
                    ToastUtil.showLong(CarCallActivity.this, "创建订单失败");
                }
            }

            @Override
            public void onError(Response<ResultResponse<CarOrder>> response) {
                ToastUtil.show(CarCallActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Builds the form fields for the create-order request from the selected estimate, passenger,
     * remark, approval, insurance and device state.
     */
    private Map<String, String> buildOrderParams() {
        Map<String, String> params = new HashMap<>();
        params.put("city_id", cityId + "");
        params.put("flat", startLat + "");
        params.put("flng", startLng + "");
        // Start and end names are trimmed, and the end detail line is sent as end_address.
        // app_time is always the moment of ordering.
        params.put("start_name", startAddress.trim());
        params.put("tlat", endLat + "");
        params.put("tlng", endLng + "");
        params.put("end_name", endAddress.trim());
        params.put("end_address", endAddressContent.trim());
        params.put("app_time", DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

        // Simultaneous call and both taxi levels send rule 301 with level 600, the same pair the
        // online taxi fetch uses. Other levels send their own rule and level.
        if ((estimateResult.require_level == 0) || (estimateResult.require_level == -1) || (estimateResult.require_level == -2)) {
            params.put("rule", "301");
            params.put("require_level", "600");
        } else {
            params.put("rule", estimateResult.rule + "");
            params.put("require_level", estimateResult.require_level + "");
        }
        // The street taxi level sends the "taxi" source, a zero price, personal payment and an
        // immediate type timed now, with no remark fields. Other levels send the provider
        // parameter, the average price (28 and 30 give "29.0"), the pay side and the reservation
        // data.
        if (estimateResult.require_level == -1) {
            params.put("source", "taxi");
            params.put("estimate_price", 0 + "");
            params.put("pay_type", "Own");
            params.put("type", 0 + "");
            params.put("departure_time", DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            params.put("source", estimateResult.getServerIndexParam(payTypeName));
            params.put("estimate_price", ((minPrice + maxPrice) / 2.0) + "");
            params.put("pay_type", payType);
            params.put("type", (StringUtils.isEmpty(departureTime) ? 0 : 1) + "");
            if (StringUtils.isEmpty(departureTime)) {
                params.put("departure_time", "");
            } else {
                params.put("departure_time", departureTime);
            }
            params.put("memo_category", remarkUse);
            params.put("project_id", remarkAttri == null ? "" : (remarkAttri.id + ""));
            params.put("memo", remarkMemo);
        }
        params.put("instead_call", insteadCall + "");
        params.put("passenger_name", commonContact.name);
        params.put("passenger_phone", commonContact.mobile);
        if (approveId != -1) {
            params.put("approve_id", approveId + "");
            params.put("approve_item_id", approveItemId);
        }

        // Insurance details go only with non-taxi levels that are insured. Sex "male" becomes "1"
        // and any other non-empty value "0". The id type and number come from the contact's
        // default certificate. Missing values are put as null.
        if ((estimateResult.require_level >= 0) && insured) {
            params.put("insured", "true");
            if (StringUtils.isNotEmpty(commonContact.birthday)) {
                params.put("birthday", commonContact.birthday);
            } else {
                params.put("birthday", null);
            }
            if (StringUtils.isNotEmpty(commonContact.sex)) {
                params.put("sex", "male".equals(commonContact.sex) ? "1" : "0");
            } else {
                params.put("sex", null);
            }
            if (commonContact.getDefaultCertificate() != null) {
                params.put("id_type", CertificateType.switchIdType(commonContact.getDefaultCertificate().kind));
                params.put("id_no", commonContact.getDefaultCertificate().no);
            } else {
                params.put("id_type", null);
                params.put("id_no", null);
            }
        } else {
            params.put("insured", "false");
        }

        // Device uuid and IP are sent only when the phone-state permission is granted. They fall
        // back to "unknown" when it is not granted or when the value is empty.
        if (UserPermissionActivity.hasPermission(this, permissions[0])) {
            params.put("device_uuid", StringUtils.isEmpty(DeviceUtil.getDeviceUuid(this)) ? "unknown" : DeviceUtil.getDeviceUuid(this));
            params.put("device_ip", StringUtils.isEmpty(DeviceUtil.getIpAddress()) ? "unknown" : DeviceUtil.getIpAddress());
        } else {
            params.put("device_uuid", "unknown");
            params.put("device_ip", "unknown");
        }
        return params;
    }

    /**
     * Created on the first history save and reused after that.
     */
    private CarHisAddressDao carHisAddressDao;

    /**
     * Records both addresses, their display names, coordinates and cities with the current time,
     * each time an order is attempted.
     */
    private void saveHistoryAddress() {
        if (carHisAddressDao == null) {
            carHisAddressDao = CarHisAddressDao.getInstance(this);
        }
        CarHisAddress carHisAddress = new CarHisAddress();
        carHisAddress.start_address_name = startAddress;
        carHisAddress.start_address_displayname = startAddressContent;
        carHisAddress.start_lat = startLat;
        carHisAddress.start_lng = startLng;
        carHisAddress.start_city = cityName;
        carHisAddress.start_city_id = cityId;
        carHisAddress.end_address_name = endAddress;
        carHisAddress.end_address_displayname = endAddressContent;
        carHisAddress.end_lat = endLat;
        carHisAddress.end_lng = endLng;
        carHisAddress.end_city = endCityName;
        carHisAddress.end_city_id = endCityId;
        carHisAddress.save_time = System.currentTimeMillis();
        carHisAddressDao.save(carHisAddress);
    }

    /**
     * Handler for the dialog's "wait" button, which only closes the dialog.
     */
    static final void onDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
