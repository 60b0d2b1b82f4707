/*
 * Lists the car orders whose apply_invoice_state is "can" in a multiple-choice list. The checked
 * ones go to InvoiceCreateActivity with their joined numbers, the service type, and the total plus
 * any service fee. The adapter is built from orders in the same order, so list rows and orders
 * share indices, which onClick relies on.
 */
package com.elrevex.enterprisehouse100.invoice.activity.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceCreateActivity
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * 用车开票: the car orders that can still be invoiced; the chosen ones go on to InvoiceCreateActivity.
 */
class CarInvoiceOrderActivity : BaseActivity() {

    private val orders = ArrayList<CarOrder>()
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_invoice_order)
        TitleBar(this).setTitle("用车开票", this)
        listView = findViewById(R.id.car_invoice_lv)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        findViewById<View>(R.id.car_invoice_tv_next).setOnClickListener(this)
        HttpRequests.get(ApiUrls.orderListUrl(1, 1, 100, true, false))
                .tag(javaClass.simpleName + "_car_orders")
                .execute(object : JsonCallback<ResultResponse<List<CarOrder>>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<List<CarOrder>>>) {
                        // filterTo appends into orders; a null data leaves it empty, and the list
                        // shows no rows.
                        response.body().data?.filterTo(orders) { "can" == it.apply_invoice_state }
                        listView.adapter = ArrayAdapter(this@CarInvoiceOrderActivity, android.R.layout.simple_list_item_multiple_choice,
                                orders.map { it.created_at + "  ¥" + StringUtils.formatAmount(it.amount) })
                    }

                    override fun onError(response: Response<ResultResponse<List<CarOrder>>>) {
                        ToastUtil.show(this@CarInvoiceOrderActivity, response.exception.message)
                    }
                })
    }

    override fun onClick(v: View) {
        // Any click other than the back icon runs the next step.
        if (v.id == R.id.toolbar_iv_left) {
            finish()
            return
        }
        // Row i is checked exactly when orders[i] was chosen, since the adapter mapped orders one
        // to one.
        val chosen = orders.filterIndexed { i, _ -> listView.isItemChecked(i) }
        if (chosen.isEmpty()) {
            ToastUtil.show(this, "请选择订单")
            return
        }
        // Totals under 300 get SERVICE_FEE added and also sent as service_amount: 120 + 80 = 200
        // sends 220 and 20, while 150 + 150 = 300 sends 300 and 0. Numbers C1 and C2 become
        // "C1,C2".
        val amount = chosen.sumOf { it.amount }
        startActivity(Intent(this, InvoiceCreateActivity::class.java)
                .putExtra("orderIds", chosen.joinToString(",") { it.no })
                .putExtra("serviceType", "taxi_order")
                .putExtra("amount", if (amount < 300) amount + SERVICE_FEE else amount)
                .putExtra("service_amount", if (amount < 300) SERVICE_FEE else 0.0))
    }

    companion object {
        /** The fee for invoicing less than 300 元, which InvoiceCreateActivity's notice names. */
        const val SERVICE_FEE = 20.0
    }
}
