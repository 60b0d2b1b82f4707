/*
 * Lists the user's invoice heads page by page in a swipe-to-refresh list, marks the head whose id
 * came in as "head_id", and lets the user add, edit, delete or pick a head. Both refresh and
 * load-more go through loadHeads, which appends to invoiceHeads and then calls updateLoadState to
 * allow loading again, redraw the adapter and set the empty view. The canLoad flag keeps at most
 * one list request running. Adding or editing opens InvoiceHeadInfoActivity with request code 100,
 * and an OK result from it reloads the list.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.invoice.adapter.InvoiceHeadAdapter
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceHead
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.EmptyLayout
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_invoice_head.*

class InvoiceHeadActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
    private lateinit var adapter: InvoiceHeadAdapter


    // Id of the head that is shown as selected, 0 if none
    private var headId = 0

    // Backing list for the adapter; loadHeads only appends to it, and onRefresh calls
    // adapter.clear() before page 1 is loaded again.
    private val invoiceHeads = arrayListOf<InvoiceHead>()

    private lateinit var emptyLayout: EmptyLayout

    // Number of pages loaded so far; it goes up by one on every successful response, even an empty
    // one, and the next load-more asks for page + 1.
    var page = 0

    // False while a list request is pending; updateLoadState sets it back to true after both
    // success and error.
    private var canLoad = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_head)
        headId = intent.getIntExtra("head_id", 0)
        initViews()
        invoice_head_srl_refresh.reset()
        onRefresh()
    }

    private fun initViews() {
        setImmerseLayout(toolbar_contain)
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))
        TitleBar(this).setTitle("抬头管理", this)
        invoice_head_tbv_submit.setOnClickListener(this)
        emptyLayout = EmptyLayout(this)
        emptyLayout.setEmptyInfo("暂无发票抬头", "立即添加", this)
        invoice_head_srl_refresh.setColorSchemeResources(R.color.text_main_blue,
                R.color.text_main_blue, R.color.text_main_blue)
        invoice_head_srl_refresh.setOnRefreshListener(this)
        invoice_head_srl_refresh.setOnLoadListener(this)
        adapter = InvoiceHeadAdapter(this, invoiceHeads)
        invoice_head_lv.adapter = adapter
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.invoice_head_tbv_submit -> openInfo(null)
            // The empty view's button is shared: updateLoadState labels it for adding when the
            // list is empty and for retrying after a failure, so its label decides the action.
            R.id.layout_empty_tv_sure -> {
                val button = emptyLayout.layout_empty_tv_sure
                if ("立即添加" == button.text.toString()) {
                    openInfo(null)
                } else {
                    onRefresh()
                }
            }
            R.id.toolbar_iv_left -> finish()
        }
    }

    fun openInfo(invoiceHead: InvoiceHead?) {
        val intent = Intent(this, InvoiceHeadInfoActivity :: class.java)
        intent.putExtra("InvoiceHead", invoiceHead)
        // Request code 100 is matched in onActivityResult to reload after a save; a null head
        // opens an empty add form.
        startActivityForResult(intent, 100)
    }


    fun deleteHead(invoiceHead: InvoiceHead) {
        // On success the whole list is reloaded from page 1 instead of the item being removed
        // locally.
        HttpRequests.delete(ApiUrls.deleteInvoiceHeadUrl(invoiceHead.id))
                .tag("${javaClass.simpleName}_delete_head")
                .execute(object : JsonCallback<ResultResponse<*>>(this@InvoiceHeadActivity, "") {
                    override fun onSuccess(response: Response<ResultResponse<*>>) {
                        ToastUtil.show(this@InvoiceHeadActivity, "删除成功")
                        onRefresh()
                    }

                    override fun onError(response: Response<ResultResponse<*>>) {
                        ToastUtil.show(this@InvoiceHeadActivity, response.exception.message)
                    }
                })
    }

    fun returnSelectedHead(invoiceHead: InvoiceHead) {
        setResult(Activity.RESULT_OK, Intent().putExtra("InvoiceHead", invoiceHead))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onRefresh()
        }
    }

    override fun onRefresh() {
        // Ignored while another list request is pending, so pulling during a load-more does not
        // start a second request.
        if (canLoad) {
            canLoad = false
            invoice_head_srl_refresh.isRefreshing = true
            adapter.clear()
            // Reset to 0 here; it becomes 1 when the first response arrives.
            page = 0
            loadHeads(1)
        }
    }

    override fun onLoadMore() {
        if (canLoad) {
            canLoad = false
            loadHeads(page + 1)
        }
    }


    private fun loadHeads(page: Int) {
        HttpRequests.get(ApiUrls.invoiceHeadListUrl(page, 20))
                .tag("${javaClass.simpleName}_get_invoice_heads")
                .execute(object : JsonCallback<ResultResponse<List<InvoiceHead>>>(this@InvoiceHeadActivity){
                    override fun onSuccess(response: Response<ResultResponse<List<InvoiceHead>>>) {
                        val heads = response.body().data
                        this@InvoiceHeadActivity.page++
                        if (heads?.isNotEmpty() == true) {
                            // Only heads loaded after onCreate can carry the selected mark; a null
                            // or empty data list adds nothing but still counts as a success.
                            if (headId > 0) {
                                for (head in heads) {
                                    if (head.id == headId) {
                                        head.isSelect = true
                                    }
                                }
                            }
                            invoiceHeads.addAll(heads)
                        }
                        updateLoadState(true)
                    }

                    override fun onError(response: Response<ResultResponse<List<InvoiceHead>>>) {
                        // An error that still has HTTP code 200 is handled like a success with no
                        // new data; any other code shows the retry message.
                        updateLoadState(response.code() == 200)
                    }
                })
    }

    fun updateLoadState(success: Boolean) {
        canLoad = true
        adapter.notifyDataSetChanged()
        if (success) {
            if (invoiceHeads.isEmpty()) {
                emptyLayout.showMessage(View.VISIBLE, "暂无发票抬头", "立即添加")
            } else {
                emptyLayout.setEmptyVisibility(View.GONE)
            }
            // The third argument is true only while every loaded page came back full: after page
            // 1, 20 heads give 20 >= 20 and true, while 15 heads give false.
            invoice_head_srl_refresh.setLoadState(false, false,
                    invoiceHeads.size >= page * 20,
                    invoiceHeads.size > 0)
        } else {
            emptyLayout.showMessage(View.VISIBLE, "网络连接失败", "重新获取")
            invoice_head_srl_refresh.setLoadState(false, false, false, false)
        }
    }
}
