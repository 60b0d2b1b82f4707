/*
 * Lists the orders linked to one invoice, with the adapter, row class and detail screen all chosen
 * from the "order_type" extra. Refresh and load-more both go through loadOrderPage, which picks a
 * Gson type and calls requestOrders. On success requestOrders advances the page counter, appends
 * rows to the shared getDataList() and pushes the whole list to the adapter. On the first page, if
 * service_amount is positive, appendInvoiceAmountRow inserts an extra flagged row before the first
 * order. Tapping a row with an empty order number opens InvoiceOrderDetailActivity with the
 * invoice extras.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.car.adapter.CarOrderListAdapter
import com.elrevex.enterprisehouse100.car.activity.CarOrderDetailActivityKT
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity
import com.elrevex.enterprisehouse100.hotel.adapter.HotelOrderListAdapter
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderListBean
import com.elrevex.enterprisehouse100.http.BaseBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderDetailActivity
import com.elrevex.enterprisehouse100.reception.adapter.ReceptionAdapter
import com.elrevex.enterprisehouse100.reception.bean.Reception
import com.elrevex.enterprisehouse100.util.StringUtils
import java.lang.reflect.Type

/**
 *  <p>
 *      发票关联订单列表
 *  </p>
 */
class InvoiceOrderListActivity : BaseOrderActivity<BaseBean>() {
    /**
     * Matched in both CamelCase and snake_case spellings, such as "HotelOrder" or "hotel_order".
     */
    private lateinit var orderType: String
    private lateinit var orderNo: String
    private lateinit var createdAt: String
    /**
     * Defaults to 0.0 when the extra is absent, and only a value above zero produces the extra
     * invoice row.
     */
    private var serviceAmount = 0.0
    /**
     * Only forwarded to detail screens in the invoice package.
     */
    private lateinit var state: String

    override fun getPageTitle(): String {
        return "开票订单"
    }

    fun setupListeners() {
    }

    /**
     * Sent in the request URL as the page size.
     */
    override fun getPageSize(): Int {
        return 20
    }

    /**
     * Resets the counter to 0 and requests page 1, so onSuccess raises it to 1 (0 + 1) before rows
     * are appended, which is the page appendInvoiceAmountRow checks.
     */
    override fun onRefresh() {
        if (canLoad()) {
            setCanLoad(false)
            getRefreshLayout().isRefreshing = true
            getOrderAdapter().clear()
            setPage(0)
            loadOrderPage(1)
        }
    }

    /**
     * Requests the page after the counter, which only advances on success; after two loaded pages
     * getPage() is 2, so page 3 is fetched.
     */
    override fun onLoadMore() {
        if (canLoad()) {
            setCanLoad(false)
            loadOrderPage(getPage() + 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the lateinit fields, orderType above all, are set before
        // the base class's onCreate runs.
        readIntentExtras()
        super.onCreate(savedInstanceState)
        getMoreIcon().visibility = View.GONE
    }

    private fun readIntentExtras() {
        // 接收上个页面带过来见的参数
        orderType = intent.getStringExtra("order_type")
        orderNo = intent.getStringExtra("order_no")
        createdAt = intent.getStringExtra("created_at")
        serviceAmount = intent.getDoubleExtra("service_amount", 0.0)
        state = intent.getStringExtra("state")
    }

    fun onPageSelected(position: Int) {
    }

    @Suppress("UNCHECKED_CAST")
    override fun createAdapter(): BaseListAdapter<BaseBean> {
        // Each adapter gets a fresh copy from toList, and any unmatched type falls back to
        // CarOrderListAdapter. The cast to BaseListAdapter<BaseBean> is unchecked.
        return when (orderType) {
            "TaxiOrder", "taxi_order" -> CarOrderListAdapter(this, toList(getDataList()))
            "CarOrder", "car_order" -> ReceptionAdapter(this, toList(getDataList()))
            "HotelOrder", "hotel_order" -> HotelOrderListAdapter(this, toList(getDataList()))
            else -> CarOrderListAdapter(this, toList(getDataList()))
        } as BaseListAdapter<BaseBean>
    }

    private fun loadOrderPage(page: Int) {
        // An anonymous TypeToken subclass keeps the full generic type, ResultResponse<List<X>>, so
        // the callback can build elements of the right class despite erasure.
        when (orderType) {
            "TaxiOrder", "taxi_order" -> {
                requestOrders<CarOrder>(object : TypeToken<ResultResponse<List<CarOrder>>>() {}.type, page)
            }
            "CarOrder", "car_order" -> {
                requestOrders<Reception>(object : TypeToken<ResultResponse<List<Reception>>>() {}.type, page)
            }
            "HotelOrder", "hotel_order" -> {
                requestOrders<HotelOrderListBean.DataBean>(object : TypeToken<ResultResponse<List<HotelOrderListBean.DataBean>>>() {}.type, page)
            }
        }
    }

    private fun <T> requestOrders(type: Type, page: Int) {
        // The URL carries the invoice's order number, the page number and the page size of 20.
        val request = HttpRequests.get(ApiUrls.getInvoiceOrderListUrl(orderNo, page, getPageSize()))
        // The tag combines the class's simple name with a fixed suffix, so requests from this
        // screen share one tag.
        request.tag(javaClass.simpleName + "_get_order_list").execute(object : JsonCallback<ResultResponse<List<T>>>(this, type, "") {
            override fun onSuccess(response: Response<ResultResponse<List<T>>>) {
                val list = response.body().data
                // The counter advances even when the page is empty, so a later load-more asks for
                // the next page number.
                setPage(getPage() + 1)
                // A null or empty list adds no rows, but the adapter is still refreshed and the
                // request finished.
                if (list != null && list.isNotEmpty()) {
                    appendInvoiceAmountRow(getDataList(), list)
                }
                // The adapter gets the full accumulated list, not just the new page.
                getOrderAdapter().setData(getDataList())
                finishRequest(true, "")
            }

            override fun onError(response: Response<ResultResponse<List<T>>>) {
                // Passes whether the HTTP status was 200 as the success flag.
                finishRequest(response.code() == 200, "")
            }
        })
    }

    /**
     * Adds the extra row only ahead of the first order of page 1 when serviceAmount > 0. With 35.5
     * and three orders, four rows are added and the extra one comes first. Its class follows the
     * first order's class, and its no is left at its default.
     */
    private fun <E, T> appendInvoiceAmountRow(list: ArrayList<E>, orders: List<T>) {
        for ((index, order) in orders.withIndex()) {
            if (index == 0 && getPage() == 1 && serviceAmount > 0) {
                when (order) {
                    is CarOrder -> {
                        val invoiceOrder = CarOrder()
                        // CarOrder rows carry the amount in invoice_amount, while the other two
                        // types use service_amount.
                        invoiceOrder.invoice_amount = serviceAmount
                        invoiceOrder.created_at = createdAt
                        invoiceOrder.isAddInvoiceOrder = true
                        list.add(invoiceOrder as E)
                    }
                    is Reception -> {
                        val invoiceOrder = Reception()
                        invoiceOrder.service_amount = serviceAmount
                        invoiceOrder.created_at = createdAt
                        invoiceOrder.isAddInvoiceOrder = true
                        list.add(invoiceOrder as E)
                    }
                    is HotelOrderListBean.DataBean -> {
                        val invoiceOrder = HotelOrderListBean.DataBean()
                        invoiceOrder.service_amount = serviceAmount
                        // The hotel row also copies service_order from the first real order.
                        invoiceOrder.service_order = order.service_order
                        invoiceOrder.created_at = createdAt
                        invoiceOrder.isAddInvoiceOrder = true
                        list.add(invoiceOrder as E)
                    }
                }
            }
            // Every order is appended after any extra row. The cast is unchecked, so a mismatch
            // only shows up when the list is read.
            list.add(order as E)
        }
    }

    /**
     *  <p>
     *      将 ArrayList 强转为 List
     *  </p>
     */
    @Suppress("UNCHECKED_CAST")
    private fun <E, T> toList(result: ArrayList<E>): List<T> {
        // Copies element by element into a new list. Because of erasure the casts do not check
        // types here.
        val list = ArrayList<T>()
        for (e in result) {
            list.add(e as T)
        }
        return list
    }

    override fun onEmptyButtonClick() {
        // Reloads from page 1.
        onRefresh()
    }

    override fun openOrderDetail(order: BaseBean) {
        // Stays null for an order of an unmatched class, so nothing is started.
        var intent: Intent? = null
        when (order) {
            is CarOrder -> {
                // An empty order number marks the extra invoice row and opens the invoice detail.
                // Otherwise the type's own detail screen opens.
                intent = if (StringUtils.isEmpty(order.no)) {
                    Intent(this, InvoiceOrderDetailActivity::class.java)
                } else {
                    Intent(this, CarOrderDetailActivityKT::class.java)
                }
                intent.putExtra("order_no", order.no)
            }
            is Reception -> {
                intent = if (StringUtils.isEmpty(order.no)) {
                    Intent(this, InvoiceOrderDetailActivity::class.java)
                } else {
                    Intent(this, EstimateOrderDetailActivity::class.java)
                }
                intent.putExtra("order_no", order.no)
            }
            is HotelOrderListBean.DataBean -> {
                intent = if (StringUtils.isEmpty(order.no)) {
                    Intent(this, InvoiceOrderDetailActivity::class.java)
                } else {
                    Intent(this, HotelOrderInfoActivity::class.java)
                }
                intent.putExtra("order_no", order.no)
            }
        }
        intent?.let {
            // The component is always set, since each Intent is built with an explicit class.
            val clsName = it.component!!.className
            // Of the targets above, only InvoiceOrderDetailActivity is in this package, so only it
            // receives the state, date and amount.
            if (clsName.contains("com.elrevex.enterprisehouse100.invoice")) {
                it.putExtra("state", state)
                it.putExtra("created_at", createdAt)
                it.putExtra("service_amount", serviceAmount)
            }
            startActivity(it)
        }
    }
}
