/*
 * Shows the user's car-hire orders in a paged list, sends each tapped order to a screen that fits
 * its state, and runs cancel, pay and reimburse actions from list items. A refresh chains two list
 * requests (type 0, then type 1), while load-more fetches only further type 1 pages; the canLoad
 * flag keeps these from overlapping. hideCancelled feeds the list URL and the menu label, so
 * toggling it rebuilds both. selectedOrder links an action to the later payment result:
 * handleOrderAction sets it, and goConfirmPay and onActivityResult read it.
 */
package com.elrevex.enterprisehouse100.car.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.car.adapter.CarOrderListAdapter
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.unified.pay.ChoicePayTypeDialog
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity
import com.elrevex.enterprisehouse100.unified.pay.PayCallback
import com.elrevex.enterprisehouse100.unified.popwindow.PopWindowMore
import com.elrevex.enterprisehouse100.unified.reimburse.ReimBurseActivity
import com.elrevex.enterprisehouse100.unified.reimburse.Reimburse
import com.elrevex.enterprisehouse100.util.DeviceUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil

/**
 * 用车订单列表
 */
class CarOrderListActivityKT : BaseOrderActivity<CarOrder>(), PayCallback {

    /**
     * Passed to every list request and flipped by menu index 0; refreshMenuItems reads it to label
     * that entry.
     */
    private var hideCancelled: Boolean = false
    /**
     * Created on the first non-account payment and reused afterwards with a new amount.
     */
    private var payDialog: ChoicePayTypeDialog? = null
    /**
     * Also saved and restored with the instance state, so the payment result can still find the
     * order.
     */
    private var selectedOrder: CarOrder? = null

    override fun getPageTitle(): String {
        return "用车订单"
    }

    override fun getPageSize(): Int {
        return 10
    }

    override fun createAdapter(): BaseListAdapter<CarOrder> {
        return CarOrderListAdapter(this, dataList)
    }

    override fun onEmptyButtonClick() {
        // The empty view's button text decides the action: "立即下单" goes to booking, and any other
        // text retries the load.
        val buttonText = emptyLayout.layout_empty_tv_sure.text.toString()
        if ("立即下单" == buttonText) {
            // Finishing any open CarHomeActivity first means the new one does not stack on an old
            // one.
            ActivityStack.getInstance().finishActivity(CarHomeActivity::class.java)
            startActivity(Intent(this@CarOrderListActivityKT, CarHomeActivity::class.java))
            finish()
        } else {
            this.onRefresh()
        }
    }

    override fun openOrderDetail(order: CarOrder) {
        // Fails with an exception if service_order is null, so each order is expected to carry
        // one.
        val orderState = order.service_order!!.state
        if ("pending_pay" == orderState || "completed" == orderState ||
            "timeout" == orderState || "cancel" == orderState
        ) {
            val intent = Intent(this@CarOrderListActivityKT, CarOrderDetailActivityKT::class.java)
            intent.putExtra("order_no", order.no)
            // Request code 100 makes onActivityResult refresh the list when the detail screen
            // returns RESULT_OK.
            startActivityForResult(
                intent,
                100
            )

        } else if ("pending" == orderState) {//调度中
            val intent = Intent(this@CarOrderListActivityKT, CarWaitActivity::class.java)
            intent.putExtra("order_no", order.no)
            startActivity(intent)

        } else if ("processing" == orderState || "waiting" == orderState || "arrived" == orderState) {//进行中
            val intent = Intent(this@CarOrderListActivityKT, CarProcessActivity::class.java)
            intent.putExtra("order_no", order.no)
            startActivity(intent)
        } else {
            // Any state outside the listed ones falls through to this message and opens no screen.
            ToastUtil.show(this@CarOrderListActivityKT, "订单状态不明，请联系客服")
        }
    }

    override fun onRefresh() {
        if (!canLoad()) return
        // Closing canLoad before any request blocks a second refresh or load-more, or a hide
        // toggle, while this one is in flight.
        setCanLoad(false)
        refreshLayout.isRefreshing = true
        setPage(0)
        // The adapter is cleared at once, so the list is empty on screen until the first response
        // arrives.
        orderAdapter.clear()
        requestOrders(0, 1)
    }

    override fun onLoadMore() {
        if (!canLoad()) return
        setCanLoad(false)
        // Load-more asks only for type 1; for example, with page at 1 after a refresh, it requests
        // type 1 page 2.
        requestOrders(1, page + 1)
    }

    private fun requestOrders(type: Int, page: Int) {
        HttpRequests.get(ApiUrls.orderListUrl(type, page, 20, hideCancelled, false))
            .tag(javaClass.simpleName + "_get_data")
            .execute(object :
                JsonCallback<ResultResponse<List<CarOrder?>?>>(this@CarOrderListActivityKT) {
                override fun onSuccess(response: Response<ResultResponse<List<CarOrder?>?>>) {
                    val list = response.body().data
                    if (type == 0) {
                        if (page == 1) {
                            // Only a first-page type 0 response clears dataList, so the type 1
                            // page fetched next is appended after it.
                            dataList.clear()
                        }
                        if (null != list && !list.isEmpty()) {
                            dataList.addAll(list)
                        }
                        // The type 0 result is followed at once by type 1 page 1. If the type 0
                        // call fails, onError ends the chain and type 1 is never fetched.
                        requestOrders(1, 1)
                    } else {
                        // Each successful type 1 page moves the page counter up by one, so a
                        // refresh that starts at 0 ends at 1.
                        setPage(getPage() + 1)
                        if (null != list && !list.isEmpty()) {
                            dataList.addAll(list)
                        }
                        finishRequest(true)
                    }
                }

                override fun onError(response: Response<ResultResponse<List<CarOrder?>?>>) {
                    // finishRequest gets true when the HTTP call itself returned 200 and the failure
                    // lay elsewhere, and false for any other status.
                    finishRequest(response.code() == 200)
                }
            })
    }

    override fun refreshMenuItems() {
        // The list is rebuilt on each call, so the first entry always matches the current
        // hideCancelled value.
        menuItems.clear()
        if (hideCancelled) {
            menuItems.add(
                PopWindowMore(
                    R.mipmap.icon_eyes_hide,
                    "取消隐藏"
                )
            )
        } else {
            menuItems.add(
                PopWindowMore(
                    R.mipmap.icon_eyes_visi,
                    "隐藏废单"
                )
            )
        }
        menuItems.add(PopWindowMore(R.mipmap.icon_contact_white, "联系客服"))
    }

    override fun onMoreItemClick(clickIndex: Int) {
        // Index 0 is always the hide/show entry, because refreshMenuItems adds it first. Every other
        // index opens the contact dialog.
        if (clickIndex == 0) {
            // Toggling during a load is refused, because onRefresh would return early and leave
            // the flag out of step with the list.
            if (!canLoad()) {
                ToastUtil.show(this@CarOrderListActivityKT, "请稍后操作")
                return
            }
            hideCancelled = !hideCancelled
            // The refresh builds a new URL, so the list reloads with the new hide setting.
            onRefresh()
        } else {
            ServerContactDialog(this@CarOrderListActivityKT).show()
        }
    }

    fun handleOrderAction(operate: String, order: CarOrder) {
        // Stored before branching, because goConfirmPay and the later payment result read the
        // order from this field.
        selectedOrder = order
        if ("取消订单" == operate) {
            // A taxi order is known from service_order.source, which changes only the message
            // shown after a successful cancel.
            cancelOrder(order.no, "taxi" == order.service_order!!.source)
        } else if ("去支付" == operate) {
            // Company, business, personal and credit accounts go straight to confirmation; others choose a pay type
            if ("Company" != order.pay_type && "Business" != order.pay_type &&
                "Personal" != order.pay_type && "Credit" != order.pay_type
            ) {
                if (payDialog == null) {
                    // The constructor receives this activity as the PayCallback, so the user's
                    // choice comes back through onPayTypeSelected.
                    payDialog = ChoicePayTypeDialog(
                        this@CarOrderListActivityKT,
                        this@CarOrderListActivityKT,
                        order.total_amount,
                        booleanArrayOf(false, true, true)
                    )
                } else {
                    payDialog?.setAmount(order.total_amount)
                }
                payDialog?.show()
            } else {
                // Mode 0 is the account payment path, which skips the pay-type dialog.
                goConfirmPay(0)
            }
        } else {
            // Any operate string other than the two above opens the reimburse screen.
            goReimburse(order)
        }
    }

    private fun cancelOrder(orderNo: String, isTaxi: Boolean) {
        HttpRequests.get(ApiUrls.carCancelOrder(orderNo))
            .tag(javaClass.simpleName + "_cancel_order")
            .params(
                "device_ip", if (StringUtils.isEmpty(DeviceUtil.getIpAddress()))
                    "unknown"
                else
                    DeviceUtil.getIpAddress()
            )
            .params(
                "device_uuid",
                if (StringUtils.isEmpty(DeviceUtil.getDeviceUuid(this@CarOrderListActivityKT)))
                    "unknown"
                else
                    DeviceUtil.getDeviceUuid(this@CarOrderListActivityKT)
            )
            .execute(object :
                JsonCallback<ResultResponse<*>>(this@CarOrderListActivityKT, "取消订单中...") {
                override fun onSuccess(response: Response<ResultResponse<*>>) {
                    if (isTaxi)
                        ToastUtil.show(this@CarOrderListActivityKT, "如近期取消次数超过3次，将禁用出租车服务24小时")
                    else
                        ToastUtil.show(this@CarOrderListActivityKT, "取消订单成功")
                    // The list reloads after a cancel so the order shows its new state.
                    onRefresh()
                }

                override fun onError(response: Response<ResultResponse<*>>) {
                    // The exception's message is shown as the toast text.
                    ToastUtil.show(this@CarOrderListActivityKT, response.exception.message)
                }
            })
    }

    private fun goReimburse(order: CarOrder) {
        val reimburse = Reimburse()
        reimburse.no = order.no
        reimburse.type = "用车"
        // Builds the route from the two end points; for example, from "A" and to "B" give "A-B".
        reimburse.type_content = order.service_order!!.from + "-" + order.service_order!!.to
        reimburse.time = order.created_at
        // The cost is shown with a currency sign; for example, a formatted amount of "12.00" gives
        // "¥ 12.00".
        reimburse.cost = "¥ " + StringUtils.formatAmount(order.amount)
        val intent = Intent(this@CarOrderListActivityKT, ReimBurseActivity::class.java)
        intent.putExtra("Reimburse", reimburse)
        // Request code 200 refreshes the list when the reimburse screen returns RESULT_OK.
        startActivityForResult(intent, 200)
    }

    override fun onPayTypeSelected(payType: String?, cardNo: String?) {
        // Alipay maps to mode 1 and WeChat Pay to mode 2; any other label starts no payment.
        if ("支付宝支付" == payType) {
            goConfirmPay(1)
        } else if ("微信支付" == payType) {
            goConfirmPay(2)
        }
    }

    fun goConfirmPay(payMode: Int) {
        val intent = Intent(this@CarOrderListActivityKT, ConfirmPassActivity::class.java)
        intent.putExtra("pay_order", selectedOrder?.no)
        // pay_type is always 1 here, whichever mode is chosen.
        intent.putExtra("pay_type", 1)
        intent.putExtra("pay_mode", payMode)
        if (payMode == 0) {
            // These two extras are added only for account payments (mode 0).
            intent.putExtra("avoid_close", true)
            intent.putExtra("pay_code", "")
        }
        // Request code 300 leads onActivityResult to open the finish screen for selectedOrder.
        startActivityForResult(intent, 300)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK, and unknown request codes, leave the list as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            this@CarOrderListActivityKT.onRefresh()
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            this@CarOrderListActivityKT.onRefresh()
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // Requires selectedOrder and its show_dialog to be set; if either is null, the
            // non-null assertion throws.
            CarFinishActivity.start(
                this@CarOrderListActivityKT, selectedOrder?.no, selectedOrder?.show_dialog!!
            )
            this@CarOrderListActivityKT.onRefresh()
        }
    }

    // The order being paid is kept, because the payment result can reach a recreated screen.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("selectedOrder", selectedOrder)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The cast accepts null, so a bundle with no saved order leaves selectedOrder null.
        selectedOrder = savedInstanceState.getSerializable("selectedOrder") as CarOrder?
    }
}
