/*
 * Runs one international flight search and lists the results. results keeps everything the server
 * returned, while shown feeds the adapter. For one way, shown holds the same results; for a return
 * trip it holds one row per distinct outbound leg, keyed by outboundKey. FlightServiceAdapter
 * calls onResultClick for a tapped row. A return pick passes every fare sharing that outbound leg
 * to FlightDoubleServiceActivity. A one-way pick is first price-verified and then opens
 * FlightDetailActivity, and withApproval copies the cities and any approval extras onto each next
 * screen.
 */
package com.elrevex.enterprisehouse100.flight.international.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.flight.city.bean.City
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightServiceAdapter
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_flight_service.*

/**
 * The flights of an international search. One way: a pick is price-verified and opens its detail.
 * Return: the list holds each outbound flight once; a pick opens its return options.
 */
class FlightServiceActivity : BaseActivity() {
    // Every fare from the search, kept so that a return pick can collect all fares with the same
    // outbound leg.
    private val results = ArrayList<FlightServiceResultBean>()
    // The adapter is built on this list before results arrive, and the list is filled in place
    // afterwards.
    private val shown = ArrayList<FlightServiceResultBean>()
    private var isSingle = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_service)
        isSingle = intent.getBooleanExtra("isSingle", true)
        val from = intent.getSerializableExtra("fromCity") as City?
        val to = intent.getSerializableExtra("togoCity") as City?
        TitleBar(this).setTitle("${from?.short_name?.split("/")?.get(0) ?: ""}-${to?.short_name?.split("/")?.get(0) ?: ""}", this)
        flight_service_list.adapter = FlightServiceAdapter(this, shown, false)
        // Without both cities, no search is made and the list reads 暂无航班.
        if (from == null || to == null) {
            flight_service_empty.text = "暂无航班"
            return
        }
        HttpRequests.get(ApiUrls.INTL_FLIGHT_SEARCH).params("dept_city", from.short_name).params("arr_city", to.short_name)
                .params("date", intent.getStringExtra("date") ?: "").params("back_date", intent.getStringExtra("back_date") ?: "")
                .tag(TAG).execute(object : JsonCallback<ResultResponse<List<FlightServiceResultBean>>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<List<FlightServiceResultBean>>>) {
                        results.addAll(response.body().data ?: emptyList())
                        // distinctBy keeps the first fare of each outbound key in server order, so
                        // three fares on the same outbound flights make one row.
                        shown.addAll(if (isSingle) results else results.distinctBy { outboundKey(it) })
                        (flight_service_list.adapter as FlightServiceAdapter).notifyDataSetChanged()
                        // The empty label also serves as the status text and is cleared once any
                        // row is shown.
                        flight_service_empty.text = if (shown.isEmpty()) "暂无航班" else ""
                    }

                    override fun onError(response: Response<ResultResponse<List<FlightServiceResultBean>>>) {
                        flight_service_empty.text = response.exception.message
                    }
                })
    }

    // Two fares share an outbound leg when every outbound segment matches in flight number and
    // departure time, in order. Segments CA1 and CA2 give a key like "CA1<time>, CA2<time>".
    private fun outboundKey(result: FlightServiceResultBean) =
            result.flightDetails[0].segments.joinToString { it.flightNumber + it.org.time }

    /** Called by FlightServiceAdapter for the tapped row. */
    fun onResultClick(result: FlightServiceResultBean) {
        // Return fares are not verified here. The next screen gets every fare whose outbound key
        // equals the tapped one.
        if (!isSingle) {
            startActivity(withApproval(Intent(this, FlightDoubleServiceActivity::class.java))
                    .putExtra("ServiceResult", ArrayList(results.filter { outboundKey(it) == outboundKey(result) }))
                    .putExtra("cabinType", result.cabinClass))
            return
        }
        // The flight id goes into the verify URL. The verify result travels on with the pick as
        // "Verify".
        HttpRequests.get(ApiUrls.INTL_FLIGHT_VERIFY_PRICE + "flightId=" + result.flightId).tag(TAG)
                .execute(object : JsonCallback<ResultResponse<FlightServiceVerifyBean>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<FlightServiceVerifyBean>>) {
                        startActivity(withApproval(Intent(this@FlightServiceActivity, FlightDetailActivity::class.java))
                                .putExtra("ServiceResult", result).putExtra("Verify", response.body().data)
                                .putExtra("isSingle", true).putExtra("cabinType", result.cabinClass))
                    }

                    override fun onError(response: Response<ResultResponse<FlightServiceVerifyBean>>) {
                        DialogHelper.showMessage(this@FlightServiceActivity, response.exception.message)
                    }
                })
    }

    private fun withApproval(next: Intent): Intent {
        // The cities are always forwarded. The approval extras are forwarded only when approve_id
        // is present, and -1 means it is absent.
        next.putExtra("fromCity", intent.getSerializableExtra("fromCity")).putExtra("togoCity", intent.getSerializableExtra("togoCity"))
        val approveId = intent.getIntExtra("approve_id", -1)
        if (approveId != -1) {
            next.putExtra("approve_id", approveId).putExtra("approve_item_id", intent.getStringExtra("approve_item_id"))
                    .putExtra("approvalDetail", intent.getSerializableExtra("approvalDetail"))
        }
        return next
    }

    override fun onClick(v: View) {
        if (v.id == R.id.toolbar_iv_left) finish()
    }
}
