/*
 * Drives the screen where a user books an express parcel. It gathers sender and receiver
 * addresses, the cargo name and count, an express type, a declared value with its fee and a
 * remark, shows an estimated price, and posts the order. Chosen addresses come back through
 * onActivityResult; once both are set, loadExpressFilter checks the pickup range and on a pass
 * chains into loadDeliverTimes. There, the entry matching selectedDeliverTime gives the per-parcel
 * price that updatePriceLabel multiplies by the count before adding the fee. Submission runs
 * validateInput, an optional forced remark step, then either a company-rule check or, in approval
 * mode, a direct post; a booked order saves the sender address per user for the next visit. With
 * an approve_id extra, loadApprovalDetail fills every field from an approval detail and blocks its
 * editing.
 */
package com.elrevex.enterprisehouse100.express.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.activity.MainActivityKT
import com.elrevex.enterprisehouse100.activity.MyWebActivityKT
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.AppConstants
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.express.bean.DeliverTimesBean
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean
import com.elrevex.enterprisehouse100.express.bean.ExpressFilterBean
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderBean
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderDetailBean
import com.elrevex.enterprisehouse100.express.bean.KuaiJianLeixingBean
import com.elrevex.enterprisehouse100.express.wight.BaoJiaDialog
import com.elrevex.enterprisehouse100.express.wight.CouponTipDialog
import com.elrevex.enterprisehouse100.express.wight.KuaiJianLeiXingDialog
import com.elrevex.enterprisehouse100.express.wight.WuPinDialog2
import com.elrevex.enterprisehouse100.http.BaseBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.bean.TrainCompanyRule
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity
import com.elrevex.enterprisehouse100.util.Preferences
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.util.addIndexOfActivityList
import com.elrevex.enterprisehouse100.util.showToast
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar

import java.net.URLEncoder
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class ExpressActivity : BaseActivity() {

    /**
     * Each request gets its own tag, built from the class's simple name plus a suffix, so the
     * deliver-times call is tagged "ExpressActivity_get_deliver_times"; this tag, the four below
     * it and companyRuleTag all differ.
     */
    private val expressStyleTag = javaClass.simpleName + "_get_expresses_style"
    private val deliverTimesTag = javaClass.simpleName + "_get_deliver_times"
    private val createOrderTag = javaClass.simpleName + "_create_expresses_order"
    private val filterTag = javaClass.simpleName + "_get_express_filter"
    private val serviceOrderTag = javaClass.simpleName + "_promotions_service_order"

    private val toolbarLayout by lazy { TitleBar(this) }

    //commit data
    private var cargoName: String = "文件"
    /**
     * Parcel count sent as parcel_quantity. It multiplies the per-parcel price, and validateInput
     * rejects anything below 1.
     */
    private var expressCount: Int = 1
    /**
     * Insurance fee as a decimal string, added once (not per parcel) to the estimate. It stays "0"
     * until BaoJiaDialog returns a non-empty fee for a non-zero value, and it must parse as a
     * double because updatePriceLabel and buildOrderJson convert it.
     */
    private var declaredPrice: String = "0"
    /**
     * Declared worth of the goods, sent as declared_value; unlike declaredPrice it never enters
     * the price sum.
     */
    private var declaredValue: String = "0"
    /**
     * Set in turn by fillSavedAddress, loadApprovalDetail, loadSendAddress and request 200.
     * buildAddressQuery and buildOrderJson read it with !!, so they may run only once it is set.
     */
    private var sendAddress: ExpressAddressBean.DataBean? = null
    /**
     * Set only by loadApprovalDetail or request 100; nothing restores the receiver from storage.
     */
    private var receiveAddress: ExpressAddressBean.DataBean? = null
    /**
     * Express type the user picked. Only business_type and business_type_desc are read from it,
     * and loadDeliverTimes looks for its business_type.
     */
    private var selectedDeliverTime: DeliverTimesBean.DataBean? = null
    /**
     * Server entry whose business_type equals the picked one. Its price string is the per-parcel
     * price behind every estimate, and validateInput blocks submission while it is null.
     */
    private var deliverTime: DeliverTimesBean.DataBean? = null
    /**
     * Express types from loadKuaiJianTypes; filterDeliverTimes keeps only deliver-time entries
     * whose business_type equals one of these ids.
     */
    private val kuaiJianList = ArrayList<KuaiJianLeixingBean.DataBean>()
    /**
     * List handed to KuaiJianLeiXingDialog, refilled by filterDeliverTimes each time the type row
     * is tapped.
     */
    private val filteredDeliverTimes = ArrayList<DeliverTimesBean.DataBean>()
    /**
     * Non-null only after a range check with filter_result "2" or an approval prefill; it supplies
     * origin_code and dest_code to the order.
     */
    private var filterBean: ExpressFilterBean.DataBean? = null //筛选接口返回
    /**
     * Latest deliver-times reply, cleared on each successful response; it is the raw input to
     * filterDeliverTimes.
     */
    private var deliverTimesList = ArrayList<DeliverTimesBean.DataBean>()

    /**
     * Holds the approval's number or the number of the order a successful submission created;
     * checkCompanyRule passes it to companyUseRule as it stands.
     */
    private var orderNo: String? = null
    /**
     * remarkUse, projectCenter and remarkMemo travel together to RemarkActivity and back through
     * requests 300 and 400. An empty remarkMemo makes submitOrder open the remark page instead of
     * posting.
     */
    private var remarkUse: String = ""//备注使用说明
    private var projectCenter: ProjectCenter? = null
    private var remarkMemo: String = ""//备注

    /**
     * -1 when the intent carries no approve_id, which means a normal booking. Any other value, or
     * null when there is no intent, switches on approval mode, where the form is prefilled and the
     * company-rule check is skipped.
     */
    private val approve_id by lazy { intent?.getIntExtra("approve_id", -1) }
    /**
     * Sent next to approve_id, and only in approval mode.
     */
    private val approve_item_id by lazy { intent?.getStringExtra("approve_item_id") }

    private val companyRuleTag = javaClass.simpleName + "_company_use_rule"

    /**
     * fillSavedAddress and loadApprovalDetail run synchronously, but loadSendAddress answers
     * later. A non-empty server list therefore replaces the sender address fillSavedAddress set;
     * in approval mode the approval's sender is kept.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addIndexOfActivityList()
        // setContentView has to come before every findViewById, including those in the helpers
        // called below.
        setContentView(R.layout.activity_express)
        // Listeners are bound before loadApprovalDetail. For ll_express_beizhu the same view gets
        // both listeners, so swapping the two calls would let its clicks reach onClick again in
        // approval mode.
        bindClickListeners()
        // Fetches the express types in the background; kuaiJianList stays empty until the reply
        // comes, so filterDeliverTimes finds nothing before then.
        loadKuaiJianTypes()
        checkFirstLogin()
        fillSavedAddress()
        loadApprovalDetail()
        loadSendAddress()
    }

    //执行后台返回的默认寄件地址
    private fun loadSendAddress() {
        HttpRequests.get(ApiUrls.expressAddressListUrl("1", "", 1))
                .tag("${javaClass.simpleName}_express_address_list")
                .execute(object : JsonCallback<ExpressAddressBean>(this) {
                    override fun onSuccess(response: Response<ExpressAddressBean>) {
                        if (response.body().code == AppConstants.SUCCESS_CODE) {
                            val list = response.body().data
                            // An empty or missing list, a non-success code or approval mode leaves
                            // the sender address as it was.
                            if (!list.isNullOrEmpty() && approve_id == -1) {
                                // Only the first entry of the returned list is used.
                                sendAddress = list[0]
                                val sendEditText = findViewById<TextView>(R.id.reception_tv_up_edit)
                                sendEditText.text = sendAddress?.fully_address
                            }
                        }
                    }

                    // Failures are ignored, and the sender address read from storage, if any,
                    // stays.
                    override fun onError(response: Response<ExpressAddressBean>) {}
                })
    }

    private fun fillSavedAddress() {

        // Reads the JSON that submitOrder saved after this user's last booked order.
        val saved = readRecentAddress(this)
        val savedAddress = JsonUtil.fromJson(saved, ExpressAddressBean.DataBean::class.java)

        // The field is left as it was when JsonUtil.fromJson gives no address; the receiver is
        // never restored here.
        if (savedAddress != null) {
            sendAddress = savedAddress
            val sendEditText = findViewById<TextView>(R.id.reception_tv_up_edit)
            sendEditText.text = sendAddress?.fully_address
        }

    }

    private fun loadApprovalDetail() {
        val id = approve_id
        // Returns at once in a normal booking.
        if (id != null && id == -1) {
            return
        }

        // In approval mode the extras must hold an ExpressOrderDetailBean.DataBean under
        // "approvalDetail"; otherwise the !! or the cast throws.
        val approval = intent.extras!!.get("approvalDetail") as ExpressOrderDetailBean.DataBean
        orderNo = approval.no
        // fully_address gets the bare address string, so the fields show the same text as address.
        val fillReceive = ExpressAddressBean.DataBean().apply {
            province = approval.service_order.receiver_province
            city = approval.service_order.receiver_city
            county = approval.service_order.receiver_county
            address = approval.service_order.receiver_address
            fully_address = approval.service_order.receiver_address
            contacts = approval.service_order.receiver
            contact_mobile = approval.service_order.receiver_mobile
            company_name = approval.service_order.receiver_company_name
        }

        val fillSend = ExpressAddressBean.DataBean().apply {
            province = approval.service_order.sender_province
            city = approval.service_order.sender_city
            county = approval.service_order.sender_county
            address = approval.service_order.sender_address
            fully_address = approval.service_order.sender_address
            contacts = approval.service_order.sender
            contact_mobile = approval.service_order.sender_mobile
            company_name = approval.service_order.sender_company_name
        }

        receiveAddress = fillReceive
        sendAddress = fillSend

        findViewById<TextView>(R.id.reception_tv_up_edit)
                .text = sendAddress?.fully_address
        findViewById<TextView>(R.id.reception_tv_down_edit)
                .text = receiveAddress?.fully_address

        // empty listeners take the clicks, so these fields can't be changed
        findViewById<TextView>(R.id.reception_tv_up_edit).setOnClickListener { }
        findViewById<TextView>(R.id.reception_tv_down_edit).setOnClickListener { }

        // Only the type code and its label come from the approval; the price comes separately
        // through deliverTime below.
        selectedDeliverTime = DeliverTimesBean.DataBean().apply {
            business_type = approval.service_order.express_type
            business_type_desc = approval.service_order.express_type_name
        }
        findViewById<TextView>(R.id.tv_kuaijianleixing)
            .text = selectedDeliverTime?.business_type_desc
        findViewById<TextView>(R.id.tv_kuaijianleixing).setOnClickListener { }

        //备注
        if (StringUtils.isNotEmpty(approval.memo)) {
            remarkMemo = approval.memo!!
            findViewById<TextView>(R.id.tv_beizhu).text = approval.memo
            findViewById<TextView>(R.id.tv_beizhu).setOnClickListener { }
        }
        findViewById<LinearLayout>(R.id.ll_express_beizhu).setOnClickListener { }

        // declaredPrice is left untouched, so the fee that updatePriceLabel adds is whatever it
        // held, "0" on a fresh screen.
        declaredValue = approval.service_order.declared_value //物品声明价格
        findViewById<TextView>(R.id.tv_baojia).text = "￥$declaredValue"
        findViewById<TextView>(R.id.tv_baojia).setOnClickListener { }

        cargoName = approval.service_order.cargo_name
        expressCount = approval.service_order.parcel_quantity
        // Passing true shows cargoName without the count and gives tv_wupin an empty listener.
        refreshLabels(true)
        // The approved estimate is the whole order's price, fee included, so one parcel's share
        // times the count gives it back.
        deliverTime = DeliverTimesBean.DataBean().apply {
            // Example: an estimate of 30 with 3 parcels gives "10.0", and updatePriceLabel shows
            // 10.0 × 3 plus a "0" fee, that is 30.
            price = (approval.service_order.estimate_price.toDouble() / expressCount).toString()
            business_type = approval.service_order.express_type
            business_type_desc = approval.service_order.express_type_name
        }
        // This filter result, with "2" and the approval's codes, lets validateInput pass and gives
        // buildOrderJson its codes without calling loadExpressFilter.
        filterBean = ExpressFilterBean.DataBean().apply {
            filter_result = "2"
            destcode = approval.service_order.dest_code
            origincode = approval.service_order.origin_code
        }
        // Shows the approved total at once.
        updatePriceLabel()
    }

    /**
     * Tells the server whether this is the first login ("first_login") or not ("unlimited"). Any
     * successful reply, whatever its body, shows the coupon tip and clears the first-login flag,
     * so a later visit sends "unlimited". Errors are silent.
     */
    private fun checkFirstLogin() {
        HttpRequests
                .get(ApiUrls
                    .promotionsServiceOrder("ExpressOrder", if (MainActivityKT.isFistLogin) "first_login" else "unlimited"))
                .tag(serviceOrderTag)
                .execute(object : JsonCallback<ResultResponse<String>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<String>>?) {
                        showCouponTipDialog()
                        MainActivityKT.refreshFistLogin(false)
                    }

                    override fun onError(response: Response<ResultResponse<String>>) {}
                })
    }

    private fun showCouponTipDialog() {
        val dialog = CouponTipDialog(this)
        dialog.show()
    }

    /**
     * Routes all taps to onClick; refreshLabels(false) fills the type and cargo labels without
     * blocking any click.
     */
    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.toolbar_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.toolbar_iv_right).setOnClickListener(this)
        refreshLabels(false)
        findViewById<TextView>(R.id.tv_qujianshijian_express).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_agree).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_receive_address).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_send_address).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_express_baojia).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_express_beizhu).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.expresses_tbv_comfirm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_express_kuaijianleixing).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_express_wupin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_yugujia).setOnClickListener(this) //预估价格
    }

    // shows the express type and the cargo name; optionally the cargo field takes its clicks with an empty listener
    private fun refreshLabels(attachWuPinClickListener: Boolean) {
        if (selectedDeliverTime != null) {
            findViewById<TextView>(R.id.tv_kuaijianleixing).text = selectedDeliverTime!!.business_type_desc
        } else {
            findViewById<TextView>(R.id.tv_kuaijianleixing).text = ""
        }
        findViewById<TextView>(R.id.tv_wupin).text = cargoName
        if (attachWuPinClickListener) {
            findViewById<TextView>(R.id.tv_wupin).setOnClickListener { }
        }
    }

    /**
     * Dispatches on view id. The address and remark rows open other screens with request codes
     * 100, 200, 300 and 400, whose results come back through onActivityResult.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.toolbar_iv_left -> finish()

            R.id.toolbar_iv_right -> openOrderListPage()

            R.id.tv_qujianshijian_express -> DialogHelper.showTitledMessage(this, -1, "取件时间说明",
                "快递员最快在下单一小时内上门取件，超过服务时间则次日取件。寄件前，快递员会与您联系，请保持手机畅通。",
                "我知道了")

            R.id.ll_agree -> {
                val intent = Intent(ExpressActivity@ this, MyWebActivityKT::class.java)
                intent.putExtra("url", ApiUrls.BASE_URL + "notices/" + "express")
                intent.putExtra("hasTitle", true)
                intent.putExtra("title", "快递运单条约")
                ExpressActivity@this.startActivity(intent)
            }
            R.id.rl_receive_address -> {
                // Both current addresses go along, and sendOrReceive says which side is being
                // chosen; request code 100 routes the answer to receiveAddress.
                val intent = Intent(ExpressActivity@ this, ExpressAddressActivity::class.java)
                if (receiveAddress != null) {
                    intent.putExtra("receive_address", receiveAddress)
                }
                if (sendAddress != null) {
                    intent.putExtra("send_address", sendAddress)
                }
                intent.putExtra("sendOrReceive", "receive")
                ExpressActivity@this.startActivityForResult(intent, 100)
            }
            R.id.rl_send_address -> {
                // Same as the receiver case, with request code 200 routing the answer to
                // sendAddress.
                val intent = Intent(ExpressActivity@ this, ExpressAddressActivity::class.java)
                if (sendAddress != null) {
                    intent.putExtra("send_address", sendAddress)
                }
                if (receiveAddress != null) {
                    intent.putExtra("receive_address", receiveAddress)
                }
                intent.putExtra("sendOrReceive", "send")
                ExpressActivity@this.startActivityForResult(intent, 200)
            }
            R.id.ll_yugujia -> {
            }

            R.id.ll_express_kuaijianleixing -> {
                // The check looks at the shown text, not the address objects; in approval mode
                // both fields hold the approval's addresses.
                val rSender = findViewById<TextView>(R.id.reception_tv_up_edit)
                val rReceiver = findViewById<TextView>(R.id.reception_tv_down_edit)
                val hasSender = StringUtils.isNotEmpty(rSender.text.toString()) //寄件人
                val hasReceiver = StringUtils.isNotEmpty(rReceiver.text.toString()) //收件人
                if (hasSender && hasReceiver) {
                    // The offered list is the last deliver-times reply narrowed to known types;
                    // before any reply, the dialog gets an empty list.
                    filterDeliverTimes()
                    showKuaiJianDialog()
                } else {
                    DialogHelper.showTitledMessage(this, -1, "快件类型说明",
                            "请先选择好寄件人地址和收件人地址之后再选择快件类型",
                            "我知道了")
                }
            }

            R.id.ll_express_wupin -> {
                // The dialog starts from the current name and count. Its callback stores both,
                // shows the count, 件/ and the name, and recomputes the estimate: 2 parcels at
                // "12.5" with a "3" fee give 28.0 before formatting.
                val dialog = WuPinDialog2(this, cargoName, expressCount, object : WuPinDialog2.OnCheckedListener {
                    override fun onChecked(dialog: WuPinDialog2, cargoName: String, cargoCount: Int) {
                        this@ExpressActivity.cargoName = cargoName
                        this@ExpressActivity.expressCount = cargoCount
                        findViewById<TextView>(R.id.tv_wupin).text = cargoCount.toString() + "件/" + this@ExpressActivity.cargoName
                        updatePriceLabel()
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
            R.id.ll_express_baojia -> {
                val dialog = BaoJiaDialog(this, declaredValue, declaredPrice)
                dialog.setOnCommitClickListener(object : BaoJiaDialog.OnCommitClickListener {
                    // declaredValue is always taken. declaredPrice takes the price that came back,
                    // or "0" in the "无" branch, so no fee stays in the total.
                    override fun onCommit(dialog: BaoJiaDialog, declaredValue: String, declaredPrice: String?) {
                        this@ExpressActivity.declaredValue = declaredValue //保价费
                        // Example: value "500" with a returned fee "5" stores "5"; value "0" drops
                        // the fee even if one came back.
                        if (StringUtils.isEmpty(declaredPrice) || "0" == declaredValue) {
                            this@ExpressActivity.declaredPrice = "0"
                            findViewById<TextView>(R.id.tv_baojia).text = "无"
                        } else {
                            this@ExpressActivity.declaredPrice = declaredPrice!!  //价格
                            findViewById<TextView>(R.id.tv_baojia).text = "￥$declaredPrice(保值:¥$declaredValue)"
                        }
                        updatePriceLabel()
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
            R.id.ll_express_beizhu -> openRemarkPage()
            R.id.expresses_tbv_comfirm -> {
                // validateInput returns true when a check fails, so this branch runs only on valid
                // input.
                if (!validateInput()) {
                    // When the enterprise setting WriteNote is on and no remark is shown, the
                    // remark page opens with request 400; its result calls onConfirmSubmit again
                    // once a memo comes back.
                    val isEnterpriseOpenRemark = Preferences.getBoolean(this,
                        "EnterPrise_UserInfo", "WriteNote", false)
                    if (isEnterpriseOpenRemark) {
                        val remarkEdit = findViewById<TextView>(R.id.tv_beizhu) // 备注
                        if (StringUtils.isEmpty(remarkEdit.text.toString())) {
                            openRemarkPageForResult()
                            return
                        }
                    }
                    onConfirmSubmit()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Approval mode skips the company-rule check and books with can_book 1; otherwise the rule
     * check decides the flag.
     */
    private fun onConfirmSubmit() {
        val approveId = approve_id
        if (approveId == null || approveId != -1) {
            submitOrder(1)
        } else {
            checkCompanyRule()
        }
    }

    /**
     * Nested loop over both lists: an entry is added once per kuaiJian entry with a matching id,
     * so duplicate ids add it twice, and the order follows deliverTimesList. Example: times of
     * types A, B and C with types {A, C} leave A and C.
     */
    private fun filterDeliverTimes() {
        val matches = ArrayList<DeliverTimesBean.DataBean>()
        for (deliverTimes in deliverTimesList) {
            for (kuaiJian in kuaiJianList) {
                if (deliverTimes.business_type == kuaiJian.id) {
                    matches.add(deliverTimes)
                }
            }
        }
        // filteredDeliverTimes is a val, so it is cleared and refilled rather than reassigned.
        filteredDeliverTimes.clear()
        filteredDeliverTimes.addAll(matches)
    }

    /**
     * Request 300 only updates the remark and does not resubmit, unlike openRemarkPageForResult,
     * which sends the same extras with request 400.
     */
    private fun openRemarkPage() {
        val intent = Intent(this, RemarkActivity::class.java)
        intent.putExtra("title", "快递备注")
        intent.putExtra("type", 11)
        intent.putExtra("remark_use", remarkUse)
        intent.putExtra("remark_attri", projectCenter)
        intent.putExtra("remark_memo", remarkMemo)
        startActivityForResult(intent, 300)
    }

    private fun openRemarkPageForResult() {
        val intent = Intent(this, RemarkActivity::class.java)
        intent.putExtra("title", "快递备注")
        intent.putExtra("type", 11)
        intent.putExtra("remark_use", remarkUse)
        intent.putExtra("remark_attri", projectCenter)
        intent.putExtra("remark_memo", remarkMemo)
        startActivityForResult(intent, 400)
    }

    private fun openOrderListPage() {
        startActivity(Intent(this, ExpressOrderListActivity::class.java))
    }

    /**
     * The checks run in this order, and the first that fails shows its toast and returns true;
     * false means all passed. Passing guarantees the non-null fields that buildOrderJson reads
     * with !!.
     */
    private fun validateInput(): Boolean {
        if (sendAddress == null || receiveAddress == null) {
            showToast("请选择寄件地址和收件地址")
            return true
        } else if (StringUtils.isEmpty(cargoName)) {
            showToast("请选择物品类型")
            return true
        } else if (expressCount < 1) {
            showToast("请设置正确的物品件数")
            return true
        } else if (selectedDeliverTime == null) {
            showToast("请设置快件类型")
            return true
        } else if (!findViewById<CheckBox>(R.id.cb_login_agree).isChecked) {
            showToast("请勾选同意快递运单条约")
            return true
        } else if (filterBean == null) {
            showToast("请选择揽件范围内的地址")
            return true
        } else if (deliverTime == null) {
            showToast("获取数据异常，请联系客服")
            return true
        } else {
            return false
        }
    }

    /**
     * Asks the server whether the current order fits the company's rules. A missing rule or
     * can_book false books with flag 0, which leads to the approval prompt; true books with 1. On
     * error only a toast shows and nothing is posted.
     */
    private fun checkCompanyRule() {
        HttpRequests
                .get(ApiUrls.companyUseRule(orderNo))
                .tag(companyRuleTag)
                .execute(object : JsonCallback<ResultResponse<TrainCompanyRule>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<TrainCompanyRule>>) {
                        val rule = response.body().data
                        if (rule == null || !rule.can_book) {
                            submitOrder(0)
                        } else {
                            submitOrder(1)
                        }
                    }

                    override fun onError(response: Response<ResultResponse<TrainCompanyRule>>) {
                        ToastUtil.show(this@ExpressActivity, response.exception.message)
                    }

                })
    }

    private fun submitOrder(canBook: Int) {
        // With no memo the remark page opens instead of posting, and the user has to confirm again
        // after filling it in.
        if (StringUtils.isEmpty(remarkMemo)) {
            openRemarkPage()
        } else {
            HttpRequests
                    .post(ApiUrls.CREATE_EXPRESS_ORDER)
                    .tag(createOrderTag)
                    .upJson(buildOrderJson(canBook))
                    .execute(object : JsonCallback<ExpressOrderBean>(this, "") {
                        override fun onSuccess(response: Response<ExpressOrderBean>) {
                            val body = response.body()
                            if (body.code == AppConstants.SUCCESS_CODE) {
                                // With flag 1 the order is booked: its number is shown and kept,
                                // the sender address is saved for fillSavedAddress next time, and
                                // the order list opens. With flag 0 the reply leads to the
                                // approval dialog.
                                if (canBook == 1) {
                                    this@ExpressActivity.showToast("订单创建成功！" + response.body().data?.no)
                                    setOrderNo(response.body().data?.no)
                                    if (canBook == 1) {
                                        val address = JsonUtil.toJson(sendAddress)
                                        saveRecentAddress(this@ExpressActivity, address)
                                    }
                                    openOrderListPage()
                                } else {
                                    showNotuseState(response)
                                }
                            } else {
                                // A non-success code shows the server's message, and nothing is
                                // saved.
                                this@ExpressActivity.showToast(body?.message)
                            }
                        }

                        override fun onError(response: Response<ExpressOrderBean>) {
                            DialogHelper.showMessage(this@ExpressActivity, response.exception.message, "我知道了")
                        }
                    })
        }
    }

    /**
     * The second button starts an approval for the order just created, with its number, the type
     * "express_order" and the same total as estimate_price. Example: per-parcel "8" × 3 plus a "2"
     * fee gives 26.0 before formatting.
     */
    private fun showNotuseState(response: Response<ExpressOrderBean>) {
        DialogHelper.showConfirmDialog(this, -1, "提示", "当前快递不符合企业使用规则", "取消", "发起审批",
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        val intent = Intent(this@ExpressActivity, ApprovalCreateNewActivity::class.java)
                        intent.putExtra("orderNo", response.body().data?.no)
                        intent.putExtra("orderType", "express_order")
                        val orderPrice = StringUtils.formatDecimal(java.lang.Double.parseDouble(deliverTime?.price) * expressCount +
                                java.lang.Double.parseDouble(declaredPrice), 2)
                        intent.putExtra("orderPrice", orderPrice)
                        startActivity(intent)
                    }
                })
    }

    fun setOrderNo(no: String?) {
        orderNo = no
    }

    private fun saveRecentAddress(context: Context, address: String) {
        // Kept per user by putting the cell number in front of the key, in the private
        // EnterPrise_Express_History file; commit writes synchronously.
        val preference = context.getSharedPreferences("EnterPrise_Express_History", Context.MODE_PRIVATE)
        val key = userCell + "_Unified_express_recent_address"
        preference.edit().putString(key, address).commit()
    }

    private fun readRecentAddress(context: Context): String {
        val preference = context.getSharedPreferences("EnterPrise_Express_History", Context.MODE_PRIVATE)
        val key = userCell + "_Unified_express_recent_address"
        // Returns the given default when this user has no saved address.
        return preference.getString(key, "")
    }

    /**
     * Read from preferences on each access, so a change of user applies to the next save or read.
     */
    private val userCell: String
        get() = Preferences.getString(this, "EnterPrise_UserInfo", "UserCell", "")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, a cancel included, leaves the state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            100 -> { // 收件人
                if (data != null) {
                    // A new receiver makes the earlier range check stale, so once both sides are
                    // set loadExpressFilter runs again and, on a pass, refreshes deliverTime.
                    receiveAddress = data.getSerializableExtra("select_address") as ExpressAddressBean.DataBean
                    Log.e(TAG, "receive_select_address:" + receiveAddress)
                    val receiveEditText = findViewById<TextView>(R.id.reception_tv_down_edit)
                    receiveEditText.text = receiveAddress?.fully_address
                    if (receiveAddress != null && sendAddress != null) {
                        loadExpressFilter()
                    }
                }
            }
            200 -> { // 寄件人
                if (data != null) {
                    // Same as the receiver branch, for the sender side.
                    sendAddress = data.getSerializableExtra("select_address") as ExpressAddressBean.DataBean
                    Log.e(TAG, "send_select_address:" + sendAddress)
                    val sendEdit = findViewById<TextView>(R.id.reception_tv_up_edit)
                    sendEdit.text = sendAddress?.fully_address
                    if (receiveAddress != null && sendAddress != null) {
                        loadExpressFilter()
                    }
                }
            }
            300 -> { // 备注
                // Requests 300 and 400 expect a result intent; a null one throws here.
                if (data == null) throw NullPointerException()

                remarkUse = data.getStringExtra("remark_use")
                projectCenter = if (data.extras?.get("remark_attri") != null) data.extras!!.get("remark_attri") as ProjectCenter else null
                remarkMemo = data.getStringExtra("remark_memo")

                val remarkTv = findViewById<TextView>(R.id.tv_beizhu)
                // The shown text comes from BaseBean.getRemark, built from the use, the project
                // name (empty without a project) and the memo.
                remarkTv.text = BaseBean.getRemark(remarkUse, if (projectCenter == null) "" else projectCenter!!.name, remarkMemo, "")
            }
            400 -> {
                if (data == null) throw NullPointerException()

                remarkUse = data.getStringExtra("remark_use")
                projectCenter = if (data.extras?.get("remark_attri") != null) data.extras!!.get("remark_attri") as ProjectCenter else null
                remarkMemo = data.getStringExtra("remark_memo")

                val remarkTv = findViewById<TextView>(R.id.tv_beizhu)
                remarkTv.text = BaseBean.getRemark(remarkUse, if (projectCenter == null) "" else projectCenter!!.name, remarkMemo, "")
                // Only a non-empty memo resumes the interrupted submission; an empty one leaves
                // the user on the form.
                if (StringUtils.isNotEmpty(remarkMemo)) {
                    onConfirmSubmit()
                }
            }
        }
    }

    fun loadKuaiJianTypes() {
        HttpRequests
                .get(ApiUrls.EXPRESS_STYLES)
                .tag(expressStyleTag)
                .execute(object : JsonCallback<KuaiJianLeixingBean>(this, "") {
                    override fun onSuccess(response: Response<KuaiJianLeixingBean>) {
                        val body = response.body()
                        if (body != null) {
                            // An empty or missing list keeps the earlier types; an error only
                            // shows its message.
                            if (!body.data.isNullOrEmpty()) {
                                kuaiJianList.clear()
                                kuaiJianList.addAll(body.data)
                            }
                        }
                    }

                    override fun onError(response: Response<KuaiJianLeixingBean>) {
                        this@ExpressActivity.showToast(response.exception.message.toString())
                    }
                })
    }

    //show express type dialog
    private fun showKuaiJianDialog() {
        // Opens with filteredDeliverTimes and the current choice preselected.
        val kuaiJianDialog = KuaiJianLeiXingDialog(this,
                filteredDeliverTimes, selectedDeliverTime,
                object : KuaiJianLeiXingDialog.OnSelectListener {
                    override fun onSelect(dialog: KuaiJianLeiXingDialog?, deliverTimes: DeliverTimesBean.DataBean?) {
                        this@ExpressActivity.selectedDeliverTime = deliverTimes
                        findViewById<TextView>(R.id.tv_kuaijianleixing).text = this@ExpressActivity.selectedDeliverTime?.business_type_desc
                        // Picking a type refetches deliver times, because deliverTime has to
                        // become the entry for the new type before the price can change.
                        if (receiveAddress != null && sendAddress != null) {
                            loadDeliverTimes()
                        }
                    }
                })
        kuaiJianDialog.show()
    }

    //get deliver times and prices for the selected addresses
    fun loadDeliverTimes() {
        // The query carries both addresses, so both must be set before this runs.
        HttpRequests.get(ApiUrls.DELIVER_TIMES + "?" + this.buildAddressQuery())
                .tag(deliverTimesTag)
                .execute(object : JsonCallback<ResultResponse<List<DeliverTimesBean.DataBean>>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<List<DeliverTimesBean.DataBean>>>) {
                        val body = response.body()
                        if (body != null) {
                            val times = response.body().data
                            // Cleared even when data is null, so a reply without data leaves
                            // filterDeliverTimes nothing to match.
                            deliverTimesList.clear()
                            if (times != null) {
                                deliverTimesList.addAll(response.body().data!!)
                            }
                            if (!times.isNullOrEmpty()) {
                                // Every entry whose type equals the picked one is applied, so the
                                // last match wins. With no match, deliverTime keeps its earlier
                                // entry and the label its earlier total.
                                for (i in times.indices) {
                                    val bean = times[i]
                                    if (bean.business_type == selectedDeliverTime?.business_type) {
                                        deliverTime = bean
                                        updatePriceLabel()
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(response: Response<ResultResponse<List<DeliverTimesBean.DataBean>>>) {
                        this@ExpressActivity.showToast(response.exception.message.toString())
                    }
                })
    }

    /**
     * Estimate = per-parcel price × count + fee, so "12.5" × 2 + "3" = 28.0 before formatting.
     * Nothing changes while deliverTime is null or declaredPrice is empty, and the label is never
     * cleared here.
     */
    private fun updatePriceLabel() {
        if (deliverTime != null && StringUtils.isNotEmpty(declaredPrice)) {
            val price = deliverTime!!.price.toDouble() * expressCount
            val total = price + declaredPrice.toDouble()
            val moneyPrompt = findViewById<TextView>(R.id.txt_money)
            moneyPrompt.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_yugujia).text = StringUtils.formatDecimal(total, 2)
        }
    }

    //check whether the addresses lie within the pickup range
    fun loadExpressFilter() {
        // Runs each time a newly chosen address completes the pair, with both addresses in the
        // query.
        val url = ApiUrls.EXPRESS_FILTER + "?" + buildAddressQuery()
        HttpRequests.get(url)
                .tag(filterTag)
                .execute(object : JsonCallback<ResultResponse<ExpressFilterBean.DataBean>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<ExpressFilterBean.DataBean>>) {
                        val body = response.body()
                        if (body != null) {
                            val filter = body.data
                            if (filter != null) {
                                // Only filter_result "2" is accepted: it stores filterBean and
                                // chains into loadDeliverTimes. Any other value shows the server's
                                // remark and clears filterBean, as does a null data, so the
                                // order can't go out with the earlier pair's codes.
                                if (filter.filter_result == "2") {
                                    filterBean = filter
                                    loadDeliverTimes()
                                } else {
                                    filterBean = null
                                    DialogHelper.showTitledMessage(this@ExpressActivity, -1, "不可收派", filter.remark, "我知道了")
                                }
                            } else {
                                filterBean = null
                                this@ExpressActivity.showToast("不可派送")
                            }
                        }
                    }

                    override fun onError(response: Response<ResultResponse<ExpressFilterBean.DataBean>>) {
                        this@ExpressActivity.showToast(response.exception.message.toString())
                    }
                })
    }

    /**
     * May run only after validateInput has passed, since four fields are read with !!. A
     * JSONException is printed, and whatever was built before it is returned.
     */
    fun buildOrderJson(canBook: Int): String {
        val json = JSONObject()
        try {
            json.put("memo", remarkMemo)
            json.put("can_book", canBook)
            json.put("memo_category", remarkUse)
            // project_id is an empty string when no project was chosen.
            json.put("project_id", if (projectCenter == null) "" else projectCenter!!.id.toString())

            val sendInfo = JSONObject()
            sendInfo.put("sender", sendAddress!!.contacts)
            sendInfo.put("sender_mobile", sendAddress!!.contact_mobile)
            sendInfo.put("sender_company_name", sendAddress!!.company_name)
            sendInfo.put("sender_province", sendAddress!!.province)
            sendInfo.put("sender_city", sendAddress!!.city)
            sendInfo.put("sender_county", sendAddress!!.county)
            sendInfo.put("sender_address", sendAddress!!.address)
            sendInfo.put("origin_code", filterBean!!.origincode)
            json.put("send_info", sendInfo)

            val receiveInfo = JSONObject()
            receiveInfo.put("receiver", receiveAddress!!.contacts)
            receiveInfo.put("receiver_mobile", receiveAddress!!.contact_mobile)
            receiveInfo.put("receiver_company_name", receiveAddress!!.company_name)
            receiveInfo.put("receiver_province", receiveAddress!!.province)
            receiveInfo.put("receiver_city", receiveAddress!!.city)
            receiveInfo.put("receiver_county", receiveAddress!!.county)
            receiveInfo.put("receiver_address", receiveAddress!!.address)
            receiveInfo.put("dest_code", filterBean!!.destcode)
            json.put("dest_info", receiveInfo)

            val ticketsInfo = JSONObject()
            ticketsInfo.put("cargo_name", cargoName)
            ticketsInfo.put("parcel_quantity", expressCount.toString())
            ticketsInfo.put("express_type", selectedDeliverTime!!.business_type)
            // An empty declaredValue is sent as "0".
            if (StringUtils.isNotEmpty(declaredValue)) {
                ticketsInfo.put("declared_value", declaredValue)
            } else {
                ticketsInfo.put("declared_value", "0")
            }
            // Same total as the price label, with the fee added once and not per parcel.
            ticketsInfo.put("estimate_price",
                    StringUtils.formatDecimal(java.lang.Double.parseDouble(deliverTime?.price) * expressCount +
                            java.lang.Double.parseDouble(declaredPrice), 2))
            json.put("package_info", ticketsInfo)
            val id = approve_id
            // Approval fields are added only outside a normal booking, with approve_id sent as a
            // string.
            if (id == null || id != -1) {
                json.put("approve_id", approve_id.toString())
                json.put("approve_item_id", approve_item_id)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    /**
     * Encodes each of the eight fields as UTF-8 form data, so a space becomes "+" and non-ASCII
     * text becomes percent escapes; both addresses must be non-null.
     */
    fun buildAddressQuery(): String {
        return StringBuffer()
                .append("sender_province=").append(URLEncoder.encode(sendAddress!!.province, "UTF-8"))
                .append("&sender_city=").append(URLEncoder.encode(sendAddress!!.city, "UTF-8"))
                .append("&sender_county=").append(URLEncoder.encode(sendAddress!!.county, "UTF-8"))
                .append("&sender_address=").append(URLEncoder.encode(sendAddress!!.address, "UTF-8"))
                .append("&receiver_province=").append(URLEncoder.encode(receiveAddress!!.province, "UTF-8"))
                .append("&receiver_city=").append(URLEncoder.encode(receiveAddress!!.city, "UTF-8"))
                .append("&receiver_county=").append(URLEncoder.encode(receiveAddress!!.county, "UTF-8"))
                .append("&receiver_address=").append(URLEncoder.encode(receiveAddress!!.address, "UTF-8")).toString()
    }
}
