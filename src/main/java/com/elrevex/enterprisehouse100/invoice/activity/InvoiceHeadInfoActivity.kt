/*
 * Shows a form for one invoice head and saves it to the server; the form is empty for adding, or
 * filled from an InvoiceHead passed in the "InvoiceHead" extra for editing. Whether invoiceHead is
 * null decides the rest: the form's starting state in updateHeadType, and whether submitHead sends
 * a POST or a PUT to that head's id. Two check listeners keep the company and person choices
 * exclusive and show the tax number row only for company heads. After a successful save the
 * activity returns RESULT_OK, which the list screen uses to reload.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CompoundButton
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceHead
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_invoice_head_info.*
import org.json.JSONObject

class InvoiceHeadInfoActivity: BaseActivity() {
    /**
     * Null when adding; otherwise the head being edited, which is not reassigned after onCreate.
     */
    private var invoiceHead: InvoiceHead? = null

    /**
     * Local copy of the default flag; the icon toggles it and buildRequestBody sends it.
     */
    private var default = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_head_info)
        invoiceHead = intent?.let {
            // An extra under this key that is not an InvoiceHead throws ClassCastException at this
            // cast.
            it.extras?.get("InvoiceHead")?.let{ it as InvoiceHead }
        }
        initViews()
    }

    private fun initViews() {
        setImmerseLayout(toolbar_contain)
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))
        TitleBar(this).setTitle("添加抬头", this)
        invoice_head_info_tbv_submit.setOnClickListener(this)
        invoice_head_info_iv_default.setOnClickListener(this)
        // Company and person radio buttons exclude each other; the tax number row belongs to company heads
        invoice_head_info_rb_company.setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    // Setting the other button's state fires that button's listener too, but
                    // CompoundButton only notifies on a real change, so the pair settles after one
                    // round: checking company unchecks person, whose listener re-checks company,
                    // which is already checked and fires nothing.
                    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                        if(isChecked){
                            invoice_head_info_rl_ein.visibility = View.VISIBLE
                            invoice_head_info_rb_person .isChecked = false

                        }else{
                            invoice_head_info_rl_ein.visibility = View.GONE
                            invoice_head_info_rb_person .isChecked = true

                        }
                    }
                }
        )

        invoice_head_info_rb_person.setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    // Mirrors the company listener, so unchecking either button checks the other
                    // one.
                    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                        if(isChecked){
                            invoice_head_info_rl_ein.visibility = View.GONE
                            invoice_head_info_rb_company.isChecked = false

                        }else{
                            invoice_head_info_rl_ein.visibility = View.VISIBLE
                            invoice_head_info_rb_company .isChecked = true

                        }
                    }
                }
        )

        invoiceHead?.let {
            invoice_head_info_tv_head.setText(it.head)
            invoice_head_info_tv_ein.setText(it.tax_no)
            // default_head must be non-null for a head being edited, because the !! throws
            // otherwise.
            default = it.default_head!!
            if(default){
                invoice_head_info_iv_default.setImageResource(R.mipmap.train_book_icon_open)
            }else{
                invoice_head_info_iv_default.setImageResource(R.mipmap.train_book_icon_close)
            }
            updateHeadType()
        }
    }

    /**
     * Setting only the other button to false is enough, because the listeners then check the
     * chosen one: a head_type equal to the company literal unchecks person, and person's listener
     * checks company.
     */
    private fun updateHeadType() {
        if (invoiceHead != null && StringUtils.isNotEmpty(invoiceHead?.head_type)) {
            if ("企业" == invoiceHead?.head_type) {
                invoice_head_info_rl_ein.visibility = View.VISIBLE

                invoice_head_info_rb_person.isChecked = false

            } else {
                invoice_head_info_rl_ein.visibility = View.GONE

                invoice_head_info_rb_company.isChecked = false
            }
            invoice_head_info_tv_ein.setText(invoiceHead?.tax_no)
        } else {
            // New heads, and heads with an empty head_type, start as company heads with a blank
            // tax number.
            invoice_head_info_rb_company.isChecked = true
            invoice_head_info_tv_ein.setText("")
            invoice_head_info_rl_ein.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.invoice_head_info_iv_default -> {
                // Only the icon and the local flag change here; nothing is sent until submit.
                default = !default
                if(default){
                    invoice_head_info_iv_default.setImageResource(R.mipmap.train_book_icon_open)
                }else{
                    invoice_head_info_iv_default.setImageResource(R.mipmap.train_book_icon_close)
                }
            }
            R.id.invoice_head_info_tbv_submit -> submitHead()
            R.id.toolbar_iv_left -> finish()
        }
    }

    private fun submitHead() {
        // The checks run in order and stop at the first failure: the head name is always required,
        // and the tax number only while company is checked.
        if (StringUtils.isEmpty(invoice_head_info_tv_head.text.toString())) {
            ToastUtil.show(this, "发票抬头为空")
        } else if (invoice_head_info_rb_company.isChecked && StringUtils.isEmpty(invoice_head_info_tv_ein.text.toString())) {
            ToastUtil.show(this, "企业税号为空")
        } else {
            // A null invoiceHead means the form was opened to add, so it posts; otherwise it puts
            // to the head's own id.
            if (invoiceHead == null) {
                HttpRequests.post(ApiUrls.invoiceHeadUrl)
                        .tag("${javaClass.simpleName}_add_invoice_heads")
                        .upJson(buildRequestBody())
                        .execute(object : JsonCallback<ResultResponse<*>>(this@InvoiceHeadInfoActivity, "") {
                            override fun onSuccess(response: Response<ResultResponse<*>>) {
                                ToastUtil.show(this@InvoiceHeadInfoActivity, "添加成功!")
                                // RESULT_OK is what makes InvoiceHeadActivity reload its list.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            // On error the form stays open with its input, so the user can submit
                            // again.
                            override fun onError(response: Response<ResultResponse<*>>) {
                                ToastUtil.show(this@InvoiceHeadInfoActivity, response.exception.message)
                            }
                        })
            } else {
                HttpRequests.put(ApiUrls.invoiceHeadUrl + "/" + invoiceHead?.id)
                        .tag("${javaClass.simpleName}_edit_invoice_heads")
                        .upJson(buildRequestBody())
                        .execute(object : JsonCallback<ResultResponse<*>>(this@InvoiceHeadInfoActivity, "") {
                            override fun onSuccess(response: Response<ResultResponse<*>>) {
                                ToastUtil.show(this@InvoiceHeadInfoActivity, "编辑成功!")
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            override fun onError(response: Response<ResultResponse<*>>) {
                                ToastUtil.show(this@InvoiceHeadInfoActivity, response.exception.message)
                            }
                        })
            }
        }
    }

    /**
     * Built from the current form, not from invoiceHead, so an edit sends every field again.
     */
    private fun buildRequestBody(): String {
        val json = JSONObject()
        json.put("head", invoice_head_info_tv_head.text.toString())
        if(default){
            // The default flag is sent as one of two strings, not as a boolean.
            json.put("default_head", "default")
        }else{
            json.put("default_head", "undefault")
        }
        if (invoice_head_info_rb_company.isChecked) {
            json.put("head_type", "org_head")
            // tax_no is sent only for company heads; a person head's body has no tax_no key, even
            // if the hidden field still holds text.
            json.put("tax_no", invoice_head_info_tv_ein.text.toString())
        } else {
            json.put("head_type", "user_head")
        }
        return json.toString()
    }
}
