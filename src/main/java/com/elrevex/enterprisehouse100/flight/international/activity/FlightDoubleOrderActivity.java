/*
 * Collects passengers, a contact, insurance choices and remarks for a round-trip international
 * flight, then re-checks the fare and submits the order. The intent supplies the chosen flight
 * (two legs in flightDetails), the first fare check, both cities and optional approval data;
 * onCreate reads these, binds views, fills the itinerary and starts the insurance request. Screens
 * opened for passengers, contact, remark and child insurance report back through onActivityResult,
 * which updates the shared lists, and every change ends in refreshInsuranceTotal and updateTotal.
 * On confirm, checkInsurance gates on consent and insurance, verifyPrice replaces the verify
 * result, and submitOrder posts the JSON from buildOrderJson.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivityKT;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.activity.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.activity.AgeChecker;
import com.elrevex.enterprisehouse100.flight.inland.adapter.OrderInsuranceAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.international.adapter.PassengerAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.flight.international.dialog.FlightRuleDialog;
import com.elrevex.enterprisehouse100.hotel.wight.MyRecycleView;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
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
 * Most handlers end by recomputing totals, so passengers, insurances and their isSelect flags are
 * the state every step reads. Callbacks from other screens and the network mutate these lists in
 * place, and both adapters hold the same list instances, so each change must be followed by
 * notifyDataSetChanged.
 */
public class FlightDoubleOrderActivity extends BaseActivity {

    /**
     * Kept from loadIntentData; the typed extras below are read from it or from getIntent
     * directly.
     */
    private Bundle extras;
    /**
     * Chosen flight; flightDetails.get(0) is the outbound leg and get(1) the return leg throughout
     * this class, so it must hold at least two entries.
     */
    private FlightServiceResultBean serviceResult;
    /**
     * Fare check result; starts as the intent copy and is replaced by verifyPrice before
     * submission.
     */
    private FlightServiceVerifyBean verifyResult;
    private City fromCity, toCity;
    /**
     * -1 when the intent carries no "approve_id"; any other value turns on the passenger name
     * check and adds approve_id to the order.
     */
    private int approveId;
    /**
     * The same list object is given to PassengerAdapter, so it is cleared and refilled rather than
     * reassigned.
     */
    private ArrayList<CommonContact> passengers = new ArrayList<>();
    /**
     * Products shown by OrderInsuranceAdapter; each may hold child_product options and a ps list
     * of insured people.
     */
    private ArrayList<PlaneInsurance> insurances = new ArrayList<>();
    private PassengerAdapter passengerAdapter;
    private OrderInsuranceAdapter insuranceAdapter;
    /**
     * Space-separated card type codes from the verify result, e.g. "PP GA ", searched with
     * contains when passengers come back.
     */
    private String supportedCards = "";
    private CommonContact contact;
    /**
     * emailRequested decides whether the contact email is put into the order; insuranceLoaded
     * turns true only in the insurance request's success callback.
     */
    private boolean emailRequested = false, insuranceLoaded;
    /**
     * insuranceTotal is the selected insurance price times passenger count; totalAmount is what
     * the bottom bar shows.
     */
    private double insuranceTotal = 0, totalAmount, insuranceUnitPrice;
    /**
     * Starts true, so the consent box begins checked; checkInsurance refuses to continue while it
     * is false.
     */
    private boolean consentChecked = true;
    /**
     * Remark values returned by RemarkActivity under request 400 and sent as memo_category and
     * memo.
     */
    private String remarkUse = "", remarkMemo = "";
    private ProjectCenter project;
    private ActivityStack activityStack;
    private FlightOrderBean approvalOrder;
    private String approveItemId;
    private FlightRuleDialog ruleDialog;// 退改签规则弹出框
    /**
     * Product position saved by openChildInsurance so the request 500 result knows which product
     * to update; -1 until then.
     */
    private int selectedInsuranceIndex = -1;
    /**
     * Holds loaded products; each success adds to it rather than replacing it before setInsurances
     * copies it.
     */
    private List<PlaneInsurance> insuranceList;
    /**
     * Tags attached to the order, insurance and verify requests so each can be identified by its
     * tag.
     */
    public final String confirmOrderTag = this.getClass().getSimpleName() + "_intl_flight_double_comfirm_order";
    public final String insuranceRequestTag = this.getClass().getSimpleName() + "_intl_double_insurance_request";
    public final String verifyPriceTag = this.getClass().getSimpleName() + "_intl_flight_double_order_verify_price";

    private ImageView backButton;
    private RelativeLayout detailLayout;
    private TextView startDetail;
    private TextView endDetail;
    private TextView amountPrice;
    private TextView taxFee;
    private TextView refundChangeExplain;
    private TextView selectPassenger;
    private MyListView passengerList;
    private RelativeLayout selectContact;
    private LinearLayout contactLayout;
    private TextView contactName;
    private TextView contactNum;
    private TextView editText;
    private TextView totalPrice;
    private TextView comfirmOrder;
    private MyRecycleView insuranceListView;
    private CardView insuranceLayout;
    private TextView insuranceText;
    private TextView enterprisePay;
    private TextView oneselfPay;
    private TextView beware;
    private ImageView consentImage;
    private TextView consentNotice;
    private TextView consentText;
    private TextView consentNoticeLong;
    private RelativeLayout orderEmail;
    private ImageView emailImage;
    private TextView contactText;
    private TextView detailDate;
    private TextView detailTime;
    private TextView detailCity;
    private TextView backDetailDate;
    private TextView backDetailTime;
    private TextView backDetailCity;
    private TextView rule;


    /**
     * Order matters: loadIntentData must run before fillViews, which reads serviceResult,
     * verifyResult and the cities, and bindViews must run before fillViews and loadInsurance touch
     * the views and adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_flight_double_order);
        loadIntentData();
        bindViews();
        fillViews();
        loadInsurance();
    }

    /**
     * Reads every extra unchecked, so an intent without extras makes extras null and the first get
     * throws.
     */
    private void loadIntentData() {
        extras = getIntent().getExtras();
        serviceResult = (FlightServiceResultBean) extras.get("ServiceResult");
        verifyResult = (FlightServiceVerifyBean) extras.get("Verify");
        fromCity = (City) getIntent().getExtras().get("fromCity");
        toCity = (City) getIntent().getExtras().get("togoCity");
        approveId = getIntent().getIntExtra("approve_id", -1);
        approveItemId = getIntent().getStringExtra("approve_item_id");
        approvalOrder = (FlightOrderBean) getIntent().getExtras().get("approvalDetail");
        // Joins each accepted card code followed by a space; with no verify result or no codes the
        // string stays empty and any passenger certificate fails the later contains check.
        if (verifyResult != null && verifyResult.supportCards != null && verifyResult.supportCards.size() > 0) {
            for (int i = 0; i < verifyResult.supportCards.size(); i++) {
                supportedCards = supportedCards + verifyResult.supportCards.get(i) + " ";
            }
        }
    }

    /**
     * Every clickable view shares this activity as listener, and onClick tells them apart by view
     * id.
     */
    private void bindViews() {
        backButton = this.findViewById(R.id.back);
        detailLayout = this.findViewById(R.id.detail_layout);
        startDetail = this.findViewById(R.id.start_detail);
        endDetail = this.findViewById(R.id.end_detail);
        amountPrice = this.findViewById(R.id.amount_price);
        taxFee = this.findViewById(R.id.tax_fee);
        refundChangeExplain = this.findViewById(R.id.refund_change_explain);
        selectPassenger = this.findViewById(R.id.select_passenger);
        passengerList = this.findViewById(R.id.passenger_list);
        selectContact = this.findViewById(R.id.select_contact);
        contactLayout = this.findViewById(R.id.contact_layout);
        contactName = this.findViewById(R.id.contact_name);
        contactNum = this.findViewById(R.id.contact_num);
        editText = this.findViewById(R.id.edit_text);
        totalPrice = this.findViewById(R.id.total_price);
        comfirmOrder = this.findViewById(R.id.comfirm_order);
        insuranceListView = this.findViewById(R.id.insurance_list_view);
        insuranceLayout = this.findViewById(R.id.insurance_layout);
        insuranceText = this.findViewById(R.id.insurance_text);
        enterprisePay = this.findViewById(R.id.enterprise_pay);
        oneselfPay = this.findViewById(R.id.oneself_pay);
        beware = this.findViewById(R.id.beware);
        consentImage = this.findViewById(R.id.consent_image);
        consentNotice = this.findViewById(R.id.consent_notice);
        consentText = this.findViewById(R.id.consent_text);
        consentNoticeLong = this.findViewById(R.id.consent_notice_long);
        orderEmail = this.findViewById(R.id.order_email);
        emailImage = this.findViewById(R.id.email_image);
        contactText = this.findViewById(R.id.contact_text);
        detailDate = this.findViewById(R.id.detail_date);
        detailTime = this.findViewById(R.id.detail_time);
        detailCity = this.findViewById(R.id.detail_city);
        backDetailDate = this.findViewById(R.id.back_detail_date);
        backDetailTime = this.findViewById(R.id.back_detail_time);
        backDetailCity = this.findViewById(R.id.back_detail_city);
        rule = this.findViewById(R.id.rule);

        rule.setOnClickListener(this);
        orderEmail.setOnClickListener(this);
        editText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        refundChangeExplain.setOnClickListener(this);

        enterprisePay.setOnClickListener(this);
        oneselfPay.setOnClickListener(this);

        consentImage.setOnClickListener(this);
        consentNotice.setOnClickListener(this);
        consentText.setOnClickListener(this);
        consentNoticeLong.setOnClickListener(this);

        insuranceLayout.setOnClickListener(this);
        selectPassenger.setOnClickListener(this);
        selectContact.setOnClickListener(this);
        comfirmOrder.setOnClickListener(this);
    }

    /**
     * Dispatches on view id; the confirm branch is the only way into the checkInsurance,
     * verifyPrice, submitOrder chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                // Asks before leaving only when something has been entered; with no passengers and
                // no contact the screen closes at once.
                if ((passengers != null && passengers.size() > 0) || contact != null) {
                    DialogHelper.showConfirmDialog(this, "您的订单尚未填写完成,是否离开当前页面", "取消", "离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            }
            // Passes the same four extras this screen received, so the detail screen shows the
            // same flight and fare.
            case R.id.detail_layout: {
                Intent intent = new Intent(this, FlightAirDetailActivity.class);
                intent.putExtra("ServiceResult", serviceResult);
                intent.putExtra("Verify", verifyResult);
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("togoCity", toCity);
                startActivity(intent);
                break;
            }
            // The rule dialog is built from the first rule only once and reused; while
            // verifyResult has no rules it stays null and the fixed notice is shown on each tap.
            case R.id.rule:
            case R.id.refund_change_explain: {
                if (ruleDialog == null) {
                    if (verifyResult.rules != null && verifyResult.rules.size() > 0) {
                        ruleDialog = new FlightRuleDialog(this, verifyResult.rules.get(0));
                        ruleDialog.show();
                    } else {
                        DialogHelper.showMessage(this, -1, "请至少提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）。");
                    }
                } else {
                    ruleDialog.show();
                }
                break;
            }
            case R.id.select_passenger: {
                selectPassengers();
                break;
            }
            case R.id.select_contact: {
                // Result arrives as request code 200 and replaces the contact.
                ContactSelector.selectContact(this, 5, 13, contact, 200);
                break;
            }
            case R.id.edit_text: {
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("title", "国际机票备注");
                intent.putExtra("type", 5);
                intent.putExtra("remark_use", remarkUse);
                intent.putExtra("remark_attri", project);
                intent.putExtra("remark_memo", remarkMemo);
                // Request 400 brings back use, project and memo, which are shown in editText and
                // sent with the order.
                startActivityForResult(intent, 400);
                break;
            }
            case R.id.comfirm_order: {
                if (passengers == null || passengers.size() == 0) {
                    DialogHelper.showMessage(this, "请选择乘机人");
                } else if (contact == null) {
                    DialogHelper.showMessage(this, "请选择联系人");
                } else {
                    // With an approval, each chosen passenger must match a name on the approved
                    // order. Names are built as given name then surname, uppercased, e.g. given
                    // "LEI" and surname "WANG" give "LEI WANG", which must equal first_name + " "
                    // + lasts_name exactly, since the approved names are not uppercased here.
                    if (approveId != -1) {
                        ArrayList<String> approvedNames = new ArrayList<>();
                        boolean isLegalPassengers = true;
                        // If the approved order has no passenger list, approvedNames stays empty
                        // and every passenger fails the check.
                        if (approvalOrder != null && approvalOrder.service_order != null && approvalOrder.service_order.international_flight_passengers != null) {
                            for (int i = 0; i < approvalOrder.service_order.international_flight_passengers.size(); i++) {
                                approvedNames.add(approvalOrder.service_order.international_flight_passengers.get(i).first_name + " " + approvalOrder.service_order.international_flight_passengers.get(i).lasts_name);
                            }
                        }
                        for (int i = 0; i < passengers.size(); i++) {
                            if (!approvedNames.contains(passengers.get(i).given_name.toUpperCase() + " " + passengers.get(i).surname.toUpperCase())) {
                                isLegalPassengers = false;
                            }
                        }
                        if (isLegalPassengers) {
                            checkInsurance();
                        } else {
                            ToastUtil.showWithDuration(this, "所选乘机人和审批内容不符", Toast.LENGTH_LONG);
                        }
                    } else {
                        checkInsurance();
                    }
                }
                break;
            }
            // Only swaps the look of the two pay buttons; no field records which one is chosen and
            // the order JSON has no pay type.
            case R.id.enterprise_pay: {
                enterprisePay.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_text_blue));
                enterprisePay.setTextColor(ContextCompat.getColor(this, R.color.white));
                oneselfPay.setTextColor(ContextCompat.getColor(this, R.color.text_main_dark_gray));
                oneselfPay.setBackground(ContextCompat.getDrawable(this, R.drawable.backgrond_yuanjiao_gray_ring));
                break;
            }
            case R.id.oneself_pay: {
                oneselfPay.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_text_blue));
                oneselfPay.setTextColor(ContextCompat.getColor(this, R.color.white));
                enterprisePay.setTextColor(ContextCompat.getColor(this, R.color.text_main_dark_gray));
                enterprisePay.setBackground(ContextCompat.getDrawable(this, R.drawable.backgrond_yuanjiao_gray_ring));
                break;
            }
            // Flips consentChecked and its checkbox image; checkInsurance reads the flag before
            // any request is sent.
            case R.id.consent_image:
            case R.id.consent_text: {
                consentChecked = !consentChecked;
                if (consentChecked) {
                    consentImage.setImageResource(R.mipmap.check_selected);
                } else {
                    consentImage.setImageResource(R.mipmap.check_unselected);
                }
                break;
            }
            // Opens the booking notice page in the web screen with a white background.
            case R.id.consent_notice: {
                Intent intent = new Intent(this, MyWebActivityKT.class);
                intent.putExtra("url", "http://staging.example/front/pages/order_notice");
                intent.putExtra("bgColor", R.color.white);
                startActivity(intent);
                break;
            }
            // Opens the dangerous goods notice page the same way as the booking notice.
            case R.id.consent_notice_long: {
                Intent intent = new Intent(this, MyWebActivityKT.class);
                intent.putExtra("url", "http://staging.example//front/pages/battery_notice");
                intent.putExtra("bgColor", R.color.white);
                startActivity(intent);
                break;
            }
            case R.id.order_email: {
                toggleEmail();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Blocks on consent first, then on insurance. If nothing is selected after products have
     * loaded, cancel_setting decides: true lets the user drop insurance through a confirm dialog,
     * false only shows a notice and stops. When products never loaded, insuranceLoaded is false
     * and the order goes straight to verifyPrice.
     */
    private void checkInsurance() {
        if (consentChecked) {
            boolean isInsuranceSelect = false;
            // Only the top-level isSelect flags count; a child product selection alone does not
            // mark insurance as chosen.
            for (int i = 0; i < insurances.size(); i++) {
                if (insurances.get(i).isSelect) {
                    isInsuranceSelect = true;
                }
            }
            if (!isInsuranceSelect && insuranceLoaded) {
                if (UserInfo.getUserInfo(this).intlflight_insurance_settings.cancel_setting) {
                    // The first listener continues to verifyPrice without insurance; the second
                    // only dismisses so a product can be picked.
                    DialogHelper.showConfirmDialog(this, -1, "温馨提示", "您还没有添加行程保险,为了您的安全,建议购买", "放弃保险", "添加保险", new DialogInterface.OnClickListener() {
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
                    DialogHelper.showMessage(this, -1, "为了您的安全保障，请务必选择一款保险进行投保。");
                }
            } else {
                verifyPrice();
            }
        } else {
            ToastUtil.show(this, "请详细阅读订票须知及危险品乘坐须知");
        }
    }

    /**
     * Turning the email option on needs a contact with an email: without a contact the user is
     * offered the contact picker, and with an empty email the contact editor; both report back as
     * request 200. Turning it off always succeeds.
     */
    private void toggleEmail() {
        if (!emailRequested) {
            if (contact == null) {
                DialogHelper.showConfirmDialog(this, -1, "提示", "请先选择联系人", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ContactSelector.selectContact(FlightDoubleOrderActivity.this, 5, 13, contact, 200);
                    }
                });
            } else if (StringUtils.isNotEmpty(contact.email)) {
                emailRequested = true;
                emailImage.setImageResource(R.mipmap.check_insurance);
            } else {
                DialogHelper.showMessageWithAction(this, -1, "接受电子行程单需要在常用联系人填写电子邮箱信息", "去完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ContactSelector.editContact(FlightDoubleOrderActivity.this, 5, 13, contact, 200);
                    }
                });
            }
        } else {
            emailRequested = false;
            emailImage.setImageResource(R.mipmap.check_insurance_un);
        }
    }

    /**
     * Saves pos before starting the child product screen; the request 500 result applies its
     * choice to insurances at that index.
     */
    public void openChildInsurance(PlaneInsurance insurance, int pos) {
        selectedInsuranceIndex = pos;
        Intent intent = new Intent(this, ChildInsuranceActivity.class);
        intent.putExtra("PlaneInsurance", insurance);
        startActivityForResult(intent, 500);
    }

    /**
     * Replaces the list contents in place and preselects the first two products, each with its
     * first child product. With one product only that one is selected; with none the insurance row
     * is disabled and shows the no-insurance text.
     */
    private void setInsurances(List<PlaneInsurance> insurancesList) {
        insurances.clear();
        if (insurancesList != null && insurancesList.size() > 0) {
            insurances.addAll(insurancesList);
            insurances.get(0).isSelect = true;
            if (insurances.get(0).child_product != null && insurances.get(0).child_product.size() > 0) {
                insurances.get(0).child_product.get(0).isSelect = true;
            }
            if (insurancesList.size() > 1) {
                insurances.get(1).isSelect = true;
                if (insurances.get(1).child_product != null && insurances.get(1).child_product.size() > 0) {
                    insurances.get(1).child_product.get(0).isSelect = true;
                }
            }
            insuranceText.setText("");
        } else {
            // Disabling the layout stops its click from reaching onClick once no products exist.
            insuranceLayout.setEnabled(false);
            insuranceText.setText("暂无相关保险");
        }
        // Needed because insurances is the adapter's list and was changed in place.
        insuranceAdapter.notifyDataSetChanged();
    }

    /**
     * Results with any code other than RESULT_OK are ignored, so cancelling a picker keeps the
     * previous state. Codes: 100 passengers, 200 contact, 300 insurance list, 400 remark, 500
     * child product.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A new passenger list replaces the old one, so every product's insured list is
                // emptied first; applyContactsToInsurance then refills it without duplicates.
                case 100: {
                    if (data != null) {
                        if (insurances != null && insurances.size() > 0) {
                            for (int i = 0; i < insurances.size(); i++) {
                                if (insurances.get(i).ps != null && insurances.get(i).ps.size() > 0) {
                                    insurances.get(i).ps.clear();
                                }
                            }
                        }
                        // A null or empty result leaves the current passengers in place, though
                        // the insured lists were already cleared.
                        ArrayList<CommonContact> returnContacts = (ArrayList) data.getExtras().get("CommonContact");
                        if (returnContacts != null && returnContacts.size() > 0) {
                            passengers.clear();
                            passengers.addAll(returnContacts);
                            // The first passenger becomes the contact only when none was chosen
                            // yet.
                            if (contact == null) {
                                contact = returnContacts.get(0);
                                fillContact();
                            }
                            // Checks each passenger in order and stops at the first failure: card
                            // type not supported, under 18, or certificate expiring within six
                            // months of the return arrival. Each failure clears the whole list and
                            // shows a dialog whose button reopens the passenger picker.
                            for (int i = 0; i < passengers.size(); i++) {
                                Certificate cert = passengers.get(i).getDefaultCertificate();
                                if (cert != null) {
                                    // A plain substring test on the space-joined codes, e.g. "PP"
                                    // is found in "PP GA ".
                                    if (!supportedCards.contains(cert.international_flight_id_type)) {
                                        DialogHelper.showMessageWithAction(this, "该行程暂不支持" + FlightDateFormatter.getCertificateTypeName(cert.international_flight_id_type) + ",请补充其他证件类型后预订", "补充证件", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                selectPassengers();
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        passengers.clear();
                                        break;
                                    }
                                }
                                // Age is checked before the expiry test, and for passengers with
                                // no default certificate it is the only check.
                                if (AgeChecker.isUnderAge(passengers.get(i).birthday, 18)) {
                                    DialogHelper.showTitledMessage(this, -1, "提示", "只支持成年人购票", "知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            selectPassengers();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    passengers.clear();
                                    break;
                                } else if (cert != null) {//成人国籍证件有效期要大于到达日期6个月
                                    // Expiry is measured against the arrival time of the last
                                    // segment of flightDetails[1], the return leg. The time string
                                    // gets ":00" appended so it parses as a full date-time.
                                    long endTime = DateUtil.toMillis(serviceResult.flightDetails.get(1).segments.get(serviceResult.flightDetails.get(1).segments.size() - 1).dst.time + ":00");
                                    long passengerCardTime = DateUtil.toMillis(cert.expired_at + " 00:00:00");
                                    // The (long) cast on 1000 makes the product long; as int
                                    // arithmetic 15,552,000,000 would overflow. The window is 30
                                    // times 6 days: a card expiring 100 days after the return
                                    // arrival gives 8,640,000,000 ms, below the limit, so it is
                                    // refused.
                                    if (passengerCardTime - endTime < (long) 1000 * 60 * 60 * 24 * 30 * 6) {
                                        DialogHelper.showMessageWithAction(FlightDoubleOrderActivity.this, "您的证件有效期至旅行结束日不足6个月,请更新证件后再预订机票", "修改有效期", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                selectPassengers();
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        passengers.clear();
                                        break;
                                    }
                                }
                                // Reached only when no check failed for this passenger; the guard
                                // matters because a failure clears the list before break.
                                if (passengers != null && passengers.size() > 0) {
                                    passengers.get(i).isSelect = false;
                                }
                            }
                        }
                        passengerAdapter.notifyDataSetChanged();
                        // Insured lists are refilled only once products have loaded. Before that,
                        // the insurance callback's setInsurances leaves ps as returned by the
                        // server, and only the total is recomputed.
                        if (insuranceLoaded && insurances.size() > 0 && insurances != null) {
                            applyContactsToInsurance();
                        } else {
                            refreshInsuranceTotal();
                        }
                    }
                    break;
                }
                case 200: {
                    // Takes the first returned contact; fillContact may set it back to null when
                    // it has no usable name.
                    contact = ((ArrayList<CommonContact>) data.getExtras().get("CommonContact")).get(0);
                    fillContact();
                    break;
                }
                case 300: {
                    // Replaces the product list with the returned one and its default selection,
                    // then recomputes the total.
                    setInsurances((ArrayList<PlaneInsurance>) data.getExtras().get("planeInsurance"));
                    refreshInsuranceTotal();
                    break;
                }
                case 400: {
                    remarkUse = data.getStringExtra("remark_use");
                    project = (ProjectCenter) data.getExtras().get("remark_attri");
                    remarkMemo = data.getStringExtra("remark_memo");
                    // Shows the combined remark; a null project contributes an empty project name.
                    editText.setText(BaseBean.getRemark(remarkUse, project == null ? "" : project.name, remarkMemo));
                    break;
                }
                case 500:
                    // -1 deselects the product and all its options; any other value selects the
                    // product and exactly that option. Assumes the product at
                    // selectedInsuranceIndex has a non-null child_product list.
                    int selectPos = (int) data.getExtras().get("selectChildPos");
                    if (selectPos == -1) {
                        insurances.get(selectedInsuranceIndex).isSelect = false;
                        for (int i = 0; i < insurances.get(selectedInsuranceIndex).child_product.size(); i++) {
                            insurances.get(selectedInsuranceIndex).child_product.get(i).isSelect = false;
                        }
                    } else {
                        insurances.get(selectedInsuranceIndex).isSelect = true;
                        for (int i = 0; i < insurances.get(selectedInsuranceIndex).child_product.size(); i++) {
                            if (i == selectPos) {
                                insurances.get(selectedInsuranceIndex).child_product.get(i).isSelect = true;
                            } else {
                                insurances.get(selectedInsuranceIndex).child_product.get(i).isSelect = false;
                            }
                        }
                    }
                    insuranceAdapter.notifyDataSetChanged();
                    refreshInsuranceTotal();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When surname or given name is missing, both are made from the Chinese name: names longer
     * than three characters take the first two characters as surname, others the first one. A
     * four-character name splits 2 and 2, a three-character name 1 and 2, each turned into
     * uppercase pinyin. With no name the contact is dropped and its row hidden.
     */
    private void fillContact() {
        if (TextUtils.isEmpty(contact.surname) || (TextUtils.isEmpty(contact.given_name))) {
            if (!TextUtils.isEmpty(contact.name)) {
                if (contact.name.length() > 3) {
                    contact.surname = CityCodes.toPinyin(contact.name.substring(0, 2)).toUpperCase();
                    contact.given_name = CityCodes.toPinyin(contact.name.substring(2, contact.name.length())).toUpperCase();
                } else {
                    contact.surname = CityCodes.toPinyin(contact.name.substring(0, 1)).toUpperCase();
                    contact.given_name = CityCodes.toPinyin(contact.name.substring(1, contact.name.length())).toUpperCase();
                }
            } else {
                ToastUtil.show(this, "请完善联系人信息");
                contact = null;
                contactLayout.setVisibility(View.GONE);
            }
        }
        // Shows "SURNAME GIVEN  mobile"; skipped when the contact was just rejected.
        if (contact != null) {
            contactText.setText(contact.surname + " " + contact.given_name + "  " + contact.mobile);
        }
        // The email option follows the contact: on when it has an email, off otherwise, including
        // when the contact was cleared.
        if (contact == null || StringUtils.isEmpty(contact.email)) {
            emailRequested = false;
            emailImage.setImageResource(R.mipmap.check_insurance_un);
        } else {
            emailRequested = true;
            emailImage.setImageResource(R.mipmap.check_insurance);
        }
    }

    /**
     * Passes the current list so the picker can start from it; the result returns as request 100.
     */
    private void selectPassengers() {
        ContactSelector.selectContacts(this, 5, 21, 9, passengers, 100);
    }

    /**
     * Fills both legs from flightDetails 0 and 1, builds both adapters over the shared lists and
     * sets the starting total. Assumes two legs and non-null cities and verify result.
     */
    private void fillViews() {
        CalendarDate departCalendar = null, toCalendar = null;
        if (serviceResult != null && serviceResult.flightDetails.size() > 0) {
            // departCalendar is only parsed inside this guard, but the next line uses it
            // unguarded, so an empty flightDetails fails there.
            departCalendar = CalendarDate.parseDate(serviceResult.flightDetails.get(0).segments.get(0).org.time);
        }
        // The part after the first space of org.time is taken as the clock time, so the time
        // string needs a space between date and time.
        detailDate.setText(departCalendar.month_day + "  " + DateUtil.getWeekDay(departCalendar) + " " + serviceResult.flightDetails.get(0).segments.get(0).org.time.split(" ")[1]);
        detailTime.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(0).durationHourMinute));
        // City names holding a slash show only the part before it, e.g. "A/B" shows as "A".
        detailCity.setText((fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name) + "-" + (toCity.short_name.contains("/") ? toCity.short_name.split("/")[0] : toCity.short_name));
        if (serviceResult != null && serviceResult.flightDetails.size() > 0) {
            toCalendar = CalendarDate.parseDate(serviceResult.flightDetails.get(1).segments.get(0).org.time);
        }
        // The return line uses the first segment of flightDetails.get(1), mirroring the outbound
        // line above.
        backDetailDate.setText(toCalendar.month_day + "  " + DateUtil.getWeekDay(toCalendar) + " " + serviceResult.flightDetails.get(1).segments.get(0).org.time.split(" ")[1]);
        backDetailTime.setText(FlightDateFormatter.formatDuration(serviceResult.flightDetails.get(1).durationHourMinute));
        // The return route is the outbound one reversed, toCity first.
        backDetailCity.setText((toCity.short_name.contains("/") ? toCity.short_name.split("/")[0] : toCity.short_name) + "-" + (fromCity.short_name.contains("/") ? fromCity.short_name.split("/")[0] : fromCity.short_name));

        // The false flag is passed to both adapters as their third argument.
        passengerAdapter = new PassengerAdapter(this, passengers, false);
        passengerList.setAdapter(passengerAdapter);
        insuranceListView.setLayoutManager(new LinearLayoutManager(this));
        insuranceAdapter = new OrderInsuranceAdapter(this, insurances, false);
        insuranceListView.setAdapter(insuranceAdapter);

        // Fare is ry_price minus tax, truncated to int: 3000 minus 512.6 gives 2487.4 and shows
        // 2487, while tax shows 512.
        amountPrice.setText("票价￥" + (int) (Double.valueOf(verifyResult.ry_price) - verifyResult.tax));
        taxFee.setText("税费￥" + (int) verifyResult.tax);

        // Builds the summary lines, each listing date, weekday, departure time, then first origin
        // city to last destination city of that leg.
        CalendarDate startCalendar = CalendarDate.parseDate(serviceResult.flightDetails.get(0).segments.get(0).org.time);
        CalendarDate endCalendar = CalendarDate.parseDate(serviceResult.flightDetails.get(1).segments.get(0).org.time);
        startDetail.setText(startCalendar.getMonth() + "月" + startCalendar.getDay() + "日 " + (DateUtil.getWeekDay(startCalendar)) + "| " + serviceResult.flightDetails.get(0).segments.get(0).org.time.split(" ")[1]
                + "| " + serviceResult.flightDetails.get(0).segments.get(0).org.cityName + "-" + serviceResult.flightDetails.get(0).segments.get(serviceResult.flightDetails.get(0).segments.size() - 1).dst.cityName);
        endDetail.setText(endCalendar.getMonth() + "月" + endCalendar.getDay() + "日 " + (DateUtil.getWeekDay(endCalendar)) + "| " + serviceResult.flightDetails.get(1).segments.get(0).org.time.split(" ")[1]
                + "| " + serviceResult.flightDetails.get(1).segments.get(0).org.cityName + "-" + serviceResult.flightDetails.get(1).segments.get(serviceResult.flightDetails.get(1).segments.size() - 1).dst.cityName);
        // Set here and then overwritten by updateTotal through refreshInsuranceTotal, so the first
        // total already includes the preselected insurance once products exist.
        totalAmount = Double.valueOf(verifyResult.ry_price);
        refreshInsuranceTotal();
    }

    /**
     * Sums the price of each selected product, using only its selected child options when it has
     * any, then multiplies by passenger count. Two passengers with one selected product whose
     * chosen option costs "20" give 20 × 2 = 40. A selected product with options but none selected
     * adds nothing.
     */
    public void refreshInsuranceTotal() {
        insuranceTotal = 0;
        for (int i = 0; i < insurances.size(); i++) {
            if (insurances.get(i).isSelect) {
                if (insurances.get(i).child_product != null && insurances.get(i).child_product.size() > 0) {
                    for (int j = 0; j < insurances.get(i).child_product.size(); j++) {
                        if (insurances.get(i).child_product.get(j).isSelect) {
                            insuranceTotal += Double.valueOf(insurances.get(i).child_product.get(j).payment_amt);
                        }
                    }
                } else {
                    insuranceTotal += Double.valueOf(insurances.get(i).payment_amt);
                }
            }
        }
        insuranceTotal *= passengers.size();
        // Both branches make the list visible; only the hint text depends on whether products are
        // loaded and passengers exist.
        if (insuranceLoaded && insurances.size() > 0 && passengers.size() > 0) {
            insuranceText.setText("");
            insuranceListView.setVisibility(View.VISIBLE);
        } else {
            insuranceListView.setVisibility(View.VISIBLE);
            insuranceText.setText("请选择保险");
        }
        updateTotal();
    }

    /**
     * Adds a copy of every passenger to every product's ps list. It appends without clearing, so
     * the caller must empty ps first, as request 100 does.
     */
    private void applyContactsToInsurance() {
        for (int i = 0; i < insurances.size(); i++) {
            for (int k = 0; k < passengers.size(); k++) {
                insurances.get(i).ps.add(passengers.get(k).copyCommonContact());
            }
        }
        refreshInsuranceTotal();
    }

    /**
     * Posts the order built by buildOrderJson at call time, so it must follow verifyPrice's update
     * of verifyResult.
     */
    private void submitOrder() {
        HttpRequests.<ResultResponse<FlightOrderBean>>post(ApiUrls.INTL_FLIGHT_DOUBLE_ORDER).tag(confirmOrderTag)
                .upJson(buildOrderJson().toString())
                .execute(new JsonCallback<ResultResponse<FlightOrderBean>>(FlightDoubleOrderActivity.this, "正在提交订单") {
                    @Override
                    public void onSuccess(Response<ResultResponse<FlightOrderBean>> response) {
                        // A success with null data does nothing: no message, and the screen stays
                        // open.
                        FlightOrderBean order = response.body().data;
                        if (order != null) {
                            Intent intent = new Intent(FlightDoubleOrderActivity.this, FlightDoubleInfoActivity.class);
                            intent.putExtra("OrderData", order);
                            intent.putExtra("ServiceResult", serviceResult);
                            intent.putExtra("cabinType", serviceResult.cabinClass);
                            startActivity(intent);
                            finish();
                            // After opening the order info screen, closes this screen, the
                            // approval detail and the earlier flight search and detail screens
                            // found in the stack.
                            if (activityStack == null) {
                                activityStack = ActivityStack.getInstance();
                            }
                            activityStack.finishActivity(ApprovalDetailActivity.class);
                            activityStack.finishActivity(FlightDoubleDetailActivity.class);
                            activityStack.finishActivity(FlightDoubleServiceActivity.class);
                            activityStack.finishActivity(FlightServiceActivity.class);
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<FlightOrderBean>> response) {
                        // Shows the request failure message; confirming closes this screen and the
                        // round-trip detail and service screens.
                        String errorMessage = response.getException().getMessage();
                        DialogHelper.showConfirmDialog(FlightDoubleOrderActivity.this, -1, errorMessage, "取消", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (activityStack == null) {
                                    activityStack = ActivityStack.getInstance();
                                }
                                activityStack.finishActivity(FlightDoubleDetailActivity.class);
                                activityStack.finishActivity(FlightDoubleOrderActivity.class);
                                activityStack.finishActivity(FlightDoubleServiceActivity.class);
                            }
                        });
                    }
                });
    }

    /**
     * Called with a position in passengers. Once products are loaded, the insured entries with the
     * same id are taken out of each product first, and the passenger is removed last because the
     * loop reads passengers.get(position).
     */
    public void removePassenger(int position) {
        if (insuranceLoaded) {//保险加载完成后，从各保险的被保人中移除该乘机人
            for (int i = 0; i < insurances.size(); i++) {
                for (int k = 0; k < insurances.get(i).ps.size(); k++) {
                    if (passengers.get(position).id == insurances.get(i).ps.get(k).id) {
                        insurances.get(i).ps.remove(k);
                    }
                }
            }
        }
        passengers.remove(position);
        passengerAdapter.notifyDataSetChanged();
        refreshInsuranceTotal();
    }

    /**
     * Total is (ry_price + insuranceUnitPrice × 2) × passengers + insuranceTotal × 2. With
     * ry_price "3000", insuranceUnitPrice at its default 0, two passengers and insuranceTotal 40,
     * it is 3000 × 2 + 40 × 2 = 6080. The display drops any fraction.
     */
    private void updateTotal() {
        totalAmount = (Double.valueOf(verifyResult.ry_price) + insuranceUnitPrice * 2) * passengers.size() + insuranceTotal * 2;
        totalPrice.setText("￥" + (int) totalAmount);
    }

    /**
     * Sends the airline codes of each leg, joined by commas with the trailing comma cut, e.g.
     * "CA,CA," becomes "CA,CA". Each leg needs at least one segment, or substring gets an end of
     * -1 and throws.
     */
    public void loadInsurance() {
        String deptCom = "";
        for (int i = 0; i < serviceResult.flightDetails.get(0).segments.size(); i++) {
            deptCom = deptCom + serviceResult.flightDetails.get(0).segments.get(i).airline + ",";
        }
        String backCom = "";
        for (int i = 0; i < serviceResult.flightDetails.get(1).segments.size(); i++) {
            backCom = backCom + serviceResult.flightDetails.get(1).segments.get(i).airline + ",";
        }
        HttpRequests.<ResultResponse<List<PlaneInsurance>>>get(ApiUrls.INTL_FLIGHT_INSURANCE).tag(insuranceRequestTag)
                .params("dept_com", deptCom.substring(0, deptCom.length() - 1))
                .params("back_com", backCom.substring(0, backCom.length() - 1))
                .params("dept_time", serviceResult.flightDetails.get(0).segments.get(0).org.time)
                .params("category", 2)
                .execute(new JsonCallback<ResultResponse<List<PlaneInsurance>>>(FlightDoubleOrderActivity.this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<List<PlaneInsurance>>> response) {
                        // Marks products as loaded before filling them, so later passenger changes
                        // go through applyContactsToInsurance.
                        insuranceLoaded = true;
                        if (insuranceList == null) {
                            insuranceList = new ArrayList<>();
                        }
                        if (response != null) {
                            // Adds to the existing list, so a second successful load would append
                            // the products again.
                            insuranceList.addAll(response.body().data);
                        }
                        setInsurances(insuranceList);
                    }

                    @Override
                    public void onError(Response<ResultResponse<List<PlaneInsurance>>> response) {
                        // On failure insuranceLoaded stays false, so checkInsurance lets the order
                        // go on without insurance.
                        ToastUtil.show(FlightDoubleOrderActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * Builds the request body: flight_info (both legs with the first rule set), an order object
     * with contact, passengers and verified price, the insurance array, approval ids and remark
     * fields. A JSONException is printed and the object built so far is returned.
     */
    public JSONObject buildOrderJson() {
        JSONObject order = new JSONObject();
        JSONObject igolaOrder = new JSONObject();
        JSONArray insuranceData = new JSONArray();
        JSONObject contactInfo = new JSONObject();
        JSONArray passengerInfo = new JSONArray();
        try {
            // Every passenger is sent as ADULT, which matches the under-18 rejection on selection;
            // any sex other than "male" is sent as Female.
            for (int i = 0; i < passengers.size(); i++) {
                JSONObject passengerObj = new JSONObject();
                passengerObj.put("firstName", passengers.get(i).given_name.toUpperCase());
                passengerObj.put("lastName", passengers.get(i).surname.toUpperCase());
                passengerObj.put("gender", "male".equals(passengers.get(i).sex) ? "Male" : "Female");
                passengerObj.put("type", "ADULT");
                Certificate cert = passengers.get(i).getDefaultCertificate();
                if (cert != null) {
                    passengerObj.put("cardType", cert.international_flight_id_type);
                    // Dates lose their dashes, e.g. "2030-05-01" becomes "20300501".
                    passengerObj.put("cardExpired", removeDashes(cert.expired_at));
                    passengerObj.put("cardNum", cert.no);
                }
                passengerObj.put("birthday", removeDashes(passengers.get(i).birthday));
                passengerInfo.put(passengerObj);
            }
            // Only selected products go out, each carrying all current passengers as insured, not
            // the product's ps list.
            for (int i = 0; i < insurances.size(); i++) {
                if (insurances.get(i).isSelect) {
                    JSONObject insuranceObj = new JSONObject();
                    JSONArray insurantData = new JSONArray();
                    for (int k = 0; k < passengers.size(); k++) {
                        Certificate cert = passengers.get(k).getDefaultCertificate();
                        JSONObject insurantObj = new JSONObject();
                        // Holders of an "idcard" certificate are insured under their Chinese name;
                        // others under "surname given_name". A passenger without a certificate is
                        // sent without card fields.
                        if (cert != null && "idcard".equals(cert.kind)) {
                            insurantObj.put("name", passengers.get(k).name);
                        } else {
                            insurantObj.put("name", passengers.get(k).surname + " " + passengers.get(k).given_name);
                        }
                        if (cert != null) {
                            insurantObj.put("cardType", cert.international_flight_id_type);
                            insurantObj.put("cardNo", cert.no);
                        }
                        insurantObj.put("sex", passengers.get(k).sex);
                        insurantObj.put("birthday", passengers.get(k).birthday);
                        insurantObj.put("phone", passengers.get(k).mobile);
                        insurantData.put(insurantObj);
                    }
                    // With options, price and child_product_code come from the selected option; if
                    // several were flagged, the last one wins because each put overwrites.
                    if (insurances.get(i).child_product != null && insurances.get(i).child_product.size() > 0) {
                        for (int k = 0; k < insurances.get(i).child_product.size(); k++) {
                            if (insurances.get(i).child_product.get(k).isSelect) {
                                insuranceObj.put("child_product_code", insurances.get(i).child_product.get(k).product_code);
                                insuranceObj.put("price", Double.parseDouble(insurances.get(i).child_product.get(k).payment_amt));
                            }
                        }
                    } else {
                        insuranceObj.put("price", Double.parseDouble(insurances.get(i).payment_amt));
                    }
                    insuranceObj.put("passengers", insurantData);
                    insuranceObj.put("product_code", insurances.get(i).product_code);
                    insuranceData.put(insuranceObj);
                }
            }
            // Requires a contact with names; the confirm branch ensures a contact exists before
            // this runs.
            contactInfo.put("firstName", contact.given_name.toUpperCase());
            contactInfo.put("lastName", contact.surname.toUpperCase());
            contactInfo.put("gender", "male".equals(contact.sex) ? "Male" : "Female");
            contactInfo.put("mobileNum", contact.mobile);
            if (emailRequested) {
                contactInfo.put("email", contact.email);
            }
            igolaOrder.put("contact", contactInfo);
            igolaOrder.put("passengers", passengerInfo);
            // These three values come from the latest verify result, which verifyPrice set just
            // before submitOrder.
            igolaOrder.put("price", verifyResult.costTotalPrice);
            igolaOrder.put("sessionId", verifyResult.purchaseId);
            igolaOrder.put("totalTax", verifyResult.totalTax);
            igolaOrder.put("dept_city", fromCity.short_name);
            igolaOrder.put("arr_city", toCity.short_name);
            igolaOrder.put("cabinClass", serviceResult.cabinClass);
            JSONArray flightInfoArry = new JSONArray();
            for (int i = 0; i < serviceResult.flightDetails.size(); i++) {
                // Each leg is serialized with JsonUtil and cut from its first "{" to its last "}"
                // before parsing, so any text around the object is dropped.
                String flightJson = JsonUtil.toJson(serviceResult.flightDetails.get(i));
                JSONObject flightObj = new JSONObject(flightJson.substring(flightJson.indexOf("{"), flightJson.lastIndexOf("}") + 1));
                JSONObject rulesObj = new JSONObject();
                if (verifyResult.rules != null && verifyResult.rules.size() > 0) {
                    rulesObj.put("rebook", verifyResult.rules.get(0).rebook);
                    rulesObj.put("refund", verifyResult.rules.get(0).refund);
                    rulesObj.put("baggage", verifyResult.rules.get(0).baggage);
                    rulesObj.put("other", verifyResult.rules.get(0).other);
                }
                flightObj.put("rules", rulesObj);
                // isShare is removed from each leg before it is added.
                flightObj.remove("isShare");
                flightInfoArry.put(flightObj);
            }
            order.put("flight_info", flightInfoArry);
            order.put("igola_order", igolaOrder);
            order.put("insurance", insuranceData);
            // approve_id and approve_item_id are added only when present; memo fields are always
            // sent, with an empty project id when no project was chosen.
            if (approveId != -1) {
                order.put("approve_id", approveId);
            }
            if (StringUtils.isNotEmpty(approveItemId)) {
                order.put("approve_item_id", approveItemId);
            }
            order.put("memo_category", remarkUse);
            order.put("project_id", project == null ? "" : project.id + "");
            order.put("memo", remarkMemo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * Rechecks the fare for the current adult count, passed in the query with the flight id. Only
     * a success with data leads on to submitOrder; an error shows its message and confirming
     * closes this screen and the round-trip detail screen.
     */
    public void verifyPrice() {
        HttpRequests.<ResultResponse<FlightServiceVerifyBean>>get(ApiUrls.INTL_FLIGHT_VERIFY_PRICE + "flightId=" + serviceResult.flightId + "&adultCount=" + passengers.size()).tag(verifyPriceTag).execute(new JsonCallback<ResultResponse<FlightServiceVerifyBean>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                if (response != null) {
                    // The fresh verify result replaces the one from the intent, so buildOrderJson
                    // sends the price, session id and tax from this check, for the current adult
                    // count. A null data field stops here without submitting and keeps the last
                    // result.
                    FlightServiceVerifyBean verified = response.body().data;
                    if (verified != null) {
                        verifyResult = verified;
                        submitOrder();
                    }
                }
            }

            @Override
            public void onError(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                String content = response.getException().getMessage();
                DialogHelper.showConfirmDialog(FlightDoubleOrderActivity.this, -1, content, "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (activityStack == null) {
                            activityStack = ActivityStack.getInstance();
                        }
                        activityStack.finishActivity(FlightDoubleDetailActivity.class);
                        activityStack.finishActivity(FlightDoubleOrderActivity.class);
                    }
                });
            }
        });
    }

    /**
     * Returns "" for null or empty input, otherwise the string with every dash removed.
     */
    public String removeDashes(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        } else {
            if (date.contains("-")) {
                return date.replace("-", "");
            } else {
                return date;
            }
        }
    }

    /**
     * Opens the product's details page in the web screen with a title and zooming enabled at 130,
     * its address made from the base URL and the product id.
     */
    public void openInsuranceDetail(PlaneInsurance insurance) {
        Intent intent = new Intent(context, MyWebActivityKT.class);
        intent.putExtra("hasTitle", true);
        intent.putExtra("canZoom", true);
        intent.putExtra("zoom", 130);
        intent.putExtra("title", "保险详情");
        intent.putExtra("url", ApiUrls.BASE_URL + "front/insurances/yis/" + insurance.id);
        startActivity(intent);
    }
}
