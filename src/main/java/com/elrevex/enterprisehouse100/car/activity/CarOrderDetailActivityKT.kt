/*
 * Shows one car-hire order, fetched by its order number, and drives payment, welfare-coupon
 * choice, cancellation, reimbursement, rating and complaints from one screen. loadOrder fetches
 * the order and refreshOrder repaints every section; for unpaid non-taxi orders loadWelfare then
 * fetches the coupons and updateAmount recomputes the payable sum. Paying goes through a pay-type
 * dialog or straight to ConfirmPassActivity. When that returns, message 0 on the handler starts a
 * loop: checkPayResult reloads the order at most every five seconds, and loadOrder's onFinish
 * posts the next check. The loop stops on success or after three minutes. The amount, selected
 * welfare and polling timestamps are fields shared by these callbacks.
 */
package com.elrevex.enterprisehouse100.car.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.growingio.android.sdk.instrumentation.Instrumented
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder
import com.elrevex.enterprisehouse100.car.bean.order.ServiceOrder
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog
import com.elrevex.enterprisehouse100.http.BaseBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.unified.cancel.CancelOrderDialog
import com.elrevex.enterprisehouse100.unified.cancel.CancelOrderListener
import com.elrevex.enterprisehouse100.unified.pay.ChoicePayTypeDialog
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity
import com.elrevex.enterprisehouse100.unified.pay.PayCallback
import com.elrevex.enterprisehouse100.unified.reimburse.ReimBurseActivity
import com.elrevex.enterprisehouse100.unified.reimburse.Reimburse
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.DeviceUtil
import com.elrevex.enterprisehouse100.util.DisplayOptions
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.util.span.SpannableBuilder
import com.elrevex.enterprisehouse100.util.span.SpanTextBuilder
import com.elrevex.enterprisehouse100.view.CircleImageView
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar

import java.util.ArrayList

/**
 * Implements PayCallback so ChoicePayTypeDialog can hand the chosen pay type back through
 * onPayTypeSelected, and serves as the click listener for every tappable view and both title-bar
 * icons.
 */
class CarOrderDetailActivityKT : BaseActivity(), PayCallback {
    /**
     * Read from the "order_no" extra; used to build the detail, coupon, rating and complaint
     * requests and passed to payment.
     */
    private var orderNo: String? = null
    /**
     * Set from the "from_process" extra; while true, each refreshOrder may open CarFinishActivity,
     * and checkPayResult clears it after a successful payment.
     */
    private var fromProcess: Boolean = false                                        //支付完成后跳转
    /**
     * Null until the first detail response arrives; onClick ignores every view except the back
     * icon while it is null.
     */
    private var order: CarOrder? = null
    /**
     * Null means the coupon list has not been fetched yet, while an empty list means it was
     * fetched and nothing was returned; updateAmount shows different text for the two cases.
     */
    private var welfareList: MutableList<WelfareBean>? = null                       //可用福利券列表
    /**
     * The welfare currently applied; its price is subtracted in updateAmount and its id is sent as
     * "coupon_id" when paying.
     */
    private var welfare: WelfareBean? = null
    private var payDialog: ChoicePayTypeDialog? = null
    /**
     * Recomputed by updateAmount on every refresh or coupon change; it is the value handed to the
     * pay-type dialog.
     */
    private var amount: Double = 0.0                                               //实际应付金额
    private var isApproval: Boolean = false                                         //是否从审批页面跳转过来
    /**
     * Timestamp of the last accepted pay click, used for the three-second throttle in onClick.
     */
    private var lastClickTime: Long = 0                                             //上次点击支付的时间
    private var cancelDialog: CancelOrderDialog? = null
    /**
     * Zero means no payment polling is running; the first checkPayResult that reloads the order
     * stamps it, and loadOrder's onFinish keeps the loop going only while it is non-zero.
     */
    private var startTime: Long = 0                                                 //开始查询支付结果时间
    /**
     * Time of the last reload triggered by checkPayResult; used to keep reloads at least five
     * seconds apart.
     */
    private var payCheckTime: Long = 0                                              //上一次查询支付结果时间
    /**
     * One request tag per call kind, built from the class name, so each kind of request is
     * labelled separately.
     */
    private val orderTag = javaClass.simpleName + "_get_order_info"
    private val welfareTag = javaClass.simpleName + "_get_welfare"
    private val appraiseTag = javaClass.simpleName + "_appraise"
    private val complainTag = javaClass.simpleName + "_complain"
    /**
     * Cleared when the coupon picker returns no selection; while false, loadOrder does not refetch
     * coupons and loadWelfare does not pick one automatically.
     */
    private var useWelfare = true                                                   //是否使用福利券
    /**
     * Only message 0 is handled; it runs checkPayResult on the main thread, either at once or
     * after the delay computed there.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                0 -> {
                    checkPayResult()
                }
            }
        }
    }

    /**
     * Inflates the layout and hands off to initViews, which also starts the first order request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_order_detail)
        initViews()
    }

    /**
     * Reads the launch extras before anything else because loadOrder, called last, needs orderNo.
     * The activity itself is registered as the click listener for each tappable view, and onClick
     * routes by view id.
     */
    private fun initViews() {
        orderNo = intent.getStringExtra("order_no")
        isApproval = intent.getBooleanExtra("isApproval",false)
        fromProcess = intent.getBooleanExtra("from_process", false)
        setImmerseLayout(findViewById<View>(R.id.toolbar_contain) as LinearLayout)
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))
        TitleBar(this).setTitle("", R.mipmap.icon_back_black_2, this, R.mipmap.icon_contact_black, this)
        findViewById<View>(R.id.car_order_detail_tbv_expense).setOnClickListener(this)
        findViewById<View>(R.id.car_order_detail_tv_complain).setOnClickListener(this)
        findViewById<View>(R.id.car_order_detail_tv_appraise).setOnClickListener(this)
        findViewById<View>(R.id.car_order_detail_tv_safe).setOnClickListener(this)
        findViewById<View>(R.id.car_order_detail_iv_drive_phone).setOnClickListener(this)
        findViewById<View>(R.id.car_order_detail_rl_welfare).setOnClickListener(this)
        findViewById<View>(R.id.car_order_detail_tv_option).setOnClickListener(this)
        loadOrder()
    }

    /**
     * Fetches the order detail, repaints the screen and, for an unpaid non-taxi order with coupons
     * still enabled and none chosen, quietly fetches the coupon list. Also re-entered by
     * checkPayResult during payment polling.
     */
    private fun loadOrder() {
        HttpRequests.get(ApiUrls.carOrderDetail(false, orderNo))
                .tag(orderTag).execute(object : JsonCallback<ResultResponse<CarOrder>>(this, "获取订单数据中...") {
            override fun onSuccess(response: Response<ResultResponse<CarOrder>>) {
                order = response.body().data
                // A successful response without data cannot be shown, so the screen shows a toast
                // and closes.
                if (order == null) {
                    ToastUtil.show(this@CarOrderDetailActivityKT, "")
                    finish()
                } else {
                    refreshOrder()
                    // Taxi orders skip coupons entirely. The welfare == null check keeps a coupon
                    // already chosen from being replaced when polling reloads the order.
                    if ("taxi" != order?.service_order?.source) {
                        if ("pending_pay" == order?.state && useWelfare && welfare == null) {
                            loadWelfare(false)
                        }
                    }
                }
            }

            override fun onError(response: Response<ResultResponse<CarOrder>>) {
                ToastUtil.show(this@CarOrderDetailActivityKT, response.exception.message)
            }

            // Runs after success or error, so once polling has started (startTime set) each reload
            // schedules the next payment check whatever the outcome.
            override fun onFinish() {
                if (startTime != 0L) {
                    handler.sendEmptyMessage(0)
                }
            }
        })
    }

    /** 获取可使用的福利券列表 */
    private fun loadWelfare(showDialog: Boolean) {
        // showDialog is true only when the user tapped the coupon row; the automatic fetch from
        // loadOrder runs without a spinner.
        if (showDialog) {
            showLoadingDialog()
        }
        HttpRequests.get(ApiUrls.WELFARE_LIST).params("", orderNo)
                .tag(welfareTag).execute(object : JsonCallback<ResultResponse<MutableList<WelfareBean>>>(this) {
            // A new list is created on every success, so welfareList becomes non-null even when
            // the server returns nothing, and updateAmount then shows the "no coupons" text
            // instead of a blank.
            override fun onSuccess(response: Response<ResultResponse<MutableList<WelfareBean>>>) {
                welfareList = ArrayList<WelfareBean>()
                val data = response.body().data
                if (data == null || data.isEmpty()) {
                    welfare = null
                } else {
                    welfareList?.addAll(data)
                    // When coupons are enabled, the result of WelfareBean.getFavorable, given the
                    // order's total_amount and the list, becomes the selection.
                    if (useWelfare) {
                        welfare = WelfareBean.getFavorable(order?.total_amount!!, "", welfareList)
                    }
                }
                updateAmount()
            }

            // On failure welfareList keeps its previous value, so if it was null, the next tap on
            // the coupon row tries the fetch again.
            override fun onError(response: Response<ResultResponse<MutableList<WelfareBean>>>) {

            }

            override fun onFinish() {
                dismissLoadingDialog()
            }
        })
    }

    /**
     * The starting sum depends on the order's state. It is total_amount while the order is unpaid
     * (state pending_pay with pay_state empty or "pending"), otherwise amount. A selected
     * welfare's price is then subtracted, never going below zero. Examples: total 30.0 and coupon
     * 10.0 give 20.0; total 30.0 and coupon 50.0 give 0.0.
     */
    private fun updateAmount() {
        // This same unpaid test is used by updateStateInfo to show the pay button, so the amount
        // shown and the button stay in step.
        amount = if (("pending_pay" == order?.state && (StringUtils.isEmpty(order?.pay_state) || "pending" == order?.pay_state))) {
            order?.total_amount!!
        } else {
            order?.amount!!
        }
        // No coupon selected: an unpaid order shows the coupon count and the full sum; any other
        // order hides the coupon row and shows the order's own coupon_amount if coupon_name is
        // set.
        if (welfare == null) {
            if (("pending_pay" == order?.state && (StringUtils.isEmpty(order?.pay_state) || "pending" == order?.pay_state))) {
                val welfareBeens = welfareList
                val tv = findViewById<View>(R.id.car_order_detail_tv_welfare) as TextView
                // Three cases: list not fetched (blank), fetched but empty (no coupons text), or N
                // entries ("N 张可用福利券").
                if (welfareBeens == null) {
                    tv.text = ""
                } else if (welfareBeens.size == 0) {
                    tv.text = "无可用福利券"
                } else {
                    tv.text = welfareList!!.size.toString() + " 张可用福利券"
                }
                findViewById<View>(R.id.car_order_detail_tv_coupon).visibility = View.GONE
                findViewById<TextView>(R.id.car_order_detail_tv_amount).text = StringUtils.formatAmount(amount)
                // Returns early because the total has already been written; the shared write at
                // the end is for the other branches.
                return
            }
            findViewById<View>(R.id.car_order_detail_rl_welfare).visibility = View.GONE
            if (StringUtils.isNotEmpty(order?.coupon_name)) {
                findViewById<View>(R.id.car_order_detail_tv_coupon).visibility = View.VISIBLE
                (findViewById<View>(R.id.car_order_detail_tv_coupon) as TextView).text = StringUtils.formatAmount(order?.coupon_amount!!)
            } else {
                findViewById<View>(R.id.car_order_detail_tv_coupon).visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.car_order_detail_rl_welfare).visibility = View.VISIBLE
            findViewById<View>(R.id.car_order_detail_tv_coupon).visibility = View.VISIBLE
            (findViewById<View>(R.id.car_order_detail_tv_coupon) as TextView).text = StringUtils.formatAmount(welfare!!.price)
            (findViewById<View>(R.id.car_order_detail_tv_welfare) as TextView).text = welfare!!.name
            // Clamp so a coupon worth more than the fare gives 0.0 instead of a negative amount.
            if (amount - welfare!!.price <= 0) {
                amount = 0.0
            } else {
                amount -= welfare!!.price
            }
        }
        findViewById<TextView>(R.id.car_order_detail_tv_amount).text = StringUtils.formatAmount(amount)
    }

    /**
     * Order matters: updateTripInfo writes order.amount into the amount view, and updateAmount
     * runs afterwards so the coupon-adjusted sum is what remains on screen.
     */
    private fun refreshOrder() {
        updateStateInfo()
        updateTripInfo()
        updateDriverInfo()
        updateOrderInfo()
        updateAmount()
        // After payment, some orders (including taxi ones) go straight to the finish screen; its
        // flag is true only when both day_first and show_dialog are true.
        if (fromProcess) {
            if ("" == order?.pay_type_name || "taxi" == order?.service_order?.source) {
                CarFinishActivity.start(this, orderNo, order?.service_order?.day_first!! && order?.show_dialog!!)
            }
        }
    }

    /**
     * Fills the passenger, remark, vehicle type, pay type, insurance, creation time and order
     * number rows.
     */
    private fun updateOrderInfo() {
        (findViewById<View>(R.id.car_order_detail_tv_passenger) as TextView).text = order?.service_order?.passenger_name + " " + order?.service_order?.passenger_phone
        (findViewById<View>(R.id.car_order_detail_tv_remark) as TextView).text = BaseBean.getRemark(order?.memo_category, order?.project_name, order?.memo)
        // Taxi orders show only the source name and a blank pay type. Other sources add the car
        // level before the name, except "dida", which shows only the name.
        val source = order?.service_order?.source
        val carType = findViewById<View>(R.id.car_order_detail_tv_car_type) as TextView
        val payType = findViewById<View>(R.id.car_order_detail_tv_pay_type) as TextView
        // The pay-type name is shown for company payment, or once the order is no longer
        // pending_pay; an unpaid personal order shows it blank.
        if ("taxi" == source) {
            carType.text = ServiceOrder.getSourceName(order?.service_order?.source)
            payType.text = ""
        } else {
            if ("dida" == order?.service_order?.source) {
                carType.text = ServiceOrder.getSourceName(order?.service_order?.source)
            } else {
                carType.text = ServiceOrder.getCarType(order?.service_order?.level!!).toString() + " " + ServiceOrder.getSourceName(order?.service_order?.source)
            }
            if (StringUtils.isNotEmpty(order?.pay_type_name)) {
                if ("Company" == order?.pay_type || "" == order?.pay_type_name) {
                    payType.text = order?.pay_type_name
                } else {
                    if ("pending_pay" == order?.state) {
                        payType.text = ""
                    } else {
                        payType.text = order?.pay_type_name
                    }
                }
            } else {
                payType.text = ""
            }
        }
        // Any of the three invoice states "can", "applying" or "complete" appends a suffix to the
        // pay-type text.
        var invoiceState = order?.apply_invoice_state
        if("can" == invoiceState || "applying" == invoiceState || "complete" == invoiceState){
            payType.text = (payType.text.toString() + "")
        }
        val tvInsuranced = findViewById<View>(R.id.car_order_detail_tv_insurance) as TextView
        // insured is unwrapped with !!, so a response without that flag throws here.
        if (order?.service_order?.insured!!) {
            tvInsuranced.text = order?.service_order?.insured_name
        } else {
            tvInsuranced.text = ""
        }
        (findViewById<View>(R.id.car_order_detail_tv_creat) as TextView).text = order?.created_at
        (findViewById<View>(R.id.car_order_detail_tv_no) as TextView).text = order?.no
    }

    /** 更新司机信息 */
    private fun updateDriverInfo() {
        // The driver card is hidden when the ride timed out or was cancelled, or when no driver
        // name is set; any one of these conditions is enough.
        val state = order?.service_order?.state
        if ("timeout" == state || "cancel" == state || StringUtils.isEmpty(order?.service_order?.driver_name)) {
            findViewById<View>(R.id.car_order_detail_rl_car_info).visibility = View.GONE
        } else {
            findViewById<View>(R.id.car_order_detail_rl_car_info).visibility = View.VISIBLE
            // Without an avatar URL, no image is loaded and the layout's default image stays.
            if (StringUtils.isNotEmpty(order?.service_order?.driver_avatar)) {
                val imageLoader = ImageLoader.getInstance()
                imageLoader.displayImage(order?.service_order?.driver_avatar, findViewById<View>(R.id.car_order_detail_iv_drive_head) as CircleImageView,
                        DisplayOptions.build(R.mipmap.car_order_detail_drive_head, R.mipmap.car_order_detail_drive_head))
            }
            (findViewById<View>(R.id.car_order_detail_tv_drive_name) as TextView).text = order?.service_order?.driver_name
            (findViewById<View>(R.id.car_order_detail_tbv_driver_card) as TextBorderView).text = order?.service_order?.driver_card
            val tvDriveType = findViewById<View>(R.id.car_order_detail_tv_drive_type) as TextView
            // Colour and model are joined with a space when a colour exists; otherwise only the
            // model is shown.
            if (StringUtils.isNotEmpty(order?.service_order?.driver_car_color)) {
                tvDriveType.text = order?.service_order?.driver_car_color + " " + order?.service_order?.driver_car_type
            } else {
                tvDriveType.text = order?.service_order?.driver_car_type
            }
        }
    }

    /**
     * Fills from/to, the time-to-pickup counter and the operation row. The counter section is
     * hidden only when the ride timed out or was cancelled and no driver was assigned; both must
     * hold, unlike updateDriverInfo.
     */
    private fun updateTripInfo() {
        (findViewById<View>(R.id.car_order_detail_tv_from) as TextView).text = order?.service_order?.from
        (findViewById<View>(R.id.car_order_detail_tv_to) as TextView).text = order?.service_order?.to
        val state = order?.service_order?.state
        if (("timeout" == state || "cancel" == state) && StringUtils.isEmpty(order?.service_order?.driver_name)) {
            findViewById<View>(R.id.car_order_detail_ll_center).visibility = View.GONE
            // This early return also skips the options, complaint and rating updates below, so
            // those views keep their layout defaults for such orders.
            return
        } else {
            findViewById<View>(R.id.car_order_detail_ll_center).visibility = View.VISIBLE
            // order_and_strive_time_diff is used as seconds and multiplied by 1000 for the
            // DateUtil helpers. For example, 3725 seconds gives 3725000 ms.
            val orderTime = order?.service_order?.order_and_strive_time_diff!!
            val hours = DateUtil.getHours((orderTime * 1000).toLong(), false)
            val minute = DateUtil.getMinutes((order?.service_order?.order_and_strive_time_diff!! * 1000).toLong(), false)
            val second = ServiceOrder.getRandom(order?.service_order?.order_and_strive_time_diff!!)
            // Each number part is red at size 64, with the text after it at size 36; the hours
            // part is added only when hours is above zero.
            val mBuilder = SpannableBuilder.Builder()
            mBuilder.append(SpanTextBuilder.Builder("")
                    .setColor(0, "".length, ContextCompat.getColor(this, R.color.text_main_black))
                    .setSize(0, "".length, 36).build())
            if (hours > 0) {
                mBuilder.append(SpanTextBuilder.Builder("$hours")
                        .setColor(0, hours.toString().length, ContextCompat.getColor(this, R.color.text_red))
                        .setColor(hours.toString().length, "$hours".length, ContextCompat.getColor(this, R.color.text_main_black))
                        .setSize(0, hours.toString().length, 64)
                        .setSize(hours.toString().length, "$hours".length, 36).build())
            }
            mBuilder.append(SpanTextBuilder.Builder("$minute")
                    .setColor(0, minute.toString().length, ContextCompat.getColor(this, R.color.text_red))
                    .setColor(minute.toString().length, "$minute".length, ContextCompat.getColor(this, R.color.text_main_black))
                    .setSize(0, minute.toString().length, 64)
                    .setSize(minute.toString().length, "$minute".length, 36).build())
            // The seconds part uses red at size 36 throughout, unlike the larger hour and minute
            // numbers.
            mBuilder.append(SpanTextBuilder.Builder(second + "")
                    .setColor(0, second.length, ContextCompat.getColor(this, R.color.text_red))
                    .setColor(second.length, (second + "").length, ContextCompat.getColor(this, R.color.text_main_black))
                    .setSize(0, (second + "").length, 36).build())
            (findViewById<View>(R.id.car_order_detail_tv_count) as TextView).text = mBuilder.build()
            (findViewById<View>(R.id.car_order_detail_tv_amount) as TextView).text = StringUtils.formatAmount(order?.amount!!)
        }
        val options = findViewById<View>(R.id.car_order_detail_ll_oprate) as LinearLayout
        // The rating, complaint and safety row is hidden for cancelled, timed-out or "binvalid"
        // service states.
        if ("cancel" == state || "timeout" == state || "binvalid" == state) {
            options.visibility = View.GONE
        } else {
            options.visibility = View.VISIBLE
        }
        // An existing complaint state or rating level relabels the complaint and rating buttons.
        if ("" != order?.service_order?.complaint_state) {
            (findViewById<View>(R.id.car_order_detail_tv_complain) as TextView).text = ""
        }
        if (StringUtils.isNotEmpty(order?.service_order?.common_level)) {
            (findViewById<View>(R.id.car_order_detail_tv_appraise) as TextView).text = ""
        }
    }

    /**
     * Sets the state icon and name, the reimbursement badge, and the label of the option button
     * that onClick later inspects.
     */
    private fun updateStateInfo() {
        if ("completed" == order?.state) {
            (findViewById<View>(R.id.car_order_detail_iv_state_icon) as ImageView).setImageResource(R.mipmap.train_order_detail_icon_complete)
        } else if ("pending_pay" == order?.state) {
            (findViewById<View>(R.id.car_order_detail_iv_state_icon) as ImageView).setImageResource(R.mipmap.train_order_detail_icon_wait)
        } else {
            (findViewById<View>(R.id.car_order_detail_iv_state_icon) as ImageView).setImageResource(R.mipmap.train_order_detail_icon_hint)
        }
        (findViewById<View>(R.id.car_order_detail_tv_state) as TextView).text = order?.state_name
        val canReimburse = order?.can_reimburse!!
        val tbvUse = findViewById<View>(R.id.car_order_detail_tbv_expense) as TextBorderView
        // With can_reimburse the badge shows a fixed label when reimburse_state matches; without
        // it, any other non-empty reimburse_state is shown as text. Otherwise the badge is hidden.
        if (canReimburse && StringUtils.isNotEmpty(order?.reimburse_state) && "" == order?.reimburse_state) {
            tbvUse.visibility = View.VISIBLE
            tbvUse.text = ""
        } else if (!canReimburse && StringUtils.isNotEmpty(order?.reimburse_state) && "" != order?.reimburse_state) {
            tbvUse.visibility = View.VISIBLE
            tbvUse.text = order?.reimburse_state
        } else {
            tbvUse.visibility = View.GONE
        }
        val tvOperation = findViewById<View>(R.id.car_order_detail_tv_option) as TextView
        // The "去支付" label is what onClick compares against to tell a pay tap from a cancel tap, so
        // both places must use the same string.
        if ("pending_pay" == order?.state && (StringUtils.isEmpty(order?.pay_state) || "pending" == order?.pay_state)) {
            tvOperation.visibility = View.VISIBLE
            tvOperation.text = "去支付"
        } else if ("completed" == order?.state && order?.can_disable!!) {
            tvOperation.visibility = View.VISIBLE
            tvOperation.text = ""
        } else {
            tvOperation.visibility = View.GONE
        }
    }

    /**
     * Annotation for the analytics SDK; click routing is unchanged.
     */
    @Instrumented
    override fun onClick(v: View) {
        // Until the order has loaded, only the back icon is acted on, because every other branch
        // reads order.
        if (v.id == R.id.toolbar_iv_left || order != null) {
            when(v.id) {
                // Request code 100 comes back through onActivityResult, which repeats this click
                // when the result is OK.
                R.id.car_order_detail_iv_drive_phone -> DeviceUtil.callPhone(this, order?.service_order?.driver_phone, 100)
                R.id.car_order_detail_rl_welfare -> {
                    val state = order?.service_order?.state
                    // The first tap on an unpaid order with no coupon list fetches the list with a
                    // spinner. Later taps open the picker, passing the current selection's id so
                    // it can be pre-marked; the result arrives as request 200.
                    if ("pending_pay" == state && welfareList == null) {
                        loadWelfare(true)
                    } else {
                        val intent = Intent(this, WelfareNewActivity::class.java)
                        intent.putExtra("isChoice", true)
                        intent.putExtra("order_id", order?.no)
                        if (welfare != null) {
                            intent.putExtra("welfare_id", welfare!!.id)
                        }
                        startActivityForResult(intent, 200)
                    }
                }
                // Builds the reimbursement record from the order number, route, charge start time
                // and formatted amount; a successful result (request 300) closes this screen.
                R.id.car_order_detail_tbv_expense -> {
                    val reimburse = Reimburse()
                    reimburse.no = order?.no
                    reimburse.type = ""
                    reimburse.type_content = order?.service_order?.from + "-" + order?.service_order?.to
                    reimburse.time = order?.service_order?.begin_charge_time
                    reimburse.cost = StringUtils.formatAmount(order?.amount!!)
                    val intent = Intent(this, ReimBurseActivity::class.java)
                    intent.putExtra("Reimburse", reimburse)
                    startActivityForResult(intent, 300)
                }
                R.id.car_order_detail_tv_appraise -> CarOrderAppraiseDialog(this, order!!).show()
                R.id.car_order_detail_tv_complain -> CarOrderComplainDialog(this, order!!).show()
                // The same view is either the pay button or the cancel button, told apart only by
                // its current label.
                R.id.car_order_detail_tv_option -> {
                    val tv = findViewById<View>(R.id.car_order_detail_tv_option) as TextView
                    if ("去支付" == tv.text.toString()) {
                        // getRemainSeconds returning -1 means three seconds have passed since
                        // lastClickTime. Otherwise a toast shows the remaining wait and nothing
                        // else happens.
                        if (DateUtil.getRemainSeconds(lastClickTime, 3000) == -1L) {// 3秒内不重复处理支付点击
                            lastClickTime = System.currentTimeMillis()
                            // Company-paid orders, along with orders matching the fixed pay-type
                            // name, skip the dialog and go straight to password confirmation with
                            // mode 0.
                            if ("" == order?.pay_type_name || "Company" == (if (order != null) order!!.pay_type else null)) {
                                openConfirmPass(0)
                            } else {
                                // The dialog is created once and reused, with the latest amount
                                // pushed in each time, because a coupon change may have altered
                                // it.
                                if (payDialog == null) {
                                    payDialog = ChoicePayTypeDialog(this, this, amount, booleanArrayOf(false, true, true))
                                } else {
                                    payDialog?.setAmount(amount)
                                }
                                if (payDialog != null) {
                                    payDialog!!.show()
                                }
                            }
                        } else {
                            ToastUtil.show(this, "" + DateUtil.getRemainSeconds(lastClickTime, 3000) + "")
                        }
                    } else {
                        // Any other label means cancel; order.no is unwrapped with !!.
                        showCancelOrderDialog((if (order != null) order!!.no else null)!!)
                    }
                }
                R.id.car_order_detail_tv_safe -> startActivity(Intent(this, CarSafeCallActivity::class.java).putExtra("order", order))
                R.id.toolbar_iv_left -> finish()
                R.id.toolbar_iv_right -> ServerContactDialog(this).show()
            }
        }
    }

    /**
     * Creates the cancel dialog once and afterwards only updates its order number. A confirmed
     * cancel sets RESULT_OK and finishes, so the caller can refresh its list.
     */
    fun showCancelOrderDialog(order_no: String) {
        if (cancelDialog == null) {
            cancelDialog = CancelOrderDialog(this, order_no, object : CancelOrderListener {
                override fun onCancel() {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        } else {
            cancelDialog?.setOrderNo(order_no)
        }
        cancelDialog?.showDialog()
    }

    /** 提交评价 */
    fun submitAppraise(level: Int, remark: String) {
        HttpRequests.post(ApiUrls.carAppraise(orderNo))
                .tag(appraiseTag).params("level", level)
                .params("comment", remark)
                .execute(object : JsonCallback<ResultResponse<*>>(this,"") {
            override fun onSuccess(response: Response<ResultResponse<*>>) {
                ToastUtil.show(this@CarOrderDetailActivityKT, "")
                finish()
            }
            override fun onError(response: Response<ResultResponse<*>>) {
                ToastUtil.show(this@CarOrderDetailActivityKT, response.exception.message)
            }
        })
    }

    /** 提交投诉 */
    fun submitComplain(item: String, remark: String) {
        HttpRequests.post(ApiUrls.carComplain(orderNo))
                .tag(complainTag).params("kind", item)
                .params("content", remark)
                .execute(object : JsonCallback<ResultResponse<*>>(this,"") {
            override fun onSuccess(response: Response<ResultResponse<*>>) {
                ToastUtil.show(this@CarOrderDetailActivityKT, "")
                finish()
            }
            override fun onError(response: Response<ResultResponse<*>>) {
                ToastUtil.show(this@CarOrderDetailActivityKT, response.exception.message)
            }
        })
    }

    /**
     * Request codes are 100 for the driver call, 200 for the coupon picker, 300 for reimbursement
     * and 400 for payment confirmation; each is acted on only with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            onClick(findViewById<View>(R.id.car_order_detail_iv_drive_phone))
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The returned object is matched by id against welfareList so that the list's own
            // instance becomes the selection. With no match, the previous selection stays.
            var welfare: WelfareBean? = null
            val bundle = data?.extras
            val welfareExtra = bundle?.get("WelfareBean")
            if (welfareExtra != null) {
                welfare  = welfareExtra as WelfareBean?
            }
            if (welfare != null) {
                useWelfare = true
                val list = welfareList
                if (list != null) {
                    for (welfareTemp in list) {
                        if (welfareTemp.id == welfare.id) {
                            this.welfare = welfareTemp
                        }
                    }
                }
            } else {
                useWelfare = false
                this.welfare = null
            }
            updateAmount()
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            ToastUtil.show(this, "正在支付，请耐心等待")
            handler.sendEmptyMessage(0)
        }
    }

    /**
     * The two known label strings map to pay modes 1 and 2; any other type is ignored.
     */
    override fun onPayTypeSelected(type: String?, pass: String?) {
        if ("支付宝支付" == type) {
            openConfirmPass(1)
        } else if ("微信支付" == type) {
            openConfirmPass(2)
        }
    }

    /**
     * Starts ConfirmPassActivity for this order with pay_type 1 and the given mode, and adds the
     * selected coupon's id. Mode 0, the direct path from onClick, also sets avoid_close and a
     * pay_code. The outcome returns as request 400.
     */
    fun openConfirmPass(payMode: Int) {
        val intent = Intent(this, ConfirmPassActivity::class.java)
        intent.putExtra("pay_order", orderNo)
        intent.putExtra("pay_type", 1)
        intent.putExtra("pay_mode", payMode)
        if (welfare != null) {
            intent.putExtra("coupon_id", welfare!!.id)
        }
        if (payMode == 0) {
            intent.putExtra("avoid_close", true)
            intent.putExtra("pay_code", "")
        }
        startActivityForResult(intent, 400)
    }

    /**
     * Success ends polling by opening the finish screen. Otherwise the order is reloaded only if
     * five seconds have passed since payCheckTime. Polling gives up with a toast and finishes once
     * three minutes have passed since startTime.
     */
    private fun checkPayResult() {
        if ("pay_succeed" == order?.pay_state) {
            CarFinishActivity.start(this, orderNo, order?.show_dialog!!)
            fromProcess = false
        } else {
            // On the first call payCheckTime is 0, so the interval has already passed and the
            // reload happens at once.
            if (DateUtil.getRemainSeconds(payCheckTime, 1000L * 5) == -1L) {
                if (startTime != 0L && DateUtil.getRemainSeconds(startTime, 1000L * 60 * 3) == -1L) {
                    ToastUtil.show(this, "正在支付中，请勿重复支付，如有疑问请联系客服")
                    finish()
                } else {
                    payCheckTime = System.currentTimeMillis()
                    if (startTime == 0L) {
                        startTime = payCheckTime
                    }
                    loadOrder()
                }
            } else {//未到下次查询时间，继续等待
                // Waits out the rest of the five seconds. For example, with payCheckTime at T and
                // the clock at T+2000 ms, the delay is 3000 ms.
                handler.sendEmptyMessageDelayed(0, payCheckTime + 1000 * 5 - System.currentTimeMillis())
            }
        }
    }

    /**
     * Drops any pending or delayed check so the polling loop cannot reload the order after the
     * activity is gone.
     */
    override fun onDestroy() {
        handler.removeMessages(0)
        super.onDestroy()
    }
}
