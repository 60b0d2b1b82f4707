/*
 * Builds and submits an approval request for an over-limit order, or for a block of interim car
 * use, and reopens a saved approval for editing. onCreate reads the order from the intent,
 * setupViews seeds the approver, copy and city lists with one trailing placeholder each and binds
 * them to grid adapters, and loadInitialData fetches server defaults and the over-limit reason.
 * When an approval id is passed, the saved detail is fetched only after the defaults arrive, so it
 * overwrites the default approvers and can mark car types that already exist. Draft and submit
 * both go through validateForm and buildRequestJson, using POST for a new approval and PUT when an
 * id is present. handleSubmitResult then either exits, reloads defaults or moves on to the next
 * pending order.
 */
package com.elrevex.enterprisehouse100.approval.activity

import android.content.DialogInterface
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.activity.MainActivityKT
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalCarTypeAdapter
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalCityAdapter
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalPersonAdapterKT
import com.elrevex.enterprisehouse100.approval.adapter.CopyPersonAdapter
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDefaultBean
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean
import com.elrevex.enterprisehouse100.approval.bean.ApprovalPerson
import com.elrevex.enterprisehouse100.approval.bean.BeyondLimitsBean
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.bus.activity.BusOrderDetailActivityKT
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.car.city.CarCitySearchActivity
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderInfoActivity
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneNewInfoActivity
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.jd.activity.JDOrderDetailActivity
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailActivityKT
import com.elrevex.enterprisehouse100.train.activity.TrainRobDetailActivityKT
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.calendar.CalendarLauncher
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact
import com.elrevex.enterprisehouse100.unified.personal.form.ContactSelector
import com.elrevex.enterprisehouse100.util.setTransparentStatusBar
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.TextBorderView

import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen state lives in the lists below and in view visibility: the visibility of the car-type
 * section and of the other-order card decides both validation and the shape of the request body.
 */
class ApprovalCreateNewActivity : BaseActivity() {
    /**
     * Copy recipients; the last element is the placeholder added in setupViews, so real entries
     * are every element except the last.
     */
    private lateinit var copyList: ArrayList<ApprovalPerson>
    /**
     * Approvers in step order followed by one trailing placeholder; default approvers from the
     * server are kept just before the placeholder.
     */
    private lateinit var approvalList: ArrayList<ApprovalPerson>
    /**
     * The four category tabs, which highlightTab walks to colour the selected one.
     */
    private lateinit var tabViews: ArrayList<TextBorderView>
    /**
     * Car types offered by the server defaults; the adapter shares this list, so selections are
     * flags on its elements, and no placeholder is kept here.
     */
    private lateinit var carTypeList: java.util.ArrayList<ApprovalDefaultBean.DataBean.ImterimCarTypesBean>
    /**
     * Order under approval; starts as the intent's "orderNo" and is replaced by the first item's
     * itemable_id when a saved approval is loaded.
     */
    var orderNo: String? = null
        private set
    /**
     * Order taken from the intent's "orderNo2"; when set, a finished draft or submit offers to
     * open this screen again for it.
     */
    private var nextOrderNo: String? = null
    var orderType: String? = null
        private set
    /**
     * Sent as expect_amount for non-car orders and shown in the price view; nextOrderPrice is
     * handed on when the screen restarts for the next order.
     */
    private var orderPrice: String? = null
    private var nextOrderPrice: String? = null
    /**
     * Category of the approval, set by the tab clicks or from a loaded detail; validateForm
     * rejects a null value.
     */
    private var category: String? = null
    /**
     * Tags attached to each HTTP request, one per endpoint.
     */
    private val createTag = javaClass.simpleName + "_create_approvalv2"
    private val defaultTag = javaClass.simpleName + "_get_approval_defaultv2"
    private val updateTag = javaClass.simpleName + "_create_approval_updatev2"
    private val beyondLimitsTag = javaClass.simpleName + "_get_beyong_limitsv2"
    private val detailTag = "_get_approval_detailv2"
    /**
     * Number of car uses, kept between 1 and 999 by the add and subtract buttons and synced from
     * the count field by its text watcher.
     */
    private var carCount = 1
    /**
     * Car-use dates; they start as fresh CalendarDate objects and are replaced from the calendar
     * result or from a loaded detail.
     */
    private var startDate = CalendarDate()
    private var endDate = CalendarDate()
    /**
     * Saved approval detail, set only when one was loaded; buildRequestJson then sends its car
     * item id so the update targets the existing item.
     */
    private var approvalDetail: ApprovalDetailBean.DataBean? = null
    private lateinit var cityList: java.util.ArrayList<UnifiedBase>
    /**
     * Copies of the server default approvers and copy recipients, refilled on every defaults load.
     */
    private var defaultApproveList = java.util.ArrayList<ApprovalPerson>()
    private var defaultCopyList = java.util.ArrayList<ApprovalPerson>()
    private lateinit var approvalAdapter: ApprovalPersonAdapterKT
    private lateinit var cityAdapter: ApprovalCityAdapter
    private lateinit var carTypeAdapter: ApprovalCarTypeAdapter
    private lateinit var copyAdapter: CopyPersonAdapter
    /**
     * Person who will use the car; it starts as the logged-in user and is replaced by the contact
     * picker or by a loaded interim-car detail.
     */
    private var contact = CommonContact()
    /**
     * Id of an existing approval, or -1 when the intent has no "id" extra; -1 selects create mode
     * (POST, over-limit lookup) and any other value selects edit mode (PUT, detail load).
     */
    val orderId by lazy {
        intent.extras.getInt("id", -1)
    }

    /**
     * The intent extras are read before setupViews because updateServiceInfo and the price view
     * use orderType and orderPrice.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_approval_create_new)
        // Keys "orderNo2" and "orderPrice2" describe a second order that is handled after this
        // one; restartActivity passes them on as the primary keys.
        orderNo = intent.extras.getString("orderNo")
        nextOrderNo = intent.extras.getString("orderNo2")
        orderPrice = intent.extras.getString("orderPrice")
        nextOrderPrice = intent.extras.getString("orderPrice2")
        orderType = intent.extras.getString("orderType")
        // Views and adapters must exist before loadInitialData, since its callbacks write into the
        // lists and notify the adapters.
        setupViews()
        loadInitialData()
    }

    /**
     * Binds the views, fills the user fields, creates the adapters over the shared lists and
     * registers the listeners; onClick handles every registered click.
     */
    fun setupViews() {
        tabViews = arrayListOf(
                findViewById<TextBorderView>(R.id.approval_tbv_0),
                findViewById<TextBorderView>(R.id.approval_tbv_1),
                findViewById<TextBorderView>(R.id.approval_tbv_2),
                findViewById<TextBorderView>(R.id.approval_tbv_3)
        )

        // Created empty here so the car-type adapter can share the list and fillCarTypes can fill
        // it in place later.
        carTypeList = java.util.ArrayList()
        findViewById<android.widget.EditText>(R.id.tv_use_car_num).setText(carCount.toString())
        // Shows the sections for the order type taken from the intent; this runs only here, so it
        // does not see an orderType changed later by a loaded detail.
        updateServiceInfo()
        findViewById<android.widget.TextView>(R.id.tv_price).text = "$orderPrice"
        // Shows the user's name, or the phone number when the name is empty.
        if (StringUtils.isNotEmpty(UserInfo.getUserInfo(context).name)) {
            findViewById<android.widget.TextView>(R.id.tv_username).text = UserInfo.getUserInfo(context).name
        } else {
            findViewById<android.widget.TextView>(R.id.tv_username).text = UserInfo.getUserInfo(context).cell
        }
        findViewById<android.widget.TextView>(R.id.tv_car_name_cell).text = UserInfo.getUserInfo(context).name + UserInfo.getUserInfo(context).cell
        // The car user defaults to the current account, so an interim-car request has a user even
        // if the contact picker is never opened.
        contact.id = UserInfo.getUserInfo(context).id
        contact.name = UserInfo.getUserInfo(context).name
        contact.mobile = UserInfo.getUserInfo(context).cell
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_copy_people).layoutManager = android.support.v7.widget.GridLayoutManager(this, 4)
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_approval_people).layoutManager = android.support.v7.widget.GridLayoutManager(this, 4)
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_car_city).layoutManager = android.support.v7.widget.GridLayoutManager(this, 4)
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_car_type).layoutManager = android.support.v7.widget.GridLayoutManager(this, 3)
        // Each list gets one placeholder element; the rest of the class inserts real entries
        // before it and skips the last element when it builds JSON.
        copyList = java.util.ArrayList()
        approvalList = java.util.ArrayList()
        cityList = java.util.ArrayList()
        // Because of these placeholders a size below 2 means that nothing has been chosen, which
        // validateForm uses as its empty test.
        approvalList.add(ApprovalPerson(""))
        copyList.add(ApprovalPerson(""))
        cityList.add(UnifiedBase())
        copyAdapter = CopyPersonAdapter(R.layout.item_approval_person, copyList)
        approvalAdapter = ApprovalPersonAdapterKT(R.layout.item_approval_person, approvalList)
        cityAdapter = ApprovalCityAdapter(R.layout.item_approval_city, cityList)
        carTypeAdapter = ApprovalCarTypeAdapter(R.layout.item_approval_car_type, carTypeList)
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_copy_people).adapter = copyAdapter
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_approval_people).adapter = approvalAdapter
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_car_city).adapter = cityAdapter
        findViewById<android.support.v7.widget.RecyclerView>(R.id.recycle_car_type).adapter = carTypeAdapter

        // Shows the remark length against 30 as the user types.
        findViewById<android.widget.EditText>(R.id.remark_et_content).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<android.widget.TextView>(R.id.remark_tv_size).text = findViewById<android.widget.EditText>(R.id.remark_et_content).length().toString() + "/30"
            }

            override fun afterTextChanged(s: android.text.Editable) {}


        })

        // Keeps carCount in step with typed input; setText from the plus and minus buttons also
        // fires this watcher.
        findViewById<android.widget.EditText>(R.id.tv_use_car_num).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A "0" or empty field only raises a toast and leaves carCount at its previous
                // value.
                if ("0" == findViewById<android.widget.EditText>(R.id.tv_use_car_num).text.toString() || StringUtils.isEmpty(findViewById<android.widget.EditText>(R.id.tv_use_car_num).text.toString())) {
                    ToastUtil.show(this@ApprovalCreateNewActivity, "用车次数不能小于0!")
                    return
                }
                // The text is parsed as an Int; values above 999 raise a toast and are not stored,
                // so 1000 keeps the previous carCount.
                if (findViewById<android.widget.EditText>(R.id.tv_use_car_num).text.toString().toInt() > 999) {
                    ToastUtil.show(this@ApprovalCreateNewActivity, "已超出最大次数!")
                    return
                } else {
                    setCarCount(findViewById<android.widget.EditText>(R.id.tv_use_car_num).text.toString().toInt())
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }

        })

        // Every one of these clicks is handled by onClick through the activity listener.
        findViewById<android.widget.ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.approval_tbv_0).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.approval_tbv_1).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.approval_tbv_2).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.approval_tbv_3).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.tbv_save_draft).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.tbv_commit_approval).setOnClickListener(this)
        findViewById<android.widget.TextView>(R.id.tv_start_time).setOnClickListener(this)
        findViewById<android.widget.TextView>(R.id.tv_end_time).setOnClickListener(this)
        findViewById<android.widget.TextView>(R.id.tv_sub).setOnClickListener(this)
        findViewById<android.widget.TextView>(R.id.tv_add).setOnClickListener(this)
        findViewById<android.widget.TextView>(R.id.tv_car_name_cell).setOnClickListener(this)
    }

    /**
     * Switches the layout for the order type: interim_car shows the car-type section and hides the
     * other-order card; every other listed type does the reverse and wires the detail link to the
     * matching order screen.
     */
    private fun updateServiceInfo() {
        if ("interim_car" == orderType) {
            findViewById<android.widget.TextView>(R.id.tv_approval_type).text = ""
        } else {
            findViewById<android.widget.TextView>(R.id.tv_approval_type).text = ""
        }

        // An orderType not listed here leaves both sections at their layout defaults and leaves
        // the detail link unwired.
        when (orderType) {
            "interim_car" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.VISIBLE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.GONE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "审批通过后，申请人可在此审批中超权限叫车"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_car)
            }
            "car_order" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单；\n2.如发生超时、价格变动、无车等情况，导致原订单支付失败，申请人需重新提交订单（同路线、同时间、同车型），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_recption)
                // The detail screens read different extra keys ("is_approvel" or "isApproval", and
                // "orderNo" for express), so each branch uses the keys of its own target.
                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val intent = android.content.Intent(this, com.elrevex.enterprisehouse100.reception.activity.EstimateOrderDetailActivity::class.java)
                    intent.putExtra("order_no", orderNo)
                    intent.putExtra("is_approvel", true)
                    startActivity(intent)
                }
            }
            "train_order", "train_order_rob" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单。\n2.如发生超时、价格变动、无票等情况，导致原订单支付失败，申请人需重新提交订单（同路线、同天、同坐席），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_train)

                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val intent = if ("train_order" == orderType) {
                        android.content.Intent(this@ApprovalCreateNewActivity, TrainOrderDetailActivityKT::class.java).apply {
                            putExtra("order_no", orderNo)
                            putExtra("isApproval", true)
                        }
                    } else {
                        android.content.Intent(this@ApprovalCreateNewActivity, TrainRobDetailActivityKT::class.java).apply {
                            putExtra("order_no", orderNo)
                            putExtra("isApproval", true)
                        }
                    }
                    startActivity(intent)
                }
            }
            "flight_order" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单。\n2.如发生超时、价格变动、无票等情况，导致原订单支付失败，申请人需重新提交订单（同路线、同天、同舱位），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_plane)
                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val plane = android.content.Intent(this@ApprovalCreateNewActivity, PlaneNewInfoActivity::class.java)
                    plane.putExtra("order_no", orderNo)
                    plane.putExtra("is_approvel", true)
                    startActivity(plane)
                }
            }
            "international_flight_order" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单。\n2.如发生超时、价格变动、无票等情况，导致原订单支付失败，申请人需重新提交订单（同路线、同天、同舱位），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_inter_plane)
                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val plane = android.content.Intent(this@ApprovalCreateNewActivity, FlightInfoActivity::class.java)
                    plane.putExtra("order_no", orderNo)
                    plane.putExtra("is_approvel", true)
                    startActivity(plane)
                }
            }
            "bus_order" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单。\n2.如发生超时、价格变动、无票等情况，导致原订单支付失败，申请人需重新提交订单（同路线、同天），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_bus)
                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val intent = android.content.Intent(this@ApprovalCreateNewActivity, BusOrderDetailActivityKT::class.java)
                    intent.putExtra("order_no", orderNo)
                    intent.putExtra("isApproval", true)
                    startActivity(intent)
                }
            }
            "hotel_order" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单。\n2.如发生超时、价格变动、无房等情况，导致原订单支付失败，申请人需重新提交订单（同区域、同时间、同星级、同床型），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_hotel)
                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val intent = android.content.Intent(this@ApprovalCreateNewActivity, HotelOrderInfoActivity::class.java)
                    intent.putExtra("order_no", orderNo)
                    intent.putExtra("is_approvel", true)
                    startActivity(intent)
                }
            }
            "jd_order" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单。\n2.如发生超时、价格变动等情况，导致原订单支付失败，申请人需重新提交订单（同商品、同数量、同收件人），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_buy)
                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val intent = android.content.Intent(this@ApprovalCreateNewActivity, JDOrderDetailActivity::class.java)
                    intent.putExtra("order_no", orderNo)
                    intent.putExtra("is_approvel", true)
                    startActivity(intent)
                }
            }
            "express_order" -> {
                findViewById<android.widget.LinearLayout>(R.id.ll_car_type).visibility = View.GONE
                findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility = View.VISIBLE
                findViewById<android.widget.TextView>(R.id.tv_service_name).text = ""
                findViewById<android.widget.TextView>(R.id.tv_overrun_explain).text = "1.审批通过后系统将直接支付超限订单。\n2.如发生超时、价格变动等情况，导致原订单支付失败，申请人需重新提交订单（同商品、同数量、同收件人），无需再次审批。"
                findViewById<android.widget.ImageView>(R.id.img_service_icon).setImageResource(R.mipmap.service_icon_express)
                findViewById<android.widget.TextView>(R.id.tv_watch_detail).setOnClickListener {
                    val intent = android.content.Intent(this@ApprovalCreateNewActivity, ExpressOrderInfoActivity::class.java)
                    // Express detail gets only the order number, under "orderNo", and no approval
                    // flag.
                    intent.putExtra("orderNo", orderNo)
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Both requests start at once and their callbacks may finish in either order; the detail load
     * waits inside the defaults callback.
     */
    fun loadInitialData() {
        loadDefaults()
        loadBeyondLimits()
    }

    /**
     * Fetches the over-limit reason for a new approval of an existing order; it is skipped when
     * orderNo is empty or when editing, where showOverrunReason shows the saved reason.
     */
    fun loadBeyondLimits() {
        if (StringUtils.isNotEmpty(orderNo) && orderId == -1) {
            HttpRequests.get(ApiUrls.beyondLimitsUrl(orderNo)).tag(beyondLimitsTag).execute(object : JsonCallback<BeyondLimitsBean>(context, "") {
                override fun onSuccess(response: Response<BeyondLimitsBean>) {
                    val body = response.body()
                    // Only response code "0" updates the view; any other code leaves the reason
                    // section as it is.
                    if (body.code == "0") {
                        val beyondList = body.data
                        // Hotel orders show the first reason and clear the text when it is empty
                        // or no reason is returned; the section stays visible only if it was made
                        // visible.
                        if (orderType.equals("hotel_order")) {
                            if (beyondList != null && beyondList.isNotEmpty()) {
                                findViewById<LinearLayout>(R.id.ll_overrun_reason).visibility = View.VISIBLE
                                if (StringUtils.isNotEmpty(beyondList[0].reason)) {
                                    findViewById<TextView>(R.id.tv_overrun_reason).text = beyondList[0].reason
                                } else {
                                    findViewById<TextView>(R.id.tv_overrun_reason).text = ""
                                }
                            } else {
                                findViewById<TextView>(R.id.tv_overrun_reason).text = ""
                            }
                        } else if (orderType.equals("express_order")) {
                            findViewById<LinearLayout>(R.id.ll_overrun_reason).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_overrun_reason).text = ""
                        } else {
                            // Other types show the section only when the server returned reasons,
                            // and only the first reason's text is used.
                            if (beyondList != null && beyondList.isNotEmpty()) {
                                findViewById<LinearLayout>(R.id.ll_overrun_reason).visibility = View.VISIBLE
                                if (StringUtils.isNotEmpty(beyondList[0].reason)) {
                                    findViewById<android.widget.TextView>(R.id.tv_overrun_reason).text = beyondList[0].reason
                                }
                            } else {
                                findViewById<android.widget.LinearLayout>(R.id.ll_overrun_reason).visibility = View.GONE
                            }
                        }
                    }
                }

                // A failed request only shows the exception message in a dialog; nothing is
                // retried.
                override fun onError(response: Response<BeyondLimitsBean>) {
                    DialogHelper.showMessage(this@ApprovalCreateNewActivity.context, response.exception.message, "")
                }
            })
        }
    }


    /**
     * Loads a saved approval by id and hands a code "0" body to fillApprovalDetail; it is called
     * from the defaults callback so car types are present first.
     */
    fun loadApprovalDetail(orderId: Int) {
        HttpRequests.get(ApiUrls.approvalDetailUrl(orderId)).tag(detailTag).execute(object : JsonCallback<ApprovalDetailBean>(context, "") {
            override fun onSuccess(response: Response<ApprovalDetailBean>) {
                val body = response.body()
                if (body.code == "0") {
                    fillApprovalDetail(body)
                }
            }

            override fun onError(response: Response<ApprovalDetailBean>) {
                DialogHelper.showMessage(this@ApprovalCreateNewActivity.context, response.exception.message, "")
            }
        })
    }

    /**
     * Restores the form from a saved approval, using only the first item for order, type, reason
     * and car data. It assumes items holds at least one element.
     */
    private fun fillApprovalDetail(detail: ApprovalDetailBean) {
        approvalDetail = detail.data
        var bean = detail.data
        category = detail.data.category
        // The saved item replaces the intent's orderNo and orderType, so buildRequestJson sends
        // the order stored on the server.
        orderNo = approvalDetail!!.items[0].itemable_id
        orderType = approvalDetail!!.items[0].itemable_type
        val itemsBean = approvalDetail!!.items[0]
        if (itemsBean.detail != null) {
            val detailBean = itemsBean.detail
            if (detailBean.extras != null) {
                val extras = detailBean.extras
                // A train order whose extras have order_type "grab" becomes "train_order_rob"
                // here; buildRequestJson maps it back to "train_order".
                if ("grab" == extras.order_type) {
                    orderType = "train_order_rob"
                }
            }
        }
        // The saved over-limit causes replace the separate over-limit lookup, which is skipped in
        // edit mode.
        showOverrunReason(itemsBean)
        // performClick goes through onClick, which both highlights the tab and sets category; an
        // unknown category leaves no tab chosen and keeps the category read above.
        when (bean.category) {
            "evection" -> findViewById<TextBorderView>(R.id.approval_tbv_0).performClick()
            "commerce" -> findViewById<TextBorderView>(R.id.approval_tbv_1).performClick()
            "office" -> findViewById<TextBorderView>(R.id.approval_tbv_2).performClick()
            "other" -> findViewById<TextBorderView>(R.id.approval_tbv_3).performClick()
        }
        findViewById<android.widget.EditText>(R.id.remark_et_content).setText(bean.description)
        // Saved approvers replace the whole list, including any defaults just filled in; when the
        // saved list is empty or null, the defaults stay.
        if (bean.approve_users != null && bean.approve_users.isNotEmpty()) {

            approvalList.clear()
            val fromService = ArrayList<ApprovalPerson>()
            // Sorting makes list order match step order, because buildRequestJson rebuilds step
            // numbers from positions. For example steps 2,1 become order 1,2.
            if (bean.approve_users.size > 1) {
                // approvers in step order
                bean.approve_users.sortWith(compareBy { it.step })
            }
            for (approveUser in bean.approve_users) {
                val approvalPerson = ApprovalPerson()
                // The saved user_id is a string and is parsed to an Int here; the defaults path
                // assigns it directly.
                approvalPerson.user_id = Integer.parseInt(approveUser.user_id)
                approvalPerson.name = approveUser.user_name
                approvalPerson.avatar = approveUser.user_avatar_url
                // The is_end flag becomes isDefault, which is the same flag the defaults merge
                // uses to find and replace default approvers.
                approvalPerson.isDefault = approveUser.isIs_end
                approvalPerson.cell = approveUser.user_phone
                approvalPerson.user_type = approveUser.user_type
                fromService.add(approvalPerson)
            }
            approvalList.addAll(fromService)
            // The placeholder is appended after the saved entries so the
            // one-placeholder-at-the-end rule holds again.
            approvalList.add(ApprovalPerson())
            approvalAdapter.notifyDataSetChanged()
        }

        // Saved copy recipients replace the list in the same way, with is_default mapped to
        // isDefault and a trailing placeholder.
        if (bean.cc_users != null && bean.cc_users.isNotEmpty()) {
            copyList.clear()
            val fromService = ArrayList<ApprovalPerson>()
            for (ccUser in bean.cc_users) {
                val copyPerson = ApprovalPerson()
                copyPerson.user_id = Integer.parseInt(ccUser.user_id)
                copyPerson.name = ccUser.user_name
                copyPerson.avatar = ccUser.user_avatar_url
                copyPerson.cell = ccUser.user_phone
                copyPerson.isDefault = ccUser.isIs_default
                fromService.add(copyPerson)
            }
            copyList.addAll(fromService)
            copyList.add(ApprovalPerson())
            copyAdapter.notifyDataSetChanged()
        }

        // Interim-car data is restored only when the first item is of that type; the car count,
        // user, cities, types and dates come from its detail.
        if (bean.items[0].itemable_type == "interim_car") {
            val detailBean = bean.items[0].detail
            carCount = detailBean.total_count
            findViewById<EditText>(R.id.tv_use_car_num).setText(carCount.toString())
            contact.id = detailBean.user_id
            contact.name = detailBean.user_name
            contact.mobile = detailBean.user_phone
            findViewById<TextView>(R.id.tv_car_name_cell).text = detailBean.user_name + " " + detailBean.user_phone
            // Saved cities are rebuilt as UnifiedBase entries followed by a placeholder and then
            // replace cityList in place, so the adapter keeps the same list.
            if (detailBean.cities != null && detailBean.cities.isNotEmpty()) {
                val cities = ArrayList<UnifiedBase>()
                for (city in detailBean.cities) {
                    val base = UnifiedBase()
                    base.city_id = city.id
                    base.city_name = city.name
                    cities.add(base)
                }
                // The placeholder keeps cityList at size 2 or more, which validateForm needs for a
                // chosen city.
                cities.add(UnifiedBase())
                cityList.clear()
                cityList.addAll(cities)
                cityAdapter.notifyDataSetChanged()
            }
            // Saved types only mark matching entries of carTypeList as checked, matching saved id
            // to offered value, so a type the defaults no longer offer is dropped.
            if (detailBean.types != null && detailBean.types.isNotEmpty()) {
                for (type in carTypeList) {
                    for (savedType in detailBean.types) {
                        if (savedType.id == type.value) {
                            type.isChecked = true
                        }
                    }
                }
                carTypeAdapter.notifyDataSetChanged()
            }
            // Dates are restored only when both begin and end are present; with only one, the
            // dates and their views stay unchanged.
            if (StringUtils.isNotEmpty(detailBean.begin_at)) {
                if (StringUtils.isNotEmpty(detailBean.end_at)) {
                    val begin = CalendarDate.parseDate(detailBean.begin_at)
                    val end = CalendarDate.parseDate(detailBean.end_at)
                    startDate = begin
                    endDate = end
                    findViewById<TextView>(R.id.tv_start_time).text = begin.yyyy_MM_dd
                    findViewById<TextView>(R.id.tv_end_time).text = end.yyyy_MM_dd
                }
            }
        }
    }

    /**
     * Joins every over-limit cause into one text with a newline after each, so ["a","b"] shows
     * "a\nb\n".
     */
    private fun showOverrunReason(itemsBean: ApprovalDetailBean.DataBean.ItemsBean) {
        val reason = StringBuilder()
        for (s in itemsBean.transfinite_cause) {
            reason.append("$s\n")
        }
        // The section is shown when any cause exists; with no causes, hotel and express stay
        // visible with blank text and other types hide it.
        if (StringUtils.isNotEmpty(reason.toString())) {
            findViewById<LinearLayout>(R.id.ll_overrun_reason).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_overrun_reason).text = reason.toString()
        } else {
            findViewById<LinearLayout>(R.id.ll_overrun_reason).visibility = View.VISIBLE
            if (itemsBean.itemable_type == "hotel_order") {
                findViewById<TextView>(R.id.tv_overrun_reason).text = ""
            } else if (itemsBean.itemable_type == "express_order") {
                findViewById<TextView>(R.id.tv_overrun_reason).text = ""
            } else {
                findViewById<android.widget.LinearLayout>(R.id.ll_overrun_reason).visibility = View.GONE
            }

        }
    }

    /**
     * Handles every click registered in setupViews.
     */
    override fun onClick(view: android.view.View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.img_back -> finish()
            // Both date views open the calendar seeded with startDate; request codes 400 and 500
            // tell onActivityResult which date to set.
            R.id.tv_start_time -> CalendarLauncher.launch(this, 30, 0, startDate, 400)
            R.id.tv_end_time -> CalendarLauncher.launch(this, 30, 0, startDate, 500)
            // Each tab highlights itself and sets category to its fixed key, which is the value
            // sent to the server.
            R.id.approval_tbv_0 -> {
                highlightTab(view)
                category = "evection"
            }
            R.id.approval_tbv_1 -> {
                highlightTab(view)
                category = "commerce"
            }
            R.id.approval_tbv_2 -> {
                highlightTab(view)
                category = "office"
            }
            R.id.approval_tbv_3 -> {
                highlightTab(view)
                category = "other"
            }
            // With an id the draft updates the existing approval by PUT; without one it creates a
            // new approval by POST.
            R.id.tbv_save_draft -> {
                if (orderId != -1) {
                    putApproval("draft")
                } else {
                    postApproval("draft")
                }
            }
            R.id.tbv_commit_approval -> {
                if (orderId != -1) {
                    putApproval("applying")
                } else {
                    postApproval("applying")
                }
            }
            // The plus button stops at 999 and the minus button at 1, each with a toast; setText
            // then runs the count watcher.
            R.id.tv_add -> {
                if (carCount + 1 > 999) {
                    ToastUtil.show(this, "已超出最大次数!")
                    return
                }
                // carCount is updated here directly and again by the watcher when the text
                // changes, both to the same value.
                carCount++
                findViewById<EditText>(R.id.tv_use_car_num).setText(carCount.toString())
            }
            // Going from 1 to 0 is refused, so the button never sets a count below 1.
            R.id.tv_sub -> {
                if (carCount - 1 <= 0) {
                    ToastUtil.show(this, "用车次数不能小于0!")
                    return
                }
                carCount--
                findViewById<EditText>(R.id.tv_use_car_num).setText(carCount.toString())
            }
            // The contact picker is seeded with the current car user and returns under request
            // code 600.
            R.id.tv_car_name_cell -> ContactSelector.selectContact(this, 0, 6, contact, 600)
            else -> {
            }
        }
    }


    /**
     * Updates the existing approval with the given status after validation; a failed validation
     * sends nothing.
     */
    private fun putApproval(status: String) {
        if (!validateForm()) return
        // The body comes from buildRequestJson, so the screen state at click time decides its
        // content.
        HttpRequests.put(ApiUrls.approvalUpdateUrl(orderId)).upJson(buildRequestJson(status)).tag(updateTag).execute(object : JsonCallback<ApprovalDetailBean>(this, "") {
            override fun onSuccess(response: Response<ApprovalDetailBean>) {
                Log.e(TAG, "response:$response")
                handleSubmitResult(response, status)
            }

            override fun onError(response: Response<ApprovalDetailBean>) {
                DialogHelper.showMessage(this@ApprovalCreateNewActivity, response.exception.message, "")
            }
        })
    }

    /**
     * Code "0" counts as success only together with a successful response. A draft then goes to
     * showDraftSaved, and a submit shows a dialog whose dismiss leads to exitAfterSubmit.
     */
    private fun handleSubmitResult(response: Response<ApprovalDetailBean>, status: String) {
        // The draft check comes first so that a saved draft skips the submit dialog.
        if (response.isSuccessful && "0" == response.body().code) {
            if (status == "draft") {
                showDraftSaved()
                return
            }
            // Leaving happens only from the dialog's listener, so the screen stays until the user
            // dismisses it.
            DialogHelper.showTitledMessage(this, "", "", "", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                exitAfterSubmit()
            })
            return
        }
        val body = response.body()
        // Code "10005" shows the server message with an action that reloads defaults, which
        // replaces the default approvers and copy recipients and refreshes car types; other codes
        // just toast the message.
        if ("10005" == body.code) {
            DialogHelper.showMessageWithAction(this, body.message, "", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                loadDefaults()
            })
        } else {
            ToastUtil.show(this, body.message)
        }
    }

    /**
     * After a submit, a pending next order gets a two-button dialog where one button only
     * dismisses and the other opens this screen for the next order. Without one, the screen
     * broadcasts locally, opens the main screen and closes.
     */
    private fun exitAfterSubmit() {
        // nextOrderNo comes only from the intent's "orderNo2", so a restarted screen never has
        // another next order.
        if (StringUtils.isNotEmpty(nextOrderNo)) {
            DialogHelper.showConfirmDialog(this, "", "", "", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                restartActivity()
            })
        } else {
            // This local broadcast action is the only notice that other screens get of the new
            // approval.
            LocalBroadcastManager.getInstance(this).sendBroadcast(android.content.Intent("com.elrevex.enterprisehouse100.approval.new.approval"))
            startActivity(android.content.Intent(this, MainActivityKT::class.java))
            finish()
        }
    }

    /**
     * Same branching as exitAfterSubmit, but with no next order it only toasts and closes, without
     * a broadcast or the main screen.
     */
    private fun showDraftSaved() {
        if (StringUtils.isNotEmpty(nextOrderNo)) {
            DialogHelper.showConfirmDialog(this, "", "", "", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                restartActivity()
            })
        } else {
            ToastUtil.show(this, "草稿已保存！")
            finish()
        }
    }

    /**
     * Opens a fresh screen for the next order with the same orderType and finishes this one. No
     * "id" extra is passed, so the new screen is in create mode.
     */
    private fun restartActivity() {
        val intent = android.content.Intent(this, ApprovalCreateNewActivity::class.java)
        // The second order's number and price are passed under the primary keys, so the new screen
        // treats them as its own order.
        intent.putExtra("orderNo", nextOrderNo)
        intent.putExtra("orderType", orderType)
        intent.putExtra("orderPrice", nextOrderPrice)
        startActivity(intent)
        finish()
    }

    /**
     * Creates a new approval with the given status; validation failure sends nothing.
     */
    private fun postApproval(status: String) {
        if (validateForm()) {
            HttpRequests.post(ApiUrls.approvalCreateUrl).upJson(buildRequestJson(status)).tag(createTag).execute(object : JsonCallback<ApprovalDetailBean>(this, "") {
                override fun onSuccess(response: Response<ApprovalDetailBean>) {
                    Log.e(TAG, "response:" + response.body().toString())
                    handleSubmitResult(response, status)
                }

                override fun onError(response: Response<ApprovalDetailBean>) {
                    DialogHelper.showMessage(this@ApprovalCreateNewActivity, response.exception.message, "")
                }
            })
        }
    }

    /**
     * Fetches defaults and fills car types, approvers and copy recipients in that order. In edit
     * mode it then loads the saved detail, which must come after car types so that saved types can
     * be marked.
     */
    private fun loadDefaults() {
        HttpRequests.get(ApiUrls.approvalDefaultUrl).tag(defaultTag).execute(object : JsonCallback<ApprovalDefaultBean>(this, "") {
            override fun onSuccess(response: Response<ApprovalDefaultBean>) {
                val body = response.body()
                if ("0" == body.code) {
                    // fillCarTypes keeps earlier checks, so a reload after a "10005" response does
                    // not lose the selected types.
                    fillCarTypes(body.data)
                    fillApproveUsers(body.data)
                    fillCopyUsers(body.data)
                    // Chaining the detail load here makes the saved approvers and cities overwrite
                    // the defaults rather than the reverse.
                    if (orderId != -1) {
                        loadApprovalDetail(orderId)
                    }
                }
            }

            override fun onError(response: Response<ApprovalDefaultBean>) {
                DialogHelper.showMessage(this@ApprovalCreateNewActivity, response.exception.message, "")
            }
        })
    }

    /**
     * Merges the server default copy recipients into copyList: existing defaults are removed and
     * the fresh ones are inserted before the trailing placeholder, while entries the user picked
     * stay where they are.
     */
    private fun fillCopyUsers(data: ApprovalDefaultBean.DataBean) {
        if (data.cc_users.isNotEmpty()) {
            val fromService = java.util.ArrayList<ApprovalPerson>()
            // defaultCopyList is refilled from scratch with the same objects that are inserted
            // into copyList.
            defaultCopyList.clear()

            for (approveBean in data.cc_users) {
                val approvalPerson = ApprovalPerson()
                approvalPerson.user_id = approveBean.user_id
                approvalPerson.name = approveBean.user_name
                approvalPerson.avatar = approveBean.user_avatar_url
                approvalPerson.cell = approveBean.user_phone
                approvalPerson.isDefault = approveBean.isIs_default
                fromService.add(approvalPerson)
                defaultCopyList.add(approvalPerson)
            }

            // The placeholder from setupViews keeps the list non-empty, so this branch is the one
            // normally taken.
            if (copyList.size > 0) {
                val people = java.util.ArrayList<ApprovalPerson>()
                for (person in copyList) {
                    if (person.isDefault) {
                        people.add(person)
                    }
                }
                copyList.removeAll(people)
                // Inserting at size - 1 puts the defaults just before the last element. For
                // example [U, oldD, placeholder] becomes [U, placeholder] after removal and then
                // [U, D1, placeholder].
                copyList.addAll(copyList.size - 1, fromService)
            } else {
                copyList.clear()
                copyList.addAll(fromService)
                copyList.add(ApprovalPerson())
            }

        } else {
            // With no defaults on the server, old defaults are only removed and no placeholder is
            // added while the list is non-empty.
            if (copyList.size > 0) {
                val people = java.util.ArrayList<ApprovalPerson>()
                for (person in copyList) {
                    if (person.isDefault) {
                        people.add(person)
                    }
                }
                copyList.removeAll(people)
            } else {
                copyList.clear()
                copyList.add(ApprovalPerson())
            }

        }
        copyAdapter.notifyDataSetChanged()
    }


    /**
     * Same merge as fillCopyUsers for approvers: the entries flagged isDefault (from is_end) are
     * removed and the server list is inserted before the placeholder, so user-picked approvers
     * come first.
     */
    private fun fillApproveUsers(data: ApprovalDefaultBean.DataBean) {
        if (data.approve_users.isNotEmpty()) {
            val fromService = java.util.ArrayList<ApprovalPerson>()
            defaultApproveList.clear()

            for (approveBean in data.approve_users) {
                val approvalPerson = ApprovalPerson()
                approvalPerson.user_id = approveBean.user_id
                approvalPerson.name = approveBean.user_name
                approvalPerson.avatar = approveBean.user_avatar_url
                approvalPerson.isDefault = approveBean.isIs_end
                approvalPerson.user_type = approveBean.user_type
                approvalPerson.cell = approveBean.user_phone
                fromService.add(approvalPerson)
                defaultApproveList.add(approvalPerson)
            }

            // The placeholder normally keeps this list non-empty, so the removal and insert branch
            // runs.
            if (approvalList.size > 0) {
                val people = java.util.ArrayList<ApprovalPerson>()
                for (person in approvalList) {
                    if (person.isDefault) {
                        people.add(person)
                    }
                }
                // removeAll compares entries with equals, and these are the same objects collected
                // above, so exactly the flagged entries go.
                approvalList.removeAll(people)
                // Insert position example: [U, placeholder] with defaults [D1, D2] gives index 1
                // and [U, D1, D2, placeholder], so the defaults end up with the last steps.
                approvalList.addAll(approvalList.size - 1, fromService)
            } else {
                approvalList.clear()
                approvalList.addAll(fromService)
                approvalList.add(ApprovalPerson())
            }

        } else {
            // No server approvers leaves only the picked ones, and validateForm then needs at
            // least one of them.
            if (approvalList.size > 0) {
                val people = java.util.ArrayList<ApprovalPerson>()
                for (person in approvalList) {
                    if (person.isDefault) {
                        people.add(person)
                    }
                }
                approvalList.removeAll(people)
            } else {
                approvalList.clear()
                approvalList.add(ApprovalPerson())
            }
        }
        approvalAdapter.notifyDataSetChanged()

    }

    /**
     * Replaces the offered car types with the server list while carrying over any checked flag
     * whose value still exists.
     */
    private fun fillCarTypes(data: ApprovalDefaultBean.DataBean) {
        if (data.imterim_car_types.isNotEmpty()) {
            // Checks are copied onto the new objects before clearing, because the old objects,
            // which hold the flags, are dropped.
            if (carTypeList.size > 0) {
                // keep the previous selection on the refreshed car types
                for (previous in carTypeList) {
                    if (previous.isChecked) {
                        for (refreshed in data.imterim_car_types) {
                            if (refreshed.value == previous.value) {
                                refreshed.isChecked = true
                                break
                            }
                        }
                    }
                }
                // The list is cleared and filled in place because the adapter holds this same list
                // object.
                carTypeList.clear()
                carTypeList.addAll(data.imterim_car_types)
            } else {
                carTypeList.clear()
                carTypeList.addAll(data.imterim_car_types)
            }

        } else {
            // No offered types empties the list, which later fails the car-type check in
            // validateForm.
            carTypeList.clear()
        }
        carTypeAdapter.notifyDataSetChanged()
    }


    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. The car checks
     * apply only while the car-type section is visible, and for any other type it returns true
     * after the common checks.
     */
    fun validateForm(): Boolean {
        when {
            // Size below 2 means only the placeholder is left, so no approver was chosen.
            approvalList.size < 2 -> {
                ToastUtil.show(this, "审批人不能为空!")
                return false
            }
            // A category is set only by a tab click or by a loaded detail.
            category == null -> {
                ToastUtil.show(this, "事由不能为空!")
                return false
            }
            "".equals(findViewById<EditText>(R.id.remark_et_content).text.toString()) -> {
                ToastUtil.show(this, "当前申请说明未填写")
                return false
            }
            // The car-type section is visible only when updateServiceInfo saw interim_car, so this
            // branch covers car approvals.
            findViewById<LinearLayout>(R.id.ll_car_type).visibility == View.VISIBLE -> {

                // Same placeholder rule: at least one real city besides the trailing entry.
                if (cityList.size < 2) {
                    ToastUtil.show(this, "用车城市未选择")
                    return false
                }

                // Both the "0" and the empty count are rejected here, and the watcher left
                // carCount unchanged for them.
                if ("0" == findViewById<EditText>(R.id.tv_use_car_num).text.toString()) {
                    ToastUtil.show(this, "用车次数不能为0!")
                    return false
                }

                if (StringUtils.isEmpty(findViewById<EditText>(R.id.tv_use_car_num).text.toString())) {
                    ToastUtil.show(this, "用车次数不能为0!")
                    return false
                }

                if (StringUtils.isEmpty(findViewById<android.widget.TextView>(R.id.tv_start_time).text.toString())) {
                    ToastUtil.show(this, "用车开始时间未选择")
                    return false
                }

                if (StringUtils.isEmpty(findViewById<android.widget.TextView>(R.id.tv_end_time).text.toString())) {
                    ToastUtil.show(this, "用车结束时间未选择")
                    return false
                }

                // CalendarDate.compare results 2 and -1 are refused with separate messages; any
                // other result passes. The check relies on startDate and endDate, not on the view
                // texts checked above.
                val diff = CalendarDate.compare(endDate, startDate)
                if (diff == 2) {
                    ToastUtil.show(this, "用车开始时间不能大于结束时间!")
                    return false
                }

                if (diff == -1) {
                    ToastUtil.show(this, "用车开始时间和结束时间不能为空!")
                    return false
                }

                // At least one car type must be checked in the adapter.
                if (carTypeAdapter.getCheckedItems().isEmpty()) {
                    ToastUtil.show(this, "可用车型未选择")
                    return false
                }
                return true
            }
            else -> return true
        }

    }

    /**
     * Serialises the form into the request body. Approvers are always sent, and then either one
     * order item (other-order card visible) or an interim_car object, followed by cc_users when
     * any were picked.
     */
    fun buildRequestJson(status: String): String {
        val body = JSONObject()
        body.put("status", status)
        // category may be null only for a caller that skips validateForm; the two submit paths
        // validate first.
        body.put("category", category)
        body.put("description", findViewById<EditText>(R.id.remark_et_content).text.toString())
        // Each real approver becomes an object with user_id, is_end, user_type and a step taken
        // from its list position.
        val approveUsers = JSONArray()
        // the last entry of the list is the "add" placeholder
        approvalList.forEachIndexed { index, person ->
            if (index != approvalList.size - 1) {
                val userBody = JSONObject()
                Log.e(TAG, "user_id:${person.user_id}")
                userBody.put("user_id", person.user_id)
                userBody.put("is_end", person.isDefault)
                // Steps start at 1 and follow list order, for example [A, B, placeholder] gives A
                // step 1 and B step 2.
                userBody.put("step", index + 1)
                userBody.put("user_type", person.user_type)
                approveUsers.put(userBody)
            }
        }
        body.put("approve_users", approveUsers)
        val items = JSONArray()
        // The branch follows view visibility set by updateServiceInfo, not orderType directly.
        if (findViewById<android.support.v7.widget.CardView>(R.id.card_type_other).visibility == View.VISIBLE) {
            val orderBody = JSONObject()
            orderBody.put("itemable_id", orderNo)
            orderBody.put("expect_amount", orderPrice)
            // The grab train type exists only on this screen; the server receives it as
            // "train_order".
            if ("train_order_rob" == orderType) {
                orderBody.put("itemable_type", "train_order")
            } else {
                orderBody.put("itemable_type", orderType)
            }
            items.put(orderBody)
            body.put("items", items)
        } else {
            val carOrderBody = JSONObject()
            // In edit mode the saved car item id goes in so the server updates that item; create
            // mode omits it.
            if (approvalDetail != null) {
                carOrderBody.put("id", approvalDetail!!.items[0].detail.id)
            }
            carOrderBody.put("user_id", contact.id)
            carOrderBody.put("user_name", contact.name)
            carOrderBody.put("user_phone", contact.mobile)
            val cities = JSONArray()
            // Cities are sent as id and name pairs, with the trailing placeholder left out.
            cityList.forEachIndexed { index, base ->
                if (index != cityList.size - 1) {
                    val cityBody = JSONObject()
                    cityBody.put("id", base.city_id)
                    cityBody.put("name", base.city_name)
                    cities.put(cityBody)
                }
            }
            carOrderBody.put("cities", cities)
            // total_count is the raw text of the count field, which may differ from carCount after
            // an input the watcher refused.
            carOrderBody.put("total_count", findViewById<EditText>(R.id.tv_use_car_num).text.toString())
            carOrderBody.put("begin_at", startDate.yyyy_MM_dd + "")
            carOrderBody.put("end_at", endDate.yyyy_MM_dd + "")
            val types = JSONArray()
            // type_ids carries the value of each checked type as a string.
            for (type in carTypeAdapter.getCheckedItems()) {
                types.put(type.value.toString())
            }
            carOrderBody.put("type_ids", types)
            body.put("interim_car", carOrderBody)
        }
        // cc_users is left out when only the placeholder remains.
        if (copyList.isNotEmpty()) {
            if (copyList.size > 1) {
                val ccUsers = JSONArray()
                copyList.forEachIndexed { index, person ->
                    if (index != copyList.size - 1) {
                        val ccUserBody = JSONObject()
                        ccUserBody.put("user_id", person.user_id)
                        ccUserBody.put("is_default", person.isDefault)
                        ccUsers.put(ccUserBody)
                    }
                }
                body.put("cc_users", ccUsers)
            }
        }
        return body.toString()
    }

    /**
     * Gives the tab whose id matches the clicked view the selected colours and resets the other
     * three; a null view resets all four.
     */
    private fun highlightTab(v: android.view.View?) {
        for (tbv in tabViews) {
            if (tbv.id == v?.id) {
                tbv.setBackgroundColor(resources.getColor(R.color.button_normal_blue))
                tbv.setBorderColor(resources.getColor(R.color.button_normal_blue))
                tbv.setTextColor(resources.getColor(R.color.white))
            } else {
                tbv.setBackgroundColor(resources.getColor(R.color.white))
                tbv.setBorderColor(resources.getColor(R.color.divider_light_gray))
                tbv.setTextColor(resources.getColor(R.color.text_main_black))
            }
        }
    }

    /**
     * Opens the person picker for an approver; the result returns under request code 100.
     */
    fun openApproverPicker() {
        val intent = android.content.Intent(this, ApprovalDepartActivity::class.java)
        intent.putExtra("ApprovalPerson", ApprovalPerson(""))
        intent.putExtra("canSelectSelf", true)
        startActivityForResult(intent, 100)
    }


    /**
     * Same picker for a copy recipient, returning under request code 200.
     */
    fun openCopyPicker() {
        val intent = android.content.Intent(this, ApprovalDepartActivity::class.java)
        intent.putExtra("ApprovalPerson", ApprovalPerson(""))
        intent.putExtra("canSelectSelf", true)
        startActivityForResult(intent, 200)
    }

    /**
     * Opens the city search in approval mode; the chosen city returns under request code 300.
     */
    fun openCarCityPicker() {
        val intent = android.content.Intent(this, CarCitySearchActivity::class.java)
        intent.putExtra("isApproval", true)
        startActivityForResult(intent, 300)
    }

    /**
     * Called by the count watcher after its range checks.
     */
    fun setCarCount(carCount: Int) {
        this.carCount = carCount
    }

    /**
     * Only RESULT_OK results are handled, each by its request code; a cancelled picker changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    // Picked approvers get user_type "User", which buildRequestJson sends for each
                    // approver.
                    val approvalPerson = data!!.extras.get("ApprovalPerson") as ApprovalPerson
                    approvalPerson.user_type = "User"
                    Log.e(TAG, "" + approvalPerson.toString())
                    // A duplicate is refused both by equals and by a matching user_id, so the same
                    // user can't be added twice.
                    if (approvalList.contains(approvalPerson)) {
                        return
                    }
                    // The user_id check also catches a default approver built as a different
                    // object.
                    for (person in approvalList) {
                        if (approvalPerson.user_id == person.user_id) {
                            return
                        }
                    }
                    // insert before the default approvers and the trailing placeholder
                    approvalList.add(approvalList.size - approvalList.count { it.isDefault } - 1, approvalPerson)
                    // Example for the insert above: [U, D1, D2, placeholder] has size 4 and 2
                    // defaults, so the new approver goes to index 1, ahead of D1.
                    approvalAdapter.notifyDataSetChanged()
                }
                200 -> {
                    // Copy recipients follow the same duplicate rules but are not given a
                    // user_type.
                    val approvalPerson = data!!.extras.get("ApprovalPerson") as ApprovalPerson
                    if (copyList.contains(approvalPerson)) {
                        return
                    }
                    for (person in copyList) {
                        if (approvalPerson.user_id == person.user_id) {
                            return
                        }
                    }
                    // New copy recipients go just before the trailing placeholder.
                    copyList.add(copyList.size - 1, approvalPerson)
                    copyAdapter.notifyDataSetChanged()
                }
                300 -> {
                    // Cities are refused when equal or when city_id matches, then inserted before
                    // the placeholder.
                    val base = data!!.extras.get("UnifiedBase") as UnifiedBase
                    if (cityList.contains(base)) {
                        return
                    }

                    // The city_id check also compares against the placeholder, which was created
                    // without a city id.
                    for (city in cityList) {
                        if (city.city_id == base.city_id) {
                            return
                        }
                    }
                    // Inserting at size - 1 keeps the placeholder last, for example [Beijing,
                    // placeholder] becomes [Beijing, new, placeholder].
                    cityList.add(cityList.size - 1, base)
                    cityAdapter.notifyDataSetChanged()

                }
                400 -> {
                    // The calendar returns a list and only its first date is used, for the start
                    // here and for the end under code 500.
                    val dateList = data!!.extras.get("CalendarDate") as ArrayList<CalendarDate>
                    this.startDate = dateList[0]
                    findViewById<android.widget.TextView>(R.id.tv_start_time).text = startDate.yyyy_MM_dd
                }
                500 -> {
                    val dateList = data!!.extras.get("CalendarDate") as ArrayList<CalendarDate>
                    this.endDate = dateList[0]
                    findViewById<android.widget.TextView>(R.id.tv_end_time).text = endDate.yyyy_MM_dd
                }

                600 -> {
                    // The contact picker returns a list and its first contact becomes the car user
                    // sent in the interim_car body.
                    val list = data?.extras?.get("CommonContact") as ArrayList<CommonContact>
                    contact = list[0]
                    findViewById<android.widget.TextView>(R.id.tv_car_name_cell).text = contact.name + " " + contact.mobile
                }
            }
        }
    }
}
