/*
 * Shows one approval request, fetched by the id passed in the launching intent. Each onResume
 * calls requestDetail. A successful response with code "0" is stored in approvalDetailBean, and
 * bindDetail then fills the header, the status action bar, either the car card or the generic
 * service card for the first item, and the approver and cc lists. onClick passes status actions to
 * ApprovalStatusUtil. The service card buttons either open the linked order's detail screen or,
 * for pay-again, call fetchOrderInfo to load the order and open that service's booking screen with
 * the approval ids attached. Handlers that read approvalDetailBean need a detail load to have
 * succeeded first.
 */
package com.elrevex.enterprisehouse100.approval.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.ApprovalStatusUtil
import com.elrevex.enterprisehouse100.approval.helper.ApprovalIntentExtras
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalDetailApprovalAdapter
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalDetailCopyPersonAdapter
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean
import com.elrevex.enterprisehouse100.bean.Prompt
import com.elrevex.enterprisehouse100.bean.ServiceItem
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.bus.activity.BusBookActivityKT
import com.elrevex.enterprisehouse100.bus.activity.BusOrderDetailActivityKT
import com.elrevex.enterprisehouse100.bus.bean.create.BusOrder
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity
import com.elrevex.enterprisehouse100.car.activity.CarOrderDetailActivityKT
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderInfoActivity
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderDetailBean
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneNewInfoActivity
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneServiceActivity
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity
import com.elrevex.enterprisehouse100.flight.international.activity.FlightServiceActivity
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean
import com.elrevex.enterprisehouse100.http.BaseBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.jd.activity.JDActivity
import com.elrevex.enterprisehouse100.jd.activity.JDOrderDetailActivity
import com.elrevex.enterprisehouse100.jd.bean.JDOrder
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderDetailActivity
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity
import com.elrevex.enterprisehouse100.reception.bean.Reception
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailActivityKT
import com.elrevex.enterprisehouse100.train.activity.TrainRobBookActivityKT
import com.elrevex.enterprisehouse100.train.activity.TrainRobDetailActivityKT
import com.elrevex.enterprisehouse100.train.activity.TrainServiceActivityKT
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.util.setTransparentStatusBar
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import kotlinx.android.synthetic.main.activity_approval_new_detail.*
import java.lang.reflect.Type

/**
 * The activity passes itself as the click listener to every tappable view in initViews, and its
 * onClick override routes each tap by view id.
 */
class ApprovalDetailActivity : BaseActivity() {

    /**
     * Read once, on first use. The !! throws if the intent carries no extras at all, and
     * Bundle.getInt returns 0 when the "id" key is missing.
     */
    val approvalId: Int by lazy {
        intent.extras!!.getInt("id")
    }

    /**
     * Holds the seven action rows of the bottom bar. bindStatusViews checks their visibility to
     * decide whether the whole bar is shown, and initViews gives each row the activity as click
     * listener.
     */
    private lateinit var approvalStatusViews: ArrayList<RelativeLayout>
    /**
     * Assigned only in requestDetail's success path when the body code is "0". Until then, any
     * read from onClick, requestPrompt or fetchOrderInfo throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var approvalDetailBean: ApprovalDetailBean
    private lateinit var approvalAdapter: ApprovalDetailApprovalAdapter
    private lateinit var copyAdapter: ApprovalDetailCopyPersonAdapter
    /**
     * Passed as the approvalDetail extra by fetchOrderInfo when the fetched order is a CarOrder.
     */
    private lateinit var detail: ApprovalDetailBean.DataBean.ItemsBean.DetailBean

    /**
     * Built from the class's simple name, so every detail request from this screen carries the
     * same tag.
     */
    private val detailRequestTag = "${javaClass.simpleName}_get_approval_detailv2"
    /**
     * The adapters get this exact list instance. bindApprovalPeople clears and refills it in place
     * and then notifies, so replacing the list object would leave the adapter showing stale rows.
     */
    private val processes = arrayListOf<ApprovalDetailBean.DataBean.ProcessesBean>()
    /**
     * Shared with copyAdapter by reference in the same way as processes.
     */
    private val copyUsers = arrayListOf<ApprovalDetailBean.DataBean.CopyUserBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        // The synthetic view properties used by initViews only resolve after the layout is set, so
        // setContentView must come first.
        setContentView(R.layout.activity_approval_new_detail)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // The detail is refetched on every resume, not only on create. After returning from an
        // approve, comment or order screen, the status and action rows are rebound from fresh
        // server data.
        requestDetail(approvalId)
    }

    fun initViews() {
        // Order does not matter here: the list is only scanned for visibility and used to attach
        // listeners.
        approvalStatusViews = arrayListOf(rl_commit_approval, rl_agree_approval, rl_refuse_approval, rl_comment_approval, rl_deliver_approval, rl_withdraw_approval, rl_reminder_approval)
        findViewById<RecyclerView>(R.id.recycle_approval_people).layoutManager = LinearLayoutManager(this)
        // Approvers are shown as a vertical list, and cc users as a grid of four per row.
        findViewById<RecyclerView>(R.id.recycle_copy_people).layoutManager = GridLayoutManager(this, 4)

        approvalAdapter = ApprovalDetailApprovalAdapter(R.layout.item_approval_detail_approval_person, processes)
        copyAdapter = ApprovalDetailCopyPersonAdapter(R.layout.item_approval_detail_copy_person, copyUsers)
        findViewById<RecyclerView>(R.id.recycle_approval_people).adapter = approvalAdapter
        findViewById<RecyclerView>(R.id.recycle_copy_people).adapter = copyAdapter

        // The rows in approvalStatusViews get the listener again in the onEach below.
        // setOnClickListener replaces the previous listener, so each view still ends up with
        // exactly one.
        img_back.setOnClickListener(this)
        img_share.setOnClickListener(this)
        ll_car_type.setOnClickListener(this)
        rl_commit_approval.setOnClickListener(this)
        // tv_agree_approval is a separate view that shares the agree branch in onClick.
        tv_agree_approval.setOnClickListener(this)
        rl_refuse_approval.setOnClickListener(this)
        rl_comment_approval.setOnClickListener(this)
        rl_deliver_approval.setOnClickListener(this)
        approvalStatusViews.onEach { it.setOnClickListener(this) }
    }

    /**
     * A response whose body code is not "0" is silently ignored, so the screen keeps whatever was
     * bound before. A transport or parse error shows the exception message in a dialog instead.
     */
    fun requestDetail(id: Int) {
        HttpRequests.get(ApiUrls.approvalDetailUrl(id)).tag(detailRequestTag).execute(object :JsonCallback<ApprovalDetailBean>(context, ""){
            override fun onSuccess(response: Response<ApprovalDetailBean>) {
                // The code is compared as a string, so a numeric-looking "00" would not count as
                // success.
                if (response.body().code == "0"){
                    approvalDetailBean = response.body()
                    bindDetail(response)
                }
            }

            override fun onError(response: Response<ApprovalDetailBean>) {
                DialogHelper.showMessage(context, response.exception.message, "")
            }
        })
    }

    /**
     * Only the first entry of data.items decides which card is shown. When items is null or empty,
     * neither card's visibility is touched, and only the header, status bar and people lists are
     * bound.
     */
    private fun bindDetail(response: Response<ApprovalDetailBean>) {
        val data = response.body().data
        tv_approval_no.text = data.no
        // Falls back to the requester's phone when the name is null or empty.
        if (StringUtils.isNotEmpty(data.user_name)) {
            tv_name.text = data.user_name
        } else {
            tv_name.text = data.user_phone
        }
        tv_approval_status.text = data.status_i18n
        bindStatusViews(data)

        tv_cost_of_belong.text = data.sourceable_type
        tv_reason_for_leave.text = data.category_i18n
        tv_supplementary_instruction.text = data.description
        // With a null avatar URL no load is issued, so civ_avatar keeps whatever image it already
        // had.
        data.user_avatar_url?.let { ImageLoader.getInstance().displayImage(it, civ_avatar) }

        if (data.items?.isNotEmpty() == true) {
                // An interim_car item shows the car card. Every other item type goes to the
                // generic service card in the else branch.
                if (data.items[0].itemable_type.equals("interim_car")) {
                        tv_approval_type.text = ""
                        val bean = data.items[0]
                        card_type_other.visibility = View.GONE
                        card_car.visibility = View.VISIBLE
                        // The car row is shown only when all three conditions hold: the approval
                        // is approved, the logged-in user is the requester (the numeric user id is
                        // compared as a string), and the service list contains the car service.
                        // Otherwise it is hidden.
                        if (data?.status == "approved" && data.user_id == UserInfo.getUserInfo(this).id.toString()) {
                            if (ServiceItem.containService(context, "用车")) {
                                ll_car_type.visibility = View.VISIBLE
                            } else {
                                ll_car_type.visibility = View.GONE
                            }
                        } else {
                            ll_car_type.visibility = View.GONE
                        }
                        val detail = bean.detail
                        // Shows used and total counts, for example use_count 2 and total_count 5
                        // give "[2/5]".
                        tv_car_num.text = "[${detail.use_count}/${detail.total_count}]"
                        // end_at must match the pattern "yyyy-MM-dd HH:mm:ss" and is compared in
                        // epoch milliseconds with the current time.
                        val date = DateUtil.parse(detail.end_at, "yyyy-MM-dd HH:mm:ss")
                        val time = date.time
                        val currentTimeMillis = System.currentTimeMillis()
                        // Tapping the car row works only while uses remain and the end time has
                        // not passed. For example, 5 used of 5 disables the row even before
                        // end_at.
                        ll_car_type.isEnabled = detail.use_count < detail.total_count && currentTimeMillis < time
                        if (detail.use_count < detail.total_count && currentTimeMillis < time) {
                            tv_yongche_wenan.text = ""
                        } else {
                            // When both limits are hit, the use-count branch wins, because count
                            // is checked before time. The time-passed text appears only when uses
                            // remain but end_at has passed.
                            if ( detail.use_count >= detail.total_count) {
                                tv_yongche_wenan.text = ""
                            } else if (currentTimeMillis >= time) {
                                tv_yongche_wenan.text = "用车时间已过"
                            }
                        }
                        tv_passenger_information.text = detail.user_name + " " + detail.user_phone
                        // Joins city names with commas and no trailing comma: cities A, B, C give
                        // "A,B,C". A null or empty list gives an empty string.
                        val cityNames = StringBuilder()
                        if (detail.cities != null && detail.cities.isNotEmpty()) {
                            detail.cities.onEachIndexed { index, city ->
                                if (index != detail.cities.size - 1){
                                    cityNames.append(city.name + ",")
                                } else {
                                    cityNames.append(city.name)
                                }
                            }
                        }
                        tv_city_car.text = cityNames.toString()
                        // When total_count is -1 or lower, the text is left as it was rather than
                        // cleared.
                        if (detail.total_count > -1) tv_use_car_time.text = detail.total_count.toString() + ""
                        // Keeps the first 11 characters, which is the date part plus the following
                        // space. The ?. skips only null, so a non-null value shorter than 11
                        // characters throws StringIndexOutOfBoundsException.
                        tv_start_time.text = detail.begin_at?.substring(0, 11)
                        tv_end_time.text = detail.end_at?.substring(0, 11)
                        // Built the same way as cityNames: comma-joined, with nothing after the
                        // last name.
                        val typeNames = StringBuilder()
                        if (detail.types != null && detail.types.isNotEmpty()) {
                            detail.types.onEachIndexed { index, type ->
                                if (index != detail.types.size - 1){
                                    typeNames.append(type.name + ",")
                                } else {
                                    typeNames.append(type.name)
                                }
                            }
                        }
                        tv_available_car_type.text = typeNames.toString()
                } else {
                        tv_approval_type.text = ""
                        card_car.visibility = View.GONE
                        ll_car_type.visibility = View.GONE
                        card_type_other.visibility = View.VISIBLE
                        val bean = data.items[0]
                        // The pay-status row appears for item status "one_failure" or "failure",
                        // whatever the approval status.
                        if (bean.status.equals("one_failure") || bean.status.equals("failure")) {
                            ll_pay_status.visibility = View.VISIBLE
                        } else {
                            ll_pay_status.visibility = View.GONE
                        }
                        // The pay-again button needs all three: the approval approved, the current
                        // user as the requester, and a failed item status. The failure reason text
                        // is set only in the approved case.
                        if (data.status.equals("approved")) {
                            tv_pay_status_reason.text = bean.status_i18n
                           if (!data.user_id.equals(UserInfo.getUserInfo(this).id.toString())) {
                               tv_pay_again.visibility = View.GONE
                            } else if (bean.status.equals("one_failure") || bean.status.equals("failure")) {
                               tv_pay_again.visibility = View.VISIBLE
                            } else {
                               tv_pay_again.visibility = View.GONE
                            }
                        } else {
                           tv_pay_again.visibility = View.GONE
                        }
                        tv_price.text = "" + bean.expect_amount
                        tv_service_name.text = bean.itemable_type_i18n

                        // bindOverrunReason handles the cause list. The lines below handle the
                        // description list separately.
                        bindOverrunReason(bean)
                        // Each description is followed by a newline, for example ["a","b"] gives
                        // "a\nb\n". An empty list produces an empty string, which hides the
                        // explanation row.
                        val buffer = StringBuffer()
                        for (str in bean.transfinite_description) {
                            buffer.append(str + "\n")
                        }
                        if (StringUtils.isEmpty(buffer.toString())) {
                            ll_overrun_explain.visibility = View.GONE
                        } else {
                            ll_overrun_explain.visibility = View.VISIBLE
                        }
                        tv_overrun_explain.text = buffer.toString()
                        // Sets the service icon and the click handlers for the order-detail and
                        // pay-again buttons according to the item's type.
                        bindServiceActions(bean)
                }
        }
        // Runs for every response, including those with no items.
        bindApprovalPeople(data)
    }


    private val promptRequestTag ="${javaClass.simpleName}_get_prompt"
    /**
     * Asks the server for a prompt tied to the service's module type. If the response has a titled
     * prompt, only that dialog is shown and navigation stops. Otherwise CarHomeActivity opens with
     * the first item's detail and the approval and item ids. The request needs approvalDetailBean
     * loaded and items non-empty.
     */
    private fun requestPrompt(item:ServiceItem) {
        HttpRequests.get(ApiUrls.PROMPT_URL)
                .tag(promptRequestTag)
                .params("module_type", ServiceItem.getPromptType(item))
                .execute(object : JsonCallback<ResultResponse<Prompt>>(context, "") {
                    override fun onSuccess(response: Response<ResultResponse<Prompt>>) {
                        val data = response.body().data;
                        if (data != null && StringUtils.isNotEmpty(data.title)) {
                            DialogHelper.showTitledMessage(context, data.title, data.content, "")
                        } else {
                            val intent = Intent(this@ApprovalDetailActivity, CarHomeActivity::class.java);
                            intent.putExtra("approvalDetail", approvalDetailBean.data.items[0].detail)
                            intent.putExtra("approve_id", approvalDetailBean.data.id)
                            intent.putExtra("approve_item_id", approvalDetailBean.data.items[0].id)
                            startActivity(intent)
                        }
                    }
                    override fun onError(response: Response<ResultResponse<Prompt>>) {
                        DialogHelper.showMessage(context, response.exception.message, "")
                    }
                })
    }

    /**
     * Each cause becomes one line followed by a newline. With no causes, the row stays visible
     * with its text cleared for hotel_order and express_order items, and is hidden for every other
     * type.
     */
    private fun bindOverrunReason(bean: ApprovalDetailBean.DataBean.ItemsBean) {
        val buffer = StringBuffer()
        for (cause in bean.transfinite_cause) {
            buffer.append("$cause\n")
        }
        if (StringUtils.isNotEmpty(buffer.toString())) {
            ll_overrun_reason.visibility = View.VISIBLE
            tv_overrun_reason.text = buffer.toString()
        } else {
            ll_overrun_reason.visibility = View.VISIBLE
            if (bean.itemable_type.equals("hotel_order")) {
                tv_overrun_reason.text = ""
            } else if (bean.itemable_type.equals("express_order")) {
                tv_overrun_reason.text = ""
            } else {
                ll_overrun_reason.visibility = View.GONE
            }
        }
    }

    private fun bindApprovalPeople(bean: ApprovalDetailBean.DataBean) {
        // A null processes list leaves the previous approver rows in place instead of clearing
        // them.
        if (bean.processes != null) {
            processes.clear()
            processes.addAll(bean.processes)
            approvalAdapter.notifyDataSetChanged()
        }
        if (bean.cc_users != null && bean.cc_users.size > 0) {
            ll_copy_people.visibility = View.VISIBLE
            copyUsers.clear()
            copyUsers.addAll(bean.cc_users)
            copyAdapter.notifyDataSetChanged()
        } else {
            ll_copy_people.visibility = View.GONE
            // setPadding takes pixels, so the 150 bottom padding is not scaled to screen density.
            ll_approval_people.setPadding(0, 0, 0, 150)
        }
    }

    private fun bindStatusViews(data: ApprovalDetailBean.DataBean) {
        // Draft and approved share the approval_ok color. An unrecognised status keeps whatever
        // color the text already had.
        if ("draft" == data?.status) {
            tv_approval_status.setTextColor(resources.getColor(R.color.approval_ok))
        } else if ("applying" == data?.status) {
            tv_approval_status.setTextColor(resources.getColor(R.color.approval_wait))
        } else if ("withdraw" == data?.status) {
            tv_approval_status.setTextColor(resources.getColor(R.color.text_minor_dark_gray))
        } else if ("rejected" == data?.status) {
            tv_approval_status.setTextColor(resources.getColor(R.color.text_red))
        } else if ("approved" == data?.status) {
            tv_approval_status.setTextColor(resources.getColor(R.color.approval_ok))
        }

        if ("approved" == data.status) {
            img_approval_success.visibility = View.VISIBLE
        } else {
            img_approval_success.visibility = View.GONE
        }

        // Each of the four permission flags shows or hides its own row. The commit, comment and
        // deliver rows are not touched here, so they keep their layout visibility.
        if (data.isCan_reject) {
            rl_refuse_approval.visibility = View.VISIBLE
        } else {
            rl_refuse_approval.visibility = View.GONE
        }

        if(data.isCan_approve) {
            rl_agree_approval.visibility = View.VISIBLE
        } else {
            rl_agree_approval.visibility = View.GONE
        }

        if (data.isCan_reminder) {
            rl_reminder_approval.visibility = View.VISIBLE
        } else {
            rl_reminder_approval.visibility = View.GONE
        }

        if (data.isCan_withdraw) {
            rl_withdraw_approval.visibility = View.VISIBLE
        } else {
            rl_withdraw_approval.visibility = View.GONE
        }

        // The action bar is shown if any of the seven rows is visible, including the three whose
        // visibility comes from the layout. For example, with all four flags false and those three
        // set GONE in the layout, the bar is hidden.
        var show = false
        approvalStatusViews.onEach {
            show = show || it.visibility == View.VISIBLE
        }
        if (show) {
            ll_approval_status.visibility = View.VISIBLE
        } else {
            ll_approval_status.visibility = View.GONE
        }
    }

    /**
     * Each branch sets the icon, a detail button that opens the order's screen by itemable_id, and
     * a pay-again button that goes through fetchOrderInfo. The flag key differs between targets
     * ("is_approvel", "isApproval", or none for express), and each target reads its own spelling.
     * An unmatched type sets nothing, so listeners from an earlier bind stay attached.
     */
    private fun bindServiceActions(bean: ApprovalDetailBean.DataBean.ItemsBean) {
        when (bean?.itemable_type) {
                "hotel_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_hotel)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, HotelOrderInfoActivity::class.java)
                                    .putExtra("order_no", bean?.itemable_id)
                                    .putExtra("is_approvel", true))
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Because T is erased at runtime, the anonymous Gson TypeToken
                            // subclass captures the full ResultResponse<...> type so the callback
                            // can parse the body into the right class.
                            fetchOrderInfo<HotelOrderInfoBean.DataBean>(ApiUrls.HOTEL_ORDER_INFO + bean?.itemable_id, object : TypeToken<ResultResponse<HotelOrderInfoBean.DataBean>>(){}.type)
                        }
                    })
                }
                "flight_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_plane)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, PlaneNewInfoActivity::class.java)
                                    .putExtra("order_no",bean?.itemable_id)
                                    .putExtra("is_approvel",true))
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The generic argument and the TypeToken must name the same class, or
                            // the is checks in fetchOrderInfo will not match the parsed object.
                            fetchOrderInfo<PlaneInfoBean>(ApiUrls.PLANE_ORDER_INFO + bean?.itemable_id,
                                    object : TypeToken<ResultResponse<PlaneInfoBean>>(){}.type)
                        }
                    })
                }
                "bus_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_bus)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, BusOrderDetailActivityKT::class.java)
                                    .putExtra("order_no", bean?.itemable_id)
                                    .putExtra("isApproval", true))
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            fetchOrderInfo<BusOrder>(ApiUrls.BUS_ORDER_INFO + bean?.itemable_id,
                                    object : TypeToken<ResultResponse<BusOrder>>(){}.type)
                        }
                    })
                }
                "car_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_recption)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, EstimateOrderDetailActivity::class.java)
                                    .putExtra("order_no", bean?.itemable_id)
                                    .putExtra("is_approvel", true))
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            fetchOrderInfo<Reception>(ApiUrls.RECEPTION_ORDER_INFO + bean?.itemable_id,
                                    object : TypeToken<ResultResponse<Reception>>(){}.type)
                        }
                    })
                }
                "express_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_express)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, ExpressOrderInfoActivity::class.java)
                                    .putExtra("orderNo", bean?.itemable_id))
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Express builds its URL through a function taking the order id,
                            // instead of appending the id to a base string.
                            fetchOrderInfo<ExpressOrderDetailBean.DataBean>(ApiUrls.EXPRESS_ORDER_INFO(bean?.itemable_id),
                                    object : TypeToken<ResultResponse<ExpressOrderDetailBean.DataBean>>(){}.type)
                        }
                    })
                }
                "international_flight_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_inter_plane)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, FlightInfoActivity::class.java)
                                    .putExtra("order_no", bean?.itemable_id)
                                    .putExtra("is_approvel", true))
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            fetchOrderInfo<FlightOrderBean>(ApiUrls.FLIGHT_ORDER_INFO + bean?.itemable_id,
                                    object : TypeToken<ResultResponse<FlightOrderBean>>(){}.type)
                        }
                    })
                }
                "jd_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_buy)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, JDOrderDetailActivity::class.java)
                                    .putExtra("order_no", bean?.itemable_id)
                                    .putExtra("is_approvel", true))
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            fetchOrderInfo<JDOrder>(ApiUrls.JD_ORDER_INFO + bean?.itemable_id,
                                    object : TypeToken<ResultResponse<JDOrder>>(){}.type)
                        }
                    })
                }
                "train_order" -> {
                    img_service_icon.setImageResource(R.mipmap.service_icon_train)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Grab-type train orders, marked by order_type "grab" in the item's
                            // detail extras, open the rob detail screen. All other train orders
                            // open the normal order detail.
                            if (bean?.detail?.extras?.order_type == "grab") {
                                startActivity(Intent(this@ApprovalDetailActivity, TrainRobDetailActivityKT::class.java)
                                        .putExtra("order_no",bean.itemable_id)
                                        .putExtra("isApproval",true))
                            } else {
                                startActivity(Intent(this@ApprovalDetailActivity, TrainOrderDetailActivityKT::class.java)
                                        .putExtra("order_no", bean?.itemable_id)
                                        .putExtra("isApproval", true))
                            }
                        }
                    })
                    tv_pay_again.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            fetchOrderInfo<TrainOrderList>(ApiUrls.TRAIN_ORDER_INFO + bean?.itemable_id,
                                    object : TypeToken<ResultResponse<TrainOrderList>>(){}.type)
                        }
                    })
                }
                "interim_car" -> {
                    // interim_car gets no pay-again listener, and its detail button opens the car
                    // order screen.
                    img_service_icon.setImageResource(R.mipmap.service_icon_car)
                    tv_go_order_detail.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@ApprovalDetailActivity, CarOrderDetailActivityKT::class.java)
                                    .putExtra("order_no", bean?.itemable_id)
                                    .putExtra("isApproval", true))
                        }
                    })
                }
            }
    }

    /**
     * All action handlers except back read approvalDetailBean.data.id, so they rely on at least
     * one successful detail load.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.rl_commit_approval -> {
                // The commit row triggers ApprovalStatusUtil.approve with the approval id.
                ApprovalStatusUtil.approve(approvalDetailBean.data.id, this)
            }
            R.id.rl_withdraw_approval -> {
                // The first listener only dismisses the dialog. The second dismisses it and then
                // sends the request.
                DialogHelper.showConfirmDialog(context, "", "",
                        "", DialogInterface.OnClickListener { di, _ -> di.dismiss() },
                        DialogInterface.OnClickListener { di, _ ->
                            di.dismiss()
                            // The trailing lambda reloads the detail after the call completes, so
                            // the status and action rows reflect the new state.
                            ApprovalStatusUtil.reject(approvalDetailBean.data.id, this) { requestDetail(approvalId) }
                        })
            }
            // The deliver row is tappable but does nothing.
            R.id.rl_deliver_approval -> {}
            R.id.rl_reminder_approval -> {
                ApprovalStatusUtil.remind(approvalDetailBean.data.id, this)
            }
            R.id.rl_agree_approval, R.id.tv_agree_approval -> {
                ApprovalStatusUtil.openAgreeComment(approvalDetailBean.data.id, this)
            }
            R.id.rl_refuse_approval -> {
                ApprovalStatusUtil.openRejectComment(approvalDetailBean.data.id, this)
            }
            R.id.rl_comment_approval -> {
                ApprovalStatusUtil.openCommentComment(approvalDetailBean.data.id, this)
            }
            R.id.ll_car_type -> {
                // This check passes true as a third argument, unlike the two-argument check used
                // in bindDetail. If the service is present, requestPrompt decides between showing
                // a prompt and opening the car screen.
                if (ServiceItem.containService(this, "用车", true)) {
                    requestPrompt(ServiceItem("用车"))
                } else {
                    DialogHelper.showMessage(context, "", "")
                }
            }
        }
    }

    /**
     * T only selects the callback's declared type. The type argument is what tells the parser the
     * concrete class, and the is checks on the parsed data pick the booking screen. A type with no
     * matching branch leaves intent null, and nothing opens.
     */
    private fun <T> fetchOrderInfo(url: String, type: Type) {
        HttpRequests.get(url).tag("${javaClass.simpleName}_get_order_info")
                .execute(object :JsonCallback<ResultResponse<T>>(this@ApprovalDetailActivity, type, "") {
                    override fun onSuccess(response: Response<ResultResponse<T>>) {
                        val data = response.body().data
                        var intent: Intent? = null
                        if (data is CarOrder) {
                            intent = Intent(this@ApprovalDetailActivity, CarHomeActivity::class.java)
                        } else if (data is Reception) {
                            intent = Intent(this@ApprovalDetailActivity, ReceptionActivity::class.java)
                        } else if (data is TrainOrderList) {
                            // A service_order.order_type of 2 opens the rob booking screen. Any
                            // other value opens the regular train booking.
                            if (data.service_order.order_type == 2) {
                                intent = Intent(this@ApprovalDetailActivity, TrainRobBookActivityKT::class.java)
                            } else {
                                intent = Intent(this@ApprovalDetailActivity, TrainServiceActivityKT::class.java)
                            }
                        } else if (data is PlaneInfoBean) {
                            intent = Intent(this@ApprovalDetailActivity, PlaneServiceActivity::class.java)
                            // Plane, international flight, hotel and jd orders also pass the
                            // parsed order to ApprovalIntentExtras.putApprovalExtras before the
                            // activity starts.
                            ApprovalIntentExtras.putApprovalExtras(this@ApprovalDetailActivity, data)
                        } else if (data is FlightOrderBean) {
                            intent = Intent(this@ApprovalDetailActivity, FlightServiceActivity::class.java)
                            ApprovalIntentExtras.putApprovalExtras(this@ApprovalDetailActivity, data)
                        } else if (data is BusOrder) {
                            intent = Intent(this@ApprovalDetailActivity, BusBookActivityKT::class.java)
                        } else if (data is HotelOrderInfoBean.DataBean) {
                            intent = Intent(this@ApprovalDetailActivity, HotelBookActivity::class.java)
                            ApprovalIntentExtras.putApprovalExtras(this@ApprovalDetailActivity, data)
                        } else if (data is JDOrder) {
                            intent = Intent(this@ApprovalDetailActivity, JDActivity::class.java)
                            ApprovalIntentExtras.putApprovalExtras(this@ApprovalDetailActivity, data)
                        } else if (data is ExpressOrderDetailBean.DataBean) {
                            intent = Intent(this@ApprovalDetailActivity, ExpressActivity::class.java)
                        }

                        intent?.let {
                            // A CarOrder sends the activity's detail field. Every other type is
                            // cast to BaseBean, so any class fetched here other than CarOrder must
                            // extend BaseBean or the cast throws ClassCastException.
                            if (data is CarOrder) {
                                it.putExtra("approvalDetail", detail)
                            } else {
                                it.putExtra("approvalDetail", data as BaseBean)
                            }
                            it.putExtra("approve_id", approvalDetailBean.data.id)
                            // The item id always comes from items[0], matching the single item
                            // bindDetail shows.
                            it.putExtra("approve_item_id", approvalDetailBean.data.items[0].id)
                            startActivity(it)
                        }
                    }

                    override fun onError(response: Response<ResultResponse<T>>) {
                        DialogHelper.showMessage(context, response.exception.message, "")
                    }
                })
    }
}
