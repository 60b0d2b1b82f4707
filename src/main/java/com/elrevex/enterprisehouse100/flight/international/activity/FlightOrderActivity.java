/*
 * Drives the order form for an international flight: it shows the chosen itinerary and verified
 * fare, lets the user pick passengers, a contact, insurance, remarks and e-itinerary delivery,
 * then re-verifies the price and posts the order. Intent extras read in initDatas feed setDatas,
 * while loadInsurances fetches insurance products asynchronously and sets insuranceLoaded when
 * they arrive. Selection screens report back through onActivityResult by request code (100
 * passengers, 200 contact, 300 insurances, 400 remarks, 500 child insurance). Each change to
 * passengers or insurance ends in recalcInsurance and refreshTotal, so the shown total follows
 * contacts and insuranceData. Confirming runs the checks in onClick, then checkInsuranceAndSubmit,
 * verifyPrice and submitOrder, whose body comes from buildOrderJson.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivityKT;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.activity.AgeChecker;
import com.elrevex.enterprisehouse100.flight.inland.adapter.OrderInsuranceAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.international.dialog.FlightRuleDialog;
import com.elrevex.enterprisehouse100.flight.international.adapter.PassengerAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.TicketDetailAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.hotel.wight.MyRecycleView;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.bean.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.form.ContactSelector;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.AppUtils;
import com.elrevex.enterprisehouse100.util.DateUtil;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view registered in findViews reports to the single onClick switch below, which dispatches
 * on the view id.
 */
public class FlightOrderActivity extends BaseActivity {

    private ImageView backButton;
    private MyListView ticketDetailList;
    private TicketDetailAdapter ticketDetailAdapter;
    private TextView ticketFee, tofFee, refundExplain, luggageExplain, contactText;
    private TextView selectPassenger;
    private MyListView passengerList;
    /**
     * The single order contact, kept apart from the passengers in contacts. It is set by the
     * contact picker or, while still null, from the first returned passenger, and validateContact
     * sets it back to null when no usable name exists.
     */
    private CommonContact contact;
    private RelativeLayout selectContact;
    private TextView remarkText, totalPriceText, confirmOrder;
    private FlightServiceResultBean serviceResult;
    private FlightServiceVerifyBean verifyBean;
    private FlightOrderBean approvalDetail;
    private PassengerAdapter passengerAdapter;
    private List<PlaneInsurance> insurances;
    /**
     * Insurance products shown in the list. Each product's isSelect flag and its child products'
     * flags decide what is priced and ordered, and each product's ps list holds copies of the
     * passengers.
     */
    private ArrayList<PlaneInsurance> insuranceData = new ArrayList<>();
    /**
     * Selected passengers. Their count multiplies both the fare and the insurance sum, and it is
     * sent as adultCount when the price is verified.
     */
    private ArrayList<CommonContact> contacts = new ArrayList<>();
    private RelativeLayout orderEmail;
    private ImageView emailImage;
    private TextView enterprisePay, oneselfPay, detailDate, detailTime, detailCity;
    private City fromCity, toCity;
    private ProjectCenter projectCenter;
    private RelativeLayout detailLayout;
    /**
     * insuranceLoaded becomes true only when the insurance request succeeds. Until then the
     * insurance card stays hidden, passengers are not attached to products, and the insurance
     * reminder before submitting is skipped.
     */
    private boolean isSingle, insuranceLoaded;
    private String cabinType, approveItemId;
    /**
     * -1 means the order is not tied to an approval. Any other value turns on the passenger name
     * check on confirm and adds approve_id to the order body.
     */
    private int approveId;
    private ActivityStack activityStack;
    private TextView beware, consentNotice, consentText, consentNoticeLong, rule;
    private ImageView consentImage;
    /**
     * Consent starts checked. emailEnabled mirrors the e-itinerary tick and decides whether the
     * contact's email goes into the order.
     */
    private boolean consentChecked = true, emailEnabled;
    /**
     * insuranceTotal is rebuilt from zero by recalcInsurance; taxTotal is added to the per-person
     * fare in refreshTotal.
     */
    private double taxTotal, insuranceTotal = 0;
    private double totalPrice;
    /**
     * Certificate types the fare accepts, each followed by a space. It is built in initDatas and
     * searched with contains when passengers come back from the picker.
     */
    private String supportCards = "";
    private String remarkUse = "";
    private String remarkMemo = "";
    /**
     * Built on first use from the first fare rule and then reused by the rule, refund and luggage
     * links.
     */
    private FlightRuleDialog ruleDialog;
    private OrderInsuranceAdapter insuranceAdapter;
    private MyRecycleView insuranceList;
    private CardView insuranceLayout;
    /**
     * Position of the product whose child-insurance screen is open. openChildInsurance sets it and
     * the request 500 result reads it; it stays -1 until a child screen has been opened.
     */
    private int selectedInsuranceIndex = -1;

    // Tags
    public final String orderRequestTag = getClass().getSimpleName() + "_intl_flight_comfirm_order";
    /**
     * Each network request is tagged with one of these names, which are derived from the class's
     * simple name.
     */
    public final String insuranceRequestTag = getClass().getSimpleName() + "_intl_insurance_request";
    public final String verifyRequestTag = getClass().getSimpleName() + "_intl_flight_verify_price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initDatas must read the extras before findViews and setDatas use
        // them. loadInsurances runs last because its callback writes into the adapter that
        // setDatas creates.
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_flight_order);
        initDatas();
        findViews();
        setDatas();
        loadInsurances();
    }

    private void initDatas() {
        // getExtras() is dereferenced directly, so the screen expects to be started with an extras
        // bundle holding the cities, the service result and the verify data.
        fromCity = (City) getIntent().getExtras().get("fromCity");
        toCity = (City) getIntent().getExtras().get("togoCity");
        isSingle = getIntent().getBooleanExtra("isSingle", true);
        approveId = getIntent().getIntExtra("approve_id", -1);
        approveItemId = getIntent().getStringExtra("approve_item_id");
        approvalDetail = (FlightOrderBean) getIntent().getExtras().get("approvalDetail");
        serviceResult = (FlightServiceResultBean) getIntent().getExtras().get("ServiceResult");
        verifyBean = (FlightServiceVerifyBean) getIntent().getExtras().get("Verify");
        cabinType = (String) getIntent().getExtras().get("cabinType");
        // Example: supportCards entries "A" and "B" give the string "A B ", with each code
        // followed by a space.
        if (verifyBean != null && verifyBean.supportCards != null && verifyBean.supportCards.size() > 0) {
            for (int i = 0; i < verifyBean.supportCards.size(); i++) {
                supportCards = supportCards + verifyBean.supportCards.get(i) + " ";
            }
        }
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.flight_order_back);
        ticketDetailList = (MyListView) findViewById(R.id.ticket_ditail_list);
        ticketFee = (TextView) findViewById(R.id.ticket_fee);
        tofFee = (TextView) findViewById(R.id.tof_fee);
        refundExplain = (TextView) findViewById(R.id.refund_explain);
        luggageExplain = (TextView) findViewById(R.id.luggage_explain);
        selectPassenger = (TextView) findViewById(R.id.select_passenger);
        passengerList = (MyListView) findViewById(R.id.passenger_list);
        selectContact = (RelativeLayout) findViewById(R.id.select_contact);
        remarkText = (TextView) findViewById(R.id.edit_text);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        confirmOrder = (TextView) findViewById(R.id.comfirm_order);
        insuranceList = (MyRecycleView) findViewById(R.id.insurance_list_view);
        insuranceLayout = (CardView) findViewById(R.id.insurance_layout);
        orderEmail = (RelativeLayout) findViewById(R.id.order_email);
        emailImage = (ImageView) findViewById(R.id.email_image);
        enterprisePay = (TextView) findViewById(R.id.enterprise_pay);
        oneselfPay = (TextView) findViewById(R.id.oneself_pay);
        detailDate = (TextView) findViewById(R.id.detail_date);
        detailTime = (TextView) findViewById(R.id.detail_time);
        detailCity = (TextView) findViewById(R.id.detail_city);
        contactText = (TextView) findViewById(R.id.contact_text);
        rule = (TextView) findViewById(R.id.rule);
        detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);
        // The rule and detail views get their listeners here, before the remaining views are bound
        // below.
        rule.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        beware = (TextView) findViewById(R.id.beware);
        consentImage = (ImageView) findViewById(R.id.consent_image);
        consentNotice = (TextView) findViewById(R.id.consent_notice);
        consentText = (TextView) findViewById(R.id.consent_text);
        consentNoticeLong = (TextView) findViewById(R.id.consent_notice_long);

        enterprisePay.setOnClickListener(this);
        oneselfPay.setOnClickListener(this);
        remarkText.setOnClickListener(this);
        orderEmail.setOnClickListener(this);
        consentImage.setOnClickListener(this);
        consentNotice.setOnClickListener(this);
        consentText.setOnClickListener(this);
        consentNoticeLong.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refundExplain.setOnClickListener(this);
        luggageExplain.setOnClickListener(this);
        selectPassenger.setOnClickListener(this);
        selectContact.setOnClickListener(this);
        confirmOrder.setOnClickListener(this);
    }

    private void setDatas() {
        CalendarDate departDate = null;
        // Both the date label and the duration come from the first flight detail, and the date
        // from its first segment.
        if (serviceResult != null && serviceResult.flightDetails.size() > 0) {
            departDate = CalendarDate.parseDate(serviceResult.flightDetails.get(0).segments.get(0).org.time);
        }
        // The label joins month_day, the weekday and the text after the first space of the
        // departure time, so org.time must hold a date and a time separated by a space.
        detailDate.setText(departDate.month_day + "  " + DateUtil.getWeekDay(departDate) + " " +
                serviceResult.flightDetails.get(0).segments.get(0).org.time.split(" ")[1]);
        detailTime.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(0).durationHourMinute));
        // A city short name that contains a slash shows only its part before the first slash; for
        // example, "X/Y" becomes "X".
        detailCity.setText((fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name) + "-" + (toCity.short_name.contains("/") ? toCity.short_name.split("/")[0] : toCity.short_name));
        passengerAdapter = new PassengerAdapter(this, contacts, true);
        passengerList.setAdapter(passengerAdapter);
        ticketDetailAdapter = new TicketDetailAdapter(this, serviceResult);
        ticketDetailList.setAdapter(ticketDetailAdapter);
        insuranceList.setLayoutManager(new LinearLayoutManager(this));
        // The adapters hold the same lists this activity later changes in place, so calling
        // notifyDataSetChanged after each change is enough to redraw them.
        insuranceAdapter = new OrderInsuranceAdapter(this, insuranceData, false);
        insuranceList.setAdapter(insuranceAdapter);
        ticketFee.setText("￥" + verifyBean.ry_price);
        // The tax is shown truncated to a whole number; for example, 356.8 shows as 356.
        tofFee.setText("￥" + ((int) verifyBean.tax));
        // totalPrice is first set to the fare, but recalcInsurance ends in refreshTotal, which
        // overwrites it. With no passengers yet, the shown total is 0.
        totalPrice = Double.valueOf(verifyBean.ry_price);
        recalcInsurance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flight_order_back:
                // Leaving asks for confirmation only once a passenger or a contact has been
                // chosen; otherwise the screen closes at once.
                if ((contacts != null && contacts.size() > 0) || contact != null) {
                    DialogHelper.showConfirmDialog(this, "您的订单尚未填写完成," + "是否离开当前页面", "取消", "离开", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dia, int i) {
                            dia.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dia, int i) {
                            dia.dismiss();
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.select_passenger:
                openPassengerSelect();
                break;
            case R.id.select_contact:
                // Request code 200 returns the chosen contact to onActivityResult, where
                // validateContact checks it.
                ContactSelector.selectContact(FlightOrderActivity.this, 5, 13, contact, 200);
                break;
            case R.id.edit_text:
                Intent remarkIntent = new Intent(FlightOrderActivity.this, RemarkActivity.class);
                remarkIntent.putExtra("title", "国际机票备注");
                remarkIntent.putExtra("type", 5);
                remarkIntent.putExtra("remark_use", remarkUse);//备注用途
                remarkIntent.putExtra("remark_attri", projectCenter);//项目
                remarkIntent.putExtra("remark_memo", remarkMemo);//自定义备注信息
                // The current remark values are sent so the remark screen can prefill them;
                // request 400 brings the edited values back.
                startActivityForResult(remarkIntent, 400);
                break;
            case R.id.rule:
                // The rule dialog is built once and cached. When the fare has no rules, a fixed
                // notice is shown instead and nothing is cached, so the next tap checks the rules
                // again.
                if (ruleDialog == null) {
                    if (verifyBean.rules != null && verifyBean.rules.size() > 0) {
                        ruleDialog = new FlightRuleDialog(this, verifyBean.rules.get(0));
                        ruleDialog.show();
                    } else {
                        DialogHelper.showMessage(FlightOrderActivity.this, -1, "请至少提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）。");
                    }
                } else {
                    ruleDialog.show();
                }
                break;
            // The two pay buttons only swap backgrounds and text colours. No field records the
            // choice, and buildOrderJson sends none.
            case R.id.enterprise_pay:
                enterprisePay.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_text_blue));
                enterprisePay.setTextColor(ContextCompat.getColor(this, R.color.white));
                oneselfPay.setTextColor(ContextCompat.getColor(this, R.color.text_main_dark_gray));
                oneselfPay.setBackground(ContextCompat.getDrawable(this, R.drawable.backgrond_yuanjiao_gray_ring));
                break;
            case R.id.oneself_pay:
                oneselfPay.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_text_blue));
                oneselfPay.setTextColor(ContextCompat.getColor(this, R.color.white));
                enterprisePay.setTextColor(ContextCompat.getColor(this, R.color.text_main_dark_gray));
                enterprisePay.setBackground(ContextCompat.getDrawable(this, R.drawable.backgrond_yuanjiao_gray_ring));
                break;
            case R.id.comfirm_order:
                // The checks run in order: at least one passenger, then a contact, then, for an
                // approval order, the passenger names.
                if (contacts != null && contacts.size() != 0) {
                    if (contact == null) {
                        DialogHelper.showMessage(FlightOrderActivity.this, "请选择联系人");
                    } else {
                        if (approveId != -1) {
                            boolean passengersApproved = true;
                            ArrayList<String> approvedNames = new ArrayList<>();
                            // Approved names are built as first_name, a space and lasts_name. When
                            // the approval carries no passenger list, this list stays empty and
                            // every passenger fails the check below.
                            if (approvalDetail != null
                                    && approvalDetail.service_order != null
                                    && approvalDetail.service_order.international_flight_passengers != null) {
                                for (int i = 0; i < approvalDetail.service_order.international_flight_passengers.size(); i++) {
                                    approvedNames.add(approvalDetail.service_order.international_flight_passengers.get(i).first_name + " " + approvalDetail.service_order.international_flight_passengers.get(i).lasts_name);
                                }
                            }

                            for (int i = 0; i < contacts.size(); i++) {
                                // Each passenger's name is built as the uppercased given_name, a
                                // space and the uppercased surname, and it must appear exactly in
                                // the approved list. For example, given_name "ab" with surname
                                // "cd" must match "AB CD". One mismatch blocks the whole order.
                                if (!approvedNames.contains(contacts.get(i).given_name.toUpperCase() + " " + contacts.get(i).surname.toUpperCase())) {
                                    passengersApproved = false;
                                }
                            }

                            if (passengersApproved) {
                                checkInsuranceAndSubmit();
                            } else {
                                ToastUtil.showWithDuration(FlightOrderActivity.this, "所选乘机人和审批内容不符", Toast.LENGTH_LONG);
                            }
                        } else {
                            checkInsuranceAndSubmit();
                        }
                    }
                } else {
                    DialogHelper.showMessage(FlightOrderActivity.this, "请选择乘机人");
                }
                break;
            case R.id.order_email:
                toggleEmailDelivery();
                break;
            case R.id.consent_notice:
                Intent notice = new Intent(this, MyWebActivityKT.class);
                notice.putExtra("url", "http://staging.travel-portal.example/front/pages/order_notice");
                notice.putExtra("bgColor", R.color.white);
                startActivity(notice);
                break;
            case R.id.consent_text:
            case R.id.consent_image:
                // Tapping either the consent text or the checkbox image toggles consent;
                // checkInsuranceAndSubmit refuses to go on while it is off.
                consentChecked = !consentChecked;
                if (consentChecked) {
                    consentImage.setImageResource(R.mipmap.check_selected);
                } else {
                    consentImage.setImageResource(R.mipmap.check_unselected);
                }
                break;
            case R.id.luggage_explain:
                if (ruleDialog == null) {
                    if (verifyBean.rules != null && verifyBean.rules.size() > 0) {
                        ruleDialog = new FlightRuleDialog(this, verifyBean.rules.get(0));
                        ruleDialog.show();
                    } else {
                        DialogHelper.showMessage(FlightOrderActivity.this, -1, "行李重量、尺寸、件数参考航空公司规提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）");
                    }
                } else {
                    ruleDialog.show();
                }
                break;
            case R.id.consent_notice_long:
                Intent batteryNotice = new Intent(this, MyWebActivityKT.class);
                batteryNotice.putExtra("url", "http://staging.travel-portal.example//front/pages/battery_notice");
                batteryNotice.putExtra("bgColor", R.color.white);
                startActivity(batteryNotice);
                break;
            case R.id.refund_explain:
                if (ruleDialog == null) {
                    if (verifyBean.rules != null && verifyBean.rules.size() > 0) {
                        ruleDialog = new FlightRuleDialog(this, verifyBean.rules.get(0));
                        ruleDialog.show();
                    } else {
                        DialogHelper.showMessage(FlightOrderActivity.this, -1, "请至少提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）。");
                    }
                } else {
                    ruleDialog.show();
                }
                break;
            case R.id.detail_layout:
                // Forwards the same itinerary extras this screen received, so the detail screen
                // can show the flight again.
                Intent airDetail = new Intent(this, FlightAirDetailActivity.class);
                airDetail.putExtra("ServiceResult", serviceResult);
                airDetail.putExtra("Verify", verifyBean);
                airDetail.putExtra("fromCity", fromCity);
                airDetail.putExtra("togoCity", toCity);
                airDetail.putExtra("isSingle", isSingle);
                startActivity(airDetail);
                break;
        }
    }

    /**
     * Gate before price verification: consent must be checked. If the insurance list has loaded
     * but no product is selected, the user's insurance setting decides between an optional
     * reminder and a hard stop. If insurances never loaded, submission goes ahead without the
     * reminder.
     */
    private void checkInsuranceAndSubmit() {
        if (consentChecked) {
            boolean insuranceSelected = false;
            // Any selected product counts, whatever the state of its child products.
            for (int i = 0; i < insuranceData.size(); i++) {
                if (insuranceData.get(i).isSelect) {
                    insuranceSelected = true;
                }
            }
            if (!insuranceSelected && insuranceLoaded) {
                // When cancel_setting is true, insurance may be skipped: the first button,
                // labelled to give up insurance, goes on to verifyPrice, while the second only
                // closes the dialog so a product can be picked. When it is false, a message is
                // shown and nothing is submitted.
                if (UserInfo.getUserInfo(this).intlflight_insurance_settings.cancel_setting) {
                    DialogHelper.showConfirmDialog(FlightOrderActivity.this, -1, "温馨提示", "您还没有添加行程保险,为了您的安全,建议购买", "放弃保险", "添加保险",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    verifyPrice();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                } else {
                    DialogHelper.showMessage(FlightOrderActivity.this, -1, "为了您的安全保障，请务必选择一款保险进行投保。");
                }
            } else {
                verifyPrice();
            }
        } else {
            ToastUtil.show(FlightOrderActivity.this, "请详细阅读订票须知及危险品乘坐须知");
        }
    }

    /**
     * Turning the e-itinerary on needs a contact with an email. Without a contact the user is sent
     * to the contact picker, and without an email to the contact editor, both under request 200,
     * so validateContact sets the flag again on return. Turning it off always succeeds.
     */
    private void toggleEmailDelivery() {
        if (!emailEnabled) {
            if (contact == null) {
                DialogHelper.showConfirmDialog(this, -1, "提示", "请先选择联系人", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        ContactSelector.selectContact(FlightOrderActivity.this, 5, 13, contact, 200);
                    }
                });
            } else {
                if (StringUtils.isNotEmpty(contact.email)) {
                    emailEnabled = true;
                    emailImage.setImageResource(R.mipmap.check_insurance);
                } else {
                    DialogHelper.showMessageWithAction(this, -1, "接受电子行程单需要在常用联系人填写电子邮箱信息",
                            "去完善", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    ContactSelector.editContact(FlightOrderActivity.this, 5, 13, contact, 200);
                                }
                            });
                }
            }
        } else {
            emailEnabled = false;
            emailImage.setImageResource(R.mipmap.check_insurance_un);
        }
    }

    public void openInsuranceDetail(PlaneInsurance insurance) {
        // Opens the product's detail page, addressed by the insurance id under ApiUrls.BASE_URL,
        // in a titled web screen that allows zoom.
        Intent intent = new Intent(context, MyWebActivityKT.class);
        intent.putExtra("hasTitle", true);
        intent.putExtra("canZoom", true);
        intent.putExtra("zoom", 130);
        intent.putExtra("title", "保险详情");
        intent.putExtra("url", ApiUrls.BASE_URL + "front/insurances/yis/" + insurance.id);
        startActivity(intent);
    }


    public void openChildInsurance(PlaneInsurance insurance, int index) {
        // The product index is stored before launching, because the request 500 result carries
        // only the child position.
        selectedInsuranceIndex = index;
        Intent intent = new Intent(this, ChildInsuranceActivity.class);
        intent.putExtra("PlaneInsurance", insurance);
        startActivityForResult(intent, 500);
    }

    /**
     * Replaces insuranceData with the given products and preselects the first two, each with its
     * first child product when it has children; for example, three products leave the first two
     * selected. Null or empty input just empties the list. Only the list is redrawn here; this
     * method does not call recalcInsurance.
     */
    private void applyInsurances(List<PlaneInsurance> products) {
        insuranceData.clear();
        if (products != null && products.size() > 0) {
            insuranceData.addAll(products);
            insuranceData.get(0).isSelect = true;
            if (insuranceData.get(0).child_product != null && insuranceData.get(0).child_product.size() > 0) {
                insuranceData.get(0).child_product.get(0).isSelect = true;
            }
            if (products.size() > 1) {
                insuranceData.get(1).isSelect = true;
                if (insuranceData.get(1).child_product != null && insuranceData.get(1).child_product.size() > 0) {
                    insuranceData.get(1).child_product.get(0).isSelect = true;
                }
            }
        }
        insuranceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns are ignored, so the previous selection stays.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (data != null) {
                    // Old passenger copies are dropped from every product first, so that
                    // assignPassengers can rebuild them without duplicates.
                    if (insuranceData != null && insuranceData.size() > 0) {
                        for (int i = 0; i < insuranceData.size(); i++) {
                            if (insuranceData.get(i).ps != null && insuranceData.get(i).ps.size() > 0) {
                                insuranceData.get(i).ps.clear();
                            }
                        }
                    }
                    ArrayList<CommonContact> returnContacts = (ArrayList<CommonContact>) data
                            .getExtras().get("CommonContact");
                    // An empty or null return keeps the previous passengers.
                    if (returnContacts != null && returnContacts.size() > 0) {
                        contacts.clear();
                        contacts.addAll(returnContacts);
                        // The first passenger becomes the contact only when no contact has been
                        // chosen yet.
                        if (contact == null) {
                            contact = returnContacts.get(0);
                            validateContact();
                        }
                        for (int i = 0; i < contacts.size(); i++) {
                            // Each passenger is checked in order: the certificate type must be
                            // accepted by the fare, AgeChecker must not judge the passenger under
                            // 18, and the certificate must stay valid at least 180 days past
                            // arrival. The first failure shows its dialog, clears the whole
                            // passenger list and stops the loop. That dialog's button reopens the
                            // passenger picker.
                            Certificate certificate = contacts.get(i).getDefaultCertificate();
                            // A passenger without a default certificate skips both this type check
                            // and the validity check below.
                            if (certificate != null && !supportCards.contains(certificate.international_flight_id_type)) {
                                DialogHelper.showMessageWithAction(FlightOrderActivity.this, "该行程暂不支持" + FlightDateFormatter.getCertificateTypeName(certificate.international_flight_id_type) +
                                        ",请补充其他证件类型后预订", "补充证件", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openPassengerSelect();
                                        dialog.dismiss();
                                    }
                                });
                                contacts.clear();
                                break;
                            } else if (AgeChecker.isUnderAge(contacts.get(i).birthday, 18)) {
                                DialogHelper.showTitledMessage(this, -1, "提示", "只支持成年人购票", "知道了",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface innerDialog, int which) {
                                                openPassengerSelect();
                                                innerDialog.dismiss();
                                            }
                                        });
                                contacts.clear();
                                break;
                            } else {
                                if (certificate != null) {
                                    // Arrival is the destination time of the last segment of the
                                    // first flight detail, with seconds appended before parsing.
                                    // The expiry date is taken at midnight.
                                    long returnTime = DateUtil.toMillis(serviceResult.flightDetails.get(0).segments.get(serviceResult.flightDetails.get(0).segments.size() - 1).dst.time + ":00");
                                    long expireTime = DateUtil.toMillis(certificate.expired_at + " 00:00:00");
                                    // 180 days is 15,552,000,000 ms, which is beyond int range, so
                                    // the L suffix makes the last multiplication long. For
                                    // example, an expiry 100 days after arrival falls under this
                                    // limit and rejects the passenger.
                                    if (expireTime - returnTime < (180 * 24 * 60 * 60 * 1000L)) {
                                        DialogHelper.showMessageWithAction(this, "您的证件有效期至旅行结束日不足6个月,请更新证件后再预订机票", "修改有效期", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openPassengerSelect();
                                                dialog.dismiss();
                                            }
                                        });
                                        contacts.clear();
                                        break;
                                    }
                                }
                            }
                            if (contacts != null && contacts.size() > 0) {
                                // A passenger that passes all checks has its isSelect flag reset
                                // to false.
                                contacts.get(i).isSelect = false;
                            }
                        }
                    }
                    // Passengers are copied into the insurances only after the insurance list has
                    // loaded. Before that, insuranceData holds nothing to attach them to, and only
                    // the total is recomputed.
                    if (insuranceLoaded && insuranceData != null && insuranceData.size() > 0) {
                        assignPassengers();
                    } else {
                        recalcInsurance();
                    }
                    passengerAdapter.notifyDataSetChanged();
                }
                break;
            case 200:
                // 选择联系人返回
                ArrayList<CommonContact> selectedContacts = (ArrayList<CommonContact>)
                        data.getExtras().get("CommonContact");
                // Only the first returned contact is used. validateContact then fills missing name
                // parts, updates the label and sets the e-itinerary flag from the email.
                contact = selectedContacts.get(0);
                validateContact();
                break;
            case 300:
                // 选择保险返回
                ArrayList<PlaneInsurance> returnInsurances = (ArrayList<PlaneInsurance>) data.getExtras().get("planeInsurance");
                // The returned list replaces the shown insurances and their default selections.
                applyInsurances(returnInsurances);
                break;
            case 400:
                // 选择备注返回
                remarkUse = data.getStringExtra("remark_use");
                projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
                remarkMemo = data.getStringExtra("remark_memo");
                // The label comes from BaseBean.getRemark, built from the purpose, the project
                // name (empty when no project is set) and the memo.
                remarkText.setText(BaseBean.getRemark(remarkUse, projectCenter == null ? "" : projectCenter.name, remarkMemo));
                break;
            case 500:
                // 取消或选择子保险
                int childPos = (Integer) data.getExtras().get("selectChildPos");
                // -1 means the user dropped this product, so it and all its children are
                // deselected. Any other position selects the product and exactly that child; for
                // example, childPos 1 of three children leaves only the second child selected.
                if (childPos == -1) {
                    insuranceData.get(selectedInsuranceIndex).isSelect = false;
                    for (int i = 0; i < insuranceData.get(selectedInsuranceIndex).child_product.size(); i++) {
                        insuranceData.get(selectedInsuranceIndex).child_product.get(i).isSelect = false;
                    }
                } else {
                    insuranceData.get(selectedInsuranceIndex).isSelect = true;
                    for (int i = 0; i < insuranceData.get(selectedInsuranceIndex).child_product.size(); i++) {
                        if (i == childPos) {
                            insuranceData.get(selectedInsuranceIndex).child_product.get(i).isSelect = true;
                        } else {
                            insuranceData.get(selectedInsuranceIndex).child_product.get(i).isSelect = false;
                        }
                    }
                }
                insuranceAdapter.notifyDataSetChanged();
                recalcInsurance();
                break;
        }
    }

    /**
     * Must not be called with a null contact, because the first check reads its fields. When no
     * name parts can be derived, the contact is cleared; the label and the e-itinerary tick are
     * then refreshed.
     */
    private void validateContact() {
        if (TextUtils.isEmpty(contact.surname) || TextUtils.isEmpty(contact.given_name)) {
            if (!TextUtils.isEmpty(contact.name)) {
                if (contact.name.length() > 3) {
                    // The name is split when the surname or given name is missing. Names longer
                    // than 3 characters give the first 2 characters to the surname. Shorter names
                    // give 1 character, so a 3-character name splits 1 + 2 and a 4-character name
                    // splits 2 + 2. Each part goes through CityCodes.toPinyin and is
                    // uppercased.
                    contact.surname = CityCodes.toPinyin(contact.name.substring(0, 2)).toUpperCase();
                    contact.given_name = CityCodes.toPinyin(contact.name.substring(2, contact.name.length())).toUpperCase();
                } else {
                    contact.surname = CityCodes.toPinyin(contact.name.substring(0, 1)).toUpperCase();
                    contact.given_name = CityCodes.toPinyin(contact.name.substring(1, contact.name.length())).toUpperCase();
                }
            } else {
                // Without any name the contact is rejected, so confirming will ask for a contact
                // again.
                ToastUtil.show(FlightOrderActivity.this, "请完善联系人信息");
                contact = null;
                contactText.setText("");
            }
        }
        if (contact != null) {
            contactText.setText(contact.surname + " " + contact.given_name + "  " + contact.mobile);
        }
        // The e-itinerary follows the contact: on when it has an email, off otherwise. Picking a
        // new contact therefore replaces any earlier manual choice.
        if (contact == null || StringUtils.isEmpty(contact.email)) {
            emailEnabled = false;
            emailImage.setImageResource(R.mipmap.check_insurance_un);
        } else {
            emailEnabled = true;
            emailImage.setImageResource(R.mipmap.check_insurance);
        }
    }

    /**
     * 计算所选保险总价并刷新订单总价
     */
    public void recalcInsurance() {
        // For each selected product, the price is the sum of its selected child products, or its
        // own payment_amt when it has no children. That sum is then multiplied by the passenger
        // count. Example: one product with a selected child at 30 and one childless product at 20,
        // for 2 passengers, gives (30 + 20) × 2 = 100.
        insuranceTotal = 0;
        for (int i = 0; i < insuranceData.size(); i++) {
            if (insuranceData.get(i).isSelect) {
                if (insuranceData.get(i).child_product != null && insuranceData.get(i).child_product.size() > 0) {
                    for (int j = 0; j < insuranceData.get(i).child_product.size(); j++) {
                        if (insuranceData.get(i).child_product.get(j).isSelect) {
                            insuranceTotal += Double.valueOf(insuranceData.get(i).child_product.get(j).payment_amt);
                        }
                    }
                } else {
                    insuranceTotal += Double.valueOf(insuranceData.get(i).payment_amt);
                }
            }
        }
        insuranceTotal = insuranceTotal * contacts.size();
        // The insurance card is shown only when products have loaded and at least one passenger is
        // chosen.
        if (insuranceLoaded && insuranceData.size() > 0 && contacts.size() > 0) {
            insuranceLayout.setVisibility(View.VISIBLE);
            insuranceList.setVisibility(View.VISIBLE);
        } else {
            insuranceList.setVisibility(View.GONE);
            insuranceLayout.setVisibility(View.GONE);
        }
        refreshTotal();
    }

    private void openPassengerSelect() {
        // The current passengers are passed so the picker can show them; the result returns under
        // request 100, where it is checked.
        ContactSelector.selectContacts(FlightOrderActivity.this, 5, 21, 9, contacts, 100);
    }

    private void assignPassengers() {
        // 为每个保险添加所有乘机人
        for (int i = 0; i < insuranceData.size(); i++) {
            for (int j = 0; j < contacts.size(); j++) {
                insuranceData.get(i).ps.add(contacts.get(j).copyCommonContact());
            }
        }
        recalcInsurance();
    }

    private void submitOrder() {
        // Posts the body from buildOrderJson. On success it opens the order info screen with the
        // returned order and cabin type, then closes this screen and any approval detail, flight
        // detail and flight service screens still on the activity stack. A null order leaves the
        // user on this screen.
        HttpRequests
                .post(ApiUrls.INTL_FLIGHT_DOUBLE_ORDER)
                .tag(orderRequestTag)
                .upJson(buildOrderJson().toString())
                .execute(new JsonCallback<ResultResponse<FlightOrderBean>>(this, "正在提交订单") {

                    @Override
                    public void onSuccess(Response<ResultResponse<FlightOrderBean>> response) {
                        FlightOrderBean order = response.body().data;
                        if (order != null) {
                            Intent intent = new Intent(FlightOrderActivity.this, FlightInfoActivity.class);
                            intent.putExtra("OrderData", order);
                            intent.putExtra("cabinType", cabinType);
                            startActivity(intent);
                            finish();
                            if (activityStack == null)
                                activityStack = ActivityStack.getInstance();
                            activityStack.finishActivity(ApprovalDetailActivity.class);
                            activityStack.finishActivity(FlightDetailActivity.class);
                            activityStack.finishActivity(FlightServiceActivity.class);
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<FlightOrderBean>> response) {
                        // On failure the server message is shown. Confirming closes the flight
                        // detail screen and this one; cancelling keeps the form.
                        String errInfo = response.getException().getMessage();
                        DialogHelper.showConfirmDialog(
                                FlightOrderActivity.this,
                                -1,
                                errInfo,
                                "取消",
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (activityStack == null)
                                            activityStack = ActivityStack.getInstance();
                                        activityStack.finishActivity(FlightDetailActivity.class);
                                        activityStack.finishActivity(FlightOrderActivity.class);
                                    }
                                });
                    }
                });
    }

    public void removeContact(int index) {
        // The passenger's copies are matched by id and removed from every product only once
        // insurances have loaded. This lookup has to run before contacts.remove, which shifts the
        // list; the total is recomputed afterwards.
        if (insuranceLoaded) {
            for (int i = 0; i < insuranceData.size(); i++) {
                for (int j = 0; j < insuranceData.get(i).ps.size(); j++) {
                    if (contacts.get(index).id == insuranceData.get(i).ps.get(j).id) {
                        insuranceData.get(i).ps.remove(j);
                    }
                }
            }
        }
        contacts.remove(index);
        passengerAdapter.notifyDataSetChanged();
        recalcInsurance();
    }

    private void refreshTotal() {
        // Total = (fare + taxTotal) × passengers + insuranceTotal, shown truncated to a whole
        // number. For example, a fare of 1200, taxTotal 0, 2 passengers and insurance of 100 show
        // ￥2500.
        totalPrice = (Double.valueOf(verifyBean.ry_price) + taxTotal)
                * contacts.size() + insuranceTotal;
        totalPriceText.setText("￥" + ((int) totalPrice));
    }

    public void loadInsurances() {
        // Insurance products are queried for the airlines and the departure time of the first
        // flight detail. Airline codes are joined with commas and the trailing comma is cut; for
        // example, segments of X and Y give "X,Y". With no segments the string is empty and
        // substring(0, -1) throws.
        String airline = "";
        for (int i = 0; i < serviceResult.flightDetails.get(0).segments.size(); i++) {
            airline = airline + serviceResult.flightDetails.get(0).segments.get(i).airline + ",";
        }
        HttpRequests
                .get(ApiUrls.INTL_FLIGHT_INSURANCE)
                .params("dept_com", airline.substring(0, airline.length() - 1))
                .params("dept_time", serviceResult.flightDetails.get(0).segments.get(0).org.time).params("category", 1)
                .tag(insuranceRequestTag)
                .execute(new JsonCallback<ResultResponse<List<PlaneInsurance>>>(this) {

                    @Override
                    public void onSuccess(Response<ResultResponse<List<PlaneInsurance>>> response) {
                        // The flag is set before applyInsurances, so later passenger returns
                        // attach passengers to products. The response data is appended to
                        // insurances before it is shown.
                        insuranceLoaded = true;
                        if (insurances == null) insurances = new ArrayList<>();
                        if (response != null)
                            insurances.addAll(response.body().data);
                        applyInsurances(insurances);
                    }

                    @Override
                    public void onError(Response<ResultResponse<List<PlaneInsurance>>> response) {
                        // On failure insuranceLoaded stays false, so the card stays hidden and
                        // ordering goes ahead without the insurance reminder.
                        ToastUtil.show(FlightOrderActivity.this, response.getException().getMessage());
                    }
                });
    }

    public JSONObject buildOrderJson() {
        // Builds the order body: passengers and contact under igola_order, one entry per selected
        // insurance under insurance, and the flight details with their rules under flight_info,
        // plus remark, project and approval fields. On a JSONException the stack trace is printed
        // and the object built so far is returned.
        JSONObject order = new JSONObject();

        JSONObject iglOrder = new JSONObject();
        JSONArray insuranceInfo = new JSONArray();
        JSONObject contactInfo = new JSONObject();
        JSONArray iglPassengerInfo = new JSONArray();

        try {
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject passengerInfoItem = new JSONObject();
                passengerInfoItem.put("firstName", contacts.get(i).given_name.toUpperCase());
                passengerInfoItem.put("lastName", contacts.get(i).surname.toUpperCase());
                // Any sex other than "male" is sent as Female. Every passenger is typed ADULT, in
                // line with the age check applied when passengers are chosen.
                passengerInfoItem.put("gender", "male".equals(contacts.get(i).sex) ? "Male" : "Female");
                passengerInfoItem.put("type", "ADULT");
                Certificate certificate = contacts.get(i).getDefaultCertificate();
                if (certificate != null) {
                    passengerInfoItem.put("cardType", certificate.international_flight_id_type);
                    // Dates lose their dashes through formatDate, so a YYYY-MM-DD value is sent as
                    // YYYYMMDD.
                    passengerInfoItem.put("cardExpired", formatDate(certificate.expired_at));
                    passengerInfoItem.put("cardNum", certificate.no);
                }

                passengerInfoItem.put("birthday", formatDate(contacts.get(i).birthday));
                iglPassengerInfo.put(passengerInfoItem);
            }
            // Each selected product lists all passengers, built again from contacts rather than
            // from its ps list.
            for (int i = 0; i < insuranceData.size(); i++) {
                if (insuranceData.get(i).isSelect) {
                    JSONObject insuranceItem = new JSONObject();
                    JSONArray passengers = new JSONArray();
                    for (int j = 0; j < contacts.size(); j++) {
                        Certificate certificate = contacts.get(j).getDefaultCertificate();
                        JSONObject passenger = new JSONObject();
                        // With an "idcard" certificate the insurer gets the full name; otherwise it
                        // gets "surname given_name". A passenger without a certificate is sent
                        // without card fields.
                        if (certificate != null && "idcard".equals(certificate.kind)) {
                            passenger.put("name", contacts.get(j).name);
                        } else {
                            passenger.put("name", contacts.get(j).surname + " " + contacts.get(j).given_name);
                        }
                        if (certificate != null) {
                            passenger.put("cardType", certificate.international_flight_id_type);
                            passenger.put("cardNo", certificate.no);
                        }
                        passenger.put("sex", contacts.get(j).sex);
                        passenger.put("birthday", contacts.get(j).birthday);
                        passenger.put("phone", contacts.get(j).mobile);
                        passengers.put(passenger);
                    }
                    if (insuranceData.get(i).child_product != null
                            && insuranceData.get(i).child_product.size() > 0) {
                        // If more than one child is flagged, each later put replaces the code and
                        // price, so the last flagged child is the one sent.
                        for (int k = 0; k < insuranceData.get(i).child_product.size(); k++) {
                            if (insuranceData.get(i).child_product.get(k).isSelect) {
                                insuranceItem.put("child_product_code", insuranceData.get(i).child_product.get(k).product_code);
                                insuranceItem.put("price", Double.parseDouble(insuranceData.get(i).child_product.get(k).payment_amt));
                            }
                        }
                    } else {
                        insuranceItem.put("price", Double.parseDouble(insuranceData.get(i).payment_amt));
                    }
                    insuranceItem.put("passengers", passengers);
                    insuranceItem.put("product_code", insuranceData.get(i).product_code);
                    insuranceInfo.put(insuranceItem);
                }
            }
            // contact is dereferenced here; the confirm checks in onClick ensure it is set before
            // this point is reached.
            contactInfo.put("firstName", contact.given_name.toUpperCase());
            contactInfo.put("lastName", contact.surname.toUpperCase());
            contactInfo.put("gender", "male".equals(contact.sex) ? "Male" : "Female");
            contactInfo.put("mobileNum", contact.mobile);
            // The email is sent only while the e-itinerary tick is on.
            if (emailEnabled) {
                contactInfo.put("email", contact.email);
            }
            iglOrder.put("contact", contactInfo);
            iglOrder.put("passengers", iglPassengerInfo);
            // Price, session and tax come from verifyBean, which verifyPrice has just replaced
            // with fresh data.
            iglOrder.put("price", verifyBean.costTotalPrice);
            iglOrder.put("sessionId", verifyBean.purchaseId);
            iglOrder.put("totalTax", verifyBean.totalTax);
            iglOrder.put("dept_city", fromCity.short_name);
            iglOrder.put("arr_city", toCity.short_name);
            iglOrder.put("cabinClass", serviceResult.cabinClass);

            JSONArray flightInfoList = new JSONArray();
            for (int i = 0; i < serviceResult.flightDetails.size(); i++) {
                // Each flight detail is serialized with JsonUtil and cut to its outermost braces
                // before being parsed, so the serialized text must contain a JSON object.
                String bodyDetail = JsonUtil.toJson(serviceResult.flightDetails.get(i));
                String resultDetail = bodyDetail.substring(bodyDetail.indexOf("{"), bodyDetail.lastIndexOf("}") + 1);
                JSONObject flightDetailItem = new JSONObject(resultDetail);
                JSONObject flightRules = new JSONObject();
                // The first fare rule is attached to every flight detail; without rules an empty
                // rules object is sent. isShare is then removed from each detail.
                if (verifyBean.rules != null && verifyBean.rules.size() > 0) {
                    flightRules.put("rebook", verifyBean.rules.get(0).rebook);
                    flightRules.put("refund", verifyBean.rules.get(0).refund);
                    flightRules.put("baggage", verifyBean.rules.get(0).baggage);
                    flightRules.put("other", verifyBean.rules.get(0).other);
                }
                flightDetailItem.put("rules", flightRules);
                flightDetailItem.remove("isShare");
                flightInfoList.put(flightDetailItem);
            }
            if (approveId != -1) {
                order.put("approve_id", "" + approveId);
            }
            order.put("flight_info", flightInfoList);
            order.put("igola_order", iglOrder);
            order.put("insurance", insuranceInfo);
            order.put("memo_category", remarkUse);
            // project_id is an empty string when no project was chosen.
            order.put("project_id", projectCenter == null ? "" : "" + projectCenter.id);
            order.put("memo", remarkMemo);

            if (approveId != -1) {
                // JSONObject.put replaces the string value put above, so approve_id goes out as a
                // number.
                order.put("approve_id", approveId);
            }
            if (StringUtils.isNotEmpty(approveItemId)) {
                order.put("approve_item_id", approveItemId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }

    public void verifyPrice() {
        // Re-checks the fare for the current passenger count before ordering. flightId and
        // adultCount are appended directly to INTL_FLIGHT_VERIFY_PRICE as query text.
        HttpRequests
                .get(ApiUrls.INTL_FLIGHT_VERIFY_PRICE + "flightId=" + serviceResult.flightId + "&adultCount=" + contacts.size())
                .tag(verifyRequestTag)
                .execute(new JsonCallback<ResultResponse<FlightServiceVerifyBean>>(this, "") {

                    @Override
                    public void onSuccess(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                        // The freshly verified data replaces verifyBean, so the order is built
                        // from the latest price and purchaseId. When data is null, nothing is
                        // submitted and the last verified data is kept.
                        if (response != null) {
                            FlightServiceVerifyBean verified = response.body().data;
                            if (verified != null) {
                                verifyBean = verified;
                                submitOrder();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                        // Errors show the server message. Confirming closes the flight detail
                        // screen and this screen; cancelling keeps the form.
                        DialogHelper.showConfirmDialog(FlightOrderActivity.this, -1, response.getException()
                                        .getMessage(), "取消", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (activityStack == null)
                                            activityStack = ActivityStack.getInstance();
                                        activityStack.finishActivity(FlightDetailActivity.class);
                                        activityStack.finishActivity(FlightOrderActivity.class);
                                    }
                                }
                        );
                    }
                });
    }

    public String formatDate(String date) {
        String formatted;
        // Removes every dash: null or empty input gives "", and text without dashes is returned
        // unchanged.
        if (TextUtils.isEmpty(date)) {
            formatted = "";
        } else {
            if (date.contains("-")) {
                formatted = date.replace("-", "");
            } else {
                formatted = date;
            }
        }
        return formatted;
    }
}
