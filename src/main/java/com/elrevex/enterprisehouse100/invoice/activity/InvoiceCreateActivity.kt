/*
 * Collects invoice details for orders chosen earlier and posts a request to create the invoice.
 * The intent supplies the order ids, service type, total and service fee. onCreate draws the
 * amount label and the head section, then fetches the saved email and default head, and that reply
 * redraws the head section. The company and person radio buttons are kept opposite by paired
 * listeners, which also show or hide the tax number row. A head picker started with request code
 * 100 can replace invoiceHead. Submit may first confirm a service charge, then validates the
 * fields, posts JSON built from the views, and on success opens a success or detail page.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.invoice.activity.order.CarInvoiceOrderActivity
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceEmail
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceHead
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceList
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.util.span.SpanTextBuilder
import com.elrevex.enterprisehouse100.util.span.SpannableBuilder
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar

import org.json.JSONObject

/**
 * 开具发票页面
 */
class InvoiceCreateActivity : BaseActivity() {

    /** 开票总额 */
    private var amount = 0.00

    /** 服务费 */
    private var serviceAmount = 0.00

    /** 开票订单ID */
    private var orderIds: String? = null

    /** 服务类型 */
    private var serviceType: String? = null

    /** 当前选中的发票抬头 */
    private var invoiceHead: InvoiceHead? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_create)

        // Must run before initViews, which formats amount and serviceAmount into the amount label;
        // otherwise both would still read 0.00.
        readIntentExtras()

        initViews()

        // invoiceHead is still null here, so this applies the fallback state (company checked, tax
        // number blank, row shown) until the email request or the picker supplies a head.
        updateHeadView()

        // 加载邮箱以及默认抬头
        loadInvoiceEmail()
    }

    /**
     * 读取intent携带的数据
     */
    private fun readIntentExtras() {
        // Missing extras leave these strings null and the amounts at 0.00. The fee key is
        // service_amount while the total uses amount.
        orderIds = intent.getStringExtra("orderIds")
        serviceType = intent.getStringExtra("serviceType")
        amount = intent.getDoubleExtra("amount", 0.00)
        serviceAmount = intent.getDoubleExtra("service_amount", 0.00)
    }

    private fun initViews() {
        setImmerseLayout(this.findViewById<LinearLayout>(R.id.toolbar_contain))
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))

        TitleBar(this).setTitle("开具发票", this)
        // Both views send clicks to this activity's onClick, which picks the action by view id.
        this.findViewById<TextBorderView>(R.id.invoice_create_tbv_submit).setOnClickListener(this)
        this.findViewById<ImageView>(R.id.invoice_create_iv_head).setOnClickListener(this)

        // The two buttons are not in a shared group, so each listener sets the other to the
        // opposite state. That call fires the partner's listener, which sets this button to the
        // value it already has, so no further change event fires and the exchange stops after one
        // round.
        this.findViewById<RadioButton>(R.id.invoice_create_rb_company).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                this.findViewById<RelativeLayout>(R.id.invoice_create_rl_ein).visibility = View.VISIBLE
                this.findViewById<RadioButton>(R.id.invoice_create_rb_person).isChecked = false
            }else{
                this.findViewById<RelativeLayout>(R.id.invoice_create_rl_ein).visibility = View.GONE
                this.findViewById<RadioButton>(R.id.invoice_create_rb_person).isChecked = true
            }
        }

        // Mirrors the company listener: checking person hides the tax number row.
        this.findViewById<RadioButton>(R.id.invoice_create_rb_person).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                this.findViewById<RelativeLayout>(R.id.invoice_create_rl_ein).visibility = View.GONE
                this.findViewById<RadioButton>(R.id.invoice_create_rb_company).isChecked = false
            }else{
                this.findViewById<RelativeLayout>(R.id.invoice_create_rl_ein).visibility = View.VISIBLE
                this.findViewById<RadioButton>(R.id.invoice_create_rb_company).isChecked = true
            }
        }

        this.findViewById<TextView>(R.id.invoice_create_tv_style).text = "增值税普通发票（电子发票）"

        this.findViewById<TextView>(R.id.invoice_create_tv_content).text = "*现代服务*服务费"

        // The label is the formatted total in red plus a black suffix. With amount 350.0 and
        // serviceAmount 20.0 the suffix becomes 元（含20.0元服务费）, because the fee is printed with
        // Double.toString and not formatAmount.
        val builder = SpannableBuilder.Builder()
        builder.append(SpanTextBuilder.Builder(StringUtils.formatAmount(amount)).setColor(ContextCompat.getColor(context, R.color.text_red)).build())
        // An exact zero fee, which includes a missing extra, drops the fee note and shows only the
        // unit.
        if (serviceAmount == 0.0) {
            builder.append(SpanTextBuilder.Builder("元").setColor(ContextCompat.getColor(context, R.color.text_main_black)).build())
        }else{
            builder.append(SpanTextBuilder.Builder("元（含" + serviceAmount.toString() + "元服务费）").setColor(ContextCompat.getColor(context, R.color.text_main_black)).build())
        }
        this.findViewById<TextView>(R.id.invoice_create_tv_amount).text = builder.build()
    }

    /** 加载邮箱/默认抬头 */
    private fun loadInvoiceEmail() {
        //////////////////////////////////发送请求///////////////////////////////////
        HttpRequests.get(ApiUrls.INVOICE_EMAIL)
                .tag(this.javaClass.simpleName + "_get_invoice_email")
                .execute(object : JsonCallback<ResultResponse<List<InvoiceEmail>>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<List<InvoiceEmail>>>) {
                        val data: List<InvoiceEmail>? = response.body().data
                        // A null or empty list leaves the email field and invoiceHead unchanged;
                        // only the first entry is ever used.
                        data?.let {
                            if (it.isNotEmpty()) {
                                this@InvoiceCreateActivity.findViewById<EditText>(R.id.invoice_create_et_email).setText(it[0].email)
                                invoiceHead = it[0].default_head
                            }
                        }
                        // Runs even when no data came back, so the head section is redrawn from
                        // whatever invoiceHead holds after the reply.
                        updateHeadView()
                    }

                    override fun onError(response: Response<ResultResponse<List<InvoiceEmail>>>) {
                        // On failure only the exception message is shown, and the form keeps its
                        // fallback head state.
                        DialogHelper.showMessage(this@InvoiceCreateActivity, response.exception.message)
                    }
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> {
                finish()
            }

            R.id.invoice_create_iv_head -> {
                val headsListIntent = Intent(this, InvoiceHeadActivity::class.java)
                // Sends the current head id, or null when no head is chosen, to the picker;
                // request code 100 is matched in onActivityResult.
                headsListIntent.putExtra("head_id", invoiceHead?.id)
                startActivityForResult(headsListIntent, 100)
            }

            R.id.invoice_create_tbv_submit -> {
                // 判断开票金额是否满足免手续费(如果不满足，开票提交，先提示")
                if (this.amount - serviceAmount < 300) {
                    // The negative button only dismisses through DismissListener; only the
                    // positive button goes on to submitInvoice.
                    DialogHelper.showConfirmDialog(this, "提示", "当前订单总额不足300元，需支付20元开票服务费 (发票金额含本次服务费）。", "取消", "去支付",
                            DismissListener,
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                submitInvoice()
                            })
                }else{
                    submitInvoice()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100 -> {
                if (resultCode == RESULT_OK) {
                    val extras = data?.extras
                    // The head returned under the key InvoiceHead replaces the current one before
                    // the section is redrawn.
                    invoiceHead = extras?.get("InvoiceHead") as InvoiceHead
                    updateHeadView()
                }
            }
        }
    }

    /**
     * A head with a non-empty head_type fills in the radio state, tax number and head name, then
     * returns. Only 企业 counts as company, and every other type is treated as personal. Unchecking
     * one button makes its listener check the other, so setting person to false here leaves
     * company checked. A null head or an empty type falls through to the company defaults below.
     */
    private fun updateHeadView() {
        invoiceHead?.let {
            if (StringUtils.isNotEmpty(it.head_type)) {
                if ("企业" == it.head_type) {
                    this.findViewById<RelativeLayout>(R.id.invoice_create_rl_ein).visibility = View.VISIBLE
                    this.findViewById<RadioButton>(R.id.invoice_create_rb_person).isChecked = false
                }else{
                    this.findViewById<RelativeLayout>(R.id.invoice_create_rl_ein).visibility = View.GONE
                    this.findViewById<RadioButton>(R.id.invoice_create_rb_company).isChecked = false
                }
                this.findViewById<EditText>(R.id.invoice_create_tv_ein).setText(it.tax_no)
                this.findViewById<TextView>(R.id.invoice_create_tv_head).text = it.head
                return
            }
        }
        // Its listener also unchecks person and shows the tax row.
        this.findViewById<RadioButton>(R.id.invoice_create_rb_company).isChecked = true
        this.findViewById<EditText>(R.id.invoice_create_tv_ein).setText("")
        this.findViewById<RelativeLayout>(R.id.invoice_create_rl_ein).visibility = View.VISIBLE
    }

    /**
     * Validation reads the views, not invoiceHead, so whatever the fields show is what gets
     * checked and sent. The checks run in order: head, tax number (company only), then email. The
     * first one that fails shows a toast and stops.
     */
    private fun submitInvoice() {
        // 1.校验发票抬头、企业税号和电子邮箱

        if (StringUtils.isEmpty(this.findViewById<TextView>(R.id.invoice_create_tv_head).text.toString())) {
            ToastUtil.show(this, "发票抬头为空")
            return
        }
        if (this.findViewById<RadioButton>(R.id.invoice_create_rb_company).isChecked){
            if (StringUtils.isEmpty(this.findViewById<EditText>(R.id.invoice_create_tv_ein).text.toString())) {
                ToastUtil.show(this, "企业税号为空")
                return
            }
        }
        if (StringUtils.isEmpty(this.findViewById<EditText>(R.id.invoice_create_et_email).text.toString())) {
            ToastUtil.show(this, "电子邮箱为空")
            return
        }

        // 2.提交开票请求
        HttpRequests.post(ApiUrls.INVOICE_CREATE)
                .tag(this.javaClass.simpleName + "_invoice_create")
                .upJson(buildInvoiceParams())
                .execute(object : JsonCallback<ResultResponse<InvoiceList>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<InvoiceList>>) {
                        ToastUtil.show(this@InvoiceCreateActivity, "创建订单成功")
                        // 关闭发票订单页面

                        ActivityStack.getInstance().finishActivity(CarInvoiceOrderActivity::class.java)

                        // 扣除服务费后满300元进入开票成功页面，否则进入发票详情页面
                        if (amount - serviceAmount >= 300) {
                            val successIntent = Intent(this@InvoiceCreateActivity, InvoiceSuccessActivity::class.java)
                            // Both pages receive the created invoice's no under the key order_no.
                            successIntent.putExtra("order_no", response.body().data.no)
                            startActivity(successIntent)
                        }else {
                            val detailIntent = Intent(this@InvoiceCreateActivity, InvoiceDetailActivity::class.java)
                            detailIntent.putExtra("order_no", response.body().data.no)
                            startActivity(detailIntent)
                        }

                        // Closes this form so Back returns past it.
                        finish()
                    }
                    override fun onError(response: Response<ResultResponse<InvoiceList>>) {
                        ToastUtil.show(this@InvoiceCreateActivity, response.exception.message)

                    }
                })
    }

    /**
     * 构建开票请求参数
     */
    private fun buildInvoiceParams(): String {
        // org.json's put removes the key when the value is null, so a missing serviceType or
        // orderIds leaves that field out of the body.
        val params = JSONObject()
        params.put("order_type", serviceType)
        params.put("order_ids", orderIds)
        params.put("head_name", this.findViewById<TextView>(R.id.invoice_create_tv_head).text.toString())
        if (this.findViewById<RadioButton>(R.id.invoice_create_rb_company).isChecked){
            params.put("tax_no", this.findViewById<EditText>(R.id.invoice_create_tv_ein).text.toString())
        }else{
            // Personal heads always send an empty tax number, even if the hidden field still holds
            // text.
            params.put("tax_no", "")
        }
        params.put("memo", this.findViewById<EditText>(R.id.invoice_create_et_remark).text.toString())

        // Both amounts are sent as strings from formatAmount, not as JSON numbers.
        params.put("amount", StringUtils.formatAmount(amount))
        params.put("service_amount", StringUtils.formatAmount(serviceAmount))
        params.put("email", this.findViewById<EditText>(R.id.invoice_create_et_email).text.toString())

        return params.toString()
    }

}
