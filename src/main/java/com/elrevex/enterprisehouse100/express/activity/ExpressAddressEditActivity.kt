/*
 * Edits or creates one express address and posts it to the server. The Address from the intent
 * fills the form, and an empty expressId marks a new entry, which changes the title. Save sends
 * every field from the form, trimmed, as one JSON body. On success it toasts, returns RESULT_OK
 * and closes. On failure it shows the error and keeps the input.
 */
package com.elrevex.enterprisehouse100.express.activity

import android.app.Activity
import android.os.Bundle
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.jd.jd_address.Address
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_express_address_edit.*
import org.json.JSONObject

/**
 * Adds an express address, or edits the one whose number the "Address" extra carries in expressId.
 */
class ExpressAddressEditActivity : BaseActivity() {

    /**
     * Set in onCreate from the "Address" extra and read again by save for its number.
     */
    private lateinit var address: Address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express_address_edit)
        // The extra is required: a missing one makes this cast throw.
        address = intent.getSerializableExtra("Address") as Address
        // The title is the "new" text when expressId is null or empty, and the "edit" text
        // otherwise; tapping back finishes.
        TitleBar(this).setTitle(if (StringUtils.isEmpty(address.expressId)) "新增地址" else "编辑地址") { finish() }
        et_express_name.setText(address.name)
        et_express_cell.setText(address.cell)
        et_express_company.setText(address.company)
        // The form shows the place names, and save sends those texts under the province, city and
        // county keys.
        et_express_province.setText(address.province_name)
        et_express_city.setText(address.city_name)
        et_express_county.setText(address.county_name)
        et_express_address.setText(address.address)
        cb_express_default.isChecked = address.is_default
        tv_express_save.setOnClickListener { save() }
    }

    private fun save() {
        // A null expressId is sent as an empty "no". The other values are taken trimmed from the
        // form with no checks here.
        val json = JSONObject()
                .put("no", address.expressId ?: "")
                .put("contacts", et_express_name.text.toString().trim())
                .put("contact_mobile", et_express_cell.text.toString().trim())
                .put("company_name", et_express_company.text.toString().trim())
                .put("province", et_express_province.text.toString().trim())
                .put("city", et_express_city.text.toString().trim())
                .put("county", et_express_county.text.toString().trim())
                .put("address", et_express_address.text.toString().trim())
                .put("is_default", cb_express_default.isChecked)
        HttpRequests.post(ApiUrls.SAVE_EXPRESS_ADDRESS)
                .upJson(json.toString())
                .execute(object : JsonCallback<ResultResponse<*>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<*>>) {
                        ToastUtil.show(this@ExpressAddressEditActivity, "保存成功")
                        // RESULT_OK tells the starting screen the save went through. The error
                        // path returns no result and leaves the screen open.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(response: Response<ResultResponse<*>>) {
                        // The exception's message may be null.
                        ToastUtil.show(this@ExpressAddressEditActivity, response.exception.message)
                    }
                })
    }
}
