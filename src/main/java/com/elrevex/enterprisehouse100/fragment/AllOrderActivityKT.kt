/*
 * Shows a grid of order categories built from the user's service items and starts the matching
 * order-list screen for a chosen category. openOrder maps a category's type string to a screen.
 * When checks are skipped, or for two particular types, it opens the screen at once. Otherwise it
 * asks ServiceItem whether the service is present. If it is, fetchPromptThenOpen requests a prompt
 * for that type and either shows the prompt or calls openOrder again with noInquiry set to true,
 * so the second pass goes straight to the screen.
 */
package com.elrevex.enterprisehouse100.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.GridView
import android.widget.RelativeLayout
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.adapter.OrderListAdapter
import com.elrevex.enterprisehouse100.bean.Prompt
import com.elrevex.enterprisehouse100.bean.ServiceItem
import com.elrevex.enterprisehouse100.bean.ServiceOrderItem
import com.elrevex.enterprisehouse100.bus.activity.BusOrderListActivityKT
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.car.activity.CarOrderListActivityKT
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderListActivity
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivityKT
import com.elrevex.enterprisehouse100.flight.labour.IntlFlightOrderListActivity
import com.elrevex.enterprisehouse100.flight.labour.LabourOrderActivity
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderListActivity
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.jd.activity.JDOrderListActivity
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderListActivity
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListActivityKT
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.TitleBar

class AllOrderActivityKT : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_order)
        // Makes the toolbar container immersive and colours the status bar white.
        setImmerseLayout(findViewById<RelativeLayout>(R.id.toolbar_contain)); setStatusBarColor(ContextCompat.getColor(this, R.color.white))
        // The back action only finishes this activity.
        TitleBar(this).setTitle("",View.OnClickListener {
            finish()
        })
        val serviceItems=ServiceItem.getServiceItem(this)
        val orderGrid = findViewById<GridView>(R.id.all_order_gv)
        // The cast assumes getServiceItem returns an ArrayList; any other list type makes it throw
        // ClassCastException.
        orderGrid.adapter = OrderListAdapter(this, ServiceOrderItem.getOrderList(serviceItems as ArrayList<ServiceItem>))
    }

    // Opens the order list directly, or checks the service and its prompt first
    fun openOrder(targetService: ServiceOrderItem, noInquiry: Boolean) {
        // Two type strings always take the direct path, even when noInquiry is false, so they
        // never reach the service check or the prompt request.
        if (noInquiry || "\u673a\u7968\u4eba\u5de5" == targetService.type || "\u56e2\u623f" == targetService.type) {
            // Types are compared as exact strings; a type matching no branch falls to else and
            // starts nothing.
            when(targetService.type){
                "\u56e2\u623f"-> startActivity(Intent(this, TuanFangOrderListActivity::class.java))
                "\u5feb\u9012"-> startActivity(Intent(this, ExpressOrderListActivity::class.java))
                "\u7528\u8f66"-> startActivity(Intent(this, CarOrderListActivityKT::class.java))
                "\u9152\u5e97"-> startActivity(Intent(this, HotelOrderListActivity::class.java))
                "\u91c7\u8d2d"-> startActivity(Intent(this, JDOrderListActivity::class.java))
                "\u63a5\u9001\u673a"->  startActivity(Intent(this, EstimateOrderListActivity::class.java))
                "\u6c7d\u8f66\u7968"-> startActivity(Intent(this, BusOrderListActivityKT::class.java))
                "\u706b\u8f66\u7968"-> startActivity(Intent(this, TrainOrderListActivityKT::class.java))
                "\u56fd\u5185\u673a\u7968"-> startActivity(Intent(this, FlightOrderListActivityKT::class.java))
                "\u56fd\u9645\u673a\u7968"-> startActivity(Intent(this, IntlFlightOrderListActivity::class.java))
                "\u673a\u7968\u4eba\u5de5"-> startActivity(Intent(this, LabourOrderActivity::class.java))
                else->{
                }
            }
            // Returning here keeps the direct path from also running the service check and prompt
            // request below.
            return
        }

        // Only a service that ServiceItem reports as present gets the prompt request; the meaning
        // of the true argument lies inside containService.
        if (ServiceItem.containService(this, targetService.type, true)) {
            fetchPromptThenOpen(targetService)
        } else {
            // An absent service shows a message dialog and no order screen is opened.
            DialogHelper.showMessage(this, "", "")
        }
    }


    /*request*/
    private fun fetchPromptThenOpen(targetService: ServiceOrderItem) {
        // The tag, made from this class's simple name plus a fixed suffix, labels this prompt
        // request apart from other requests.
        HttpRequests.get(ApiUrls.PROMPT_URL)
                .tag(javaClass.simpleName + "_get_prompt")
                .params("module_type", ServiceItem.getPromptType(targetService.type))
                .execute(object : JsonCallback<ResultResponse<Prompt>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<Prompt>>) {
                        val prompt = response.body().data
                        // A prompt is shown only when data is non-null and its title is not empty;
                        // in that case this callback opens no order screen.
                        if (prompt != null && StringUtils.isNotEmpty(prompt.title)) {
                            DialogHelper.showTitledMessage(this@AllOrderActivityKT, prompt.title, prompt.content, "")
                        } else {
                            // Passing true sends the second call straight into the type switch, so
                            // it cannot start another prompt request and loop.
                            openOrder(targetService, true)
                        }
                    }

                    override fun onError(response: Response<ResultResponse<Prompt>>) {
                        // On failure the exception message is shown and the order screen is not
                        // opened.
                        DialogHelper.showMessage(this@AllOrderActivityKT, response.exception.message, "")
                    }
                })
    }
}
