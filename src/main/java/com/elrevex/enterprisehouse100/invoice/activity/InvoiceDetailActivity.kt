/*
 * Shows one invoice. onCreate fetches it by the order_no extra, fills the head, state, amount and
 * time views, and keeps the bean in invoice. The two clickable rows read that field, so they do
 * nothing until the fetch succeeds. One row opens the invoice's order list; the other downloads
 * every file into the cache folder on a worker thread, then opens the viewer with them. After
 * loading, the PDF row is hidden when files is null or empty.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceList
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import java.io.File
import java.net.URL

/**
 * 发票详情: the invoice of order_no, its orders, and its PDF files once issued.
 */
class InvoiceDetailActivity : BaseActivity() {

    private var invoice: InvoiceList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_detail)
        TitleBar(this).setTitle("发票详情", this)
        findViewById<View>(R.id.invoice_detail_tv_orders).setOnClickListener(this)
        findViewById<View>(R.id.invoice_detail_tv_pdf).setOnClickListener(this)
        HttpRequests.get(ApiUrls.invoiceInfoUrl(intent.getStringExtra("order_no")))
                .tag(javaClass.simpleName + "_invoice_info")
                .execute(object : JsonCallback<ResultResponse<InvoiceList>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<InvoiceList>>) {
                        // When data is null, the views keep their layout values and both rows stay
                        // inactive.
                        invoice = response.body().data
                        invoice?.let {
                            findViewById<TextView>(R.id.invoice_detail_tv_head).text = it.head_name
                            findViewById<TextView>(R.id.invoice_detail_tv_state).text = it.state_name
                            findViewById<TextView>(R.id.invoice_detail_tv_amount).text = "¥ " + StringUtils.formatAmount(it.amount)
                            findViewById<TextView>(R.id.invoice_detail_tv_time).text = it.created_at
                            findViewById<View>(R.id.invoice_detail_tv_pdf).visibility = if (it.files.isNullOrEmpty()) View.GONE else View.VISIBLE
                        }
                    }

                    override fun onError(response: Response<ResultResponse<InvoiceList>>) {
                        // On a failed envelope this is the server's msg; on a failed call it is
                        // the IO or HTTP error text.
                        ToastUtil.show(this@InvoiceDetailActivity, response.exception.message)
                    }
                })
    }

    override fun onClick(v: View) {
        // Kotlin cannot smart-cast a mutable property, so it is copied to a local before the null
        // checks.
        val it = invoice
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            // Hands the order type, number, creation time, service amount and state on to
            // InvoiceOrderListActivity.
            R.id.invoice_detail_tv_orders -> if (it != null) startActivity(Intent(this, InvoiceOrderListActivity::class.java)
                    .putExtra("order_type", it.order_type).putExtra("order_no", it.no).putExtra("created_at", it.created_at)
                    .putExtra("service_amount", it.service_amount).putExtra("state", it.state))
            R.id.invoice_detail_tv_pdf -> if (it?.files != null) downloadFiles(it.files)
        }
    }

    /** The PDFs are fetched into the cache folder, then shown by InvoicePDFActivity. */
    private fun downloadFiles(urls: List<String>) {
        // Network I/O may not run on the main thread, so the downloads use a plain thread and
        // return through runOnUiThread.
        Thread {
            try {
                val files = ArrayList<File>()
                // Each file is named by invoice number and index: no "A1" with two URLs gives
                // invoice_A1_0.pdf and invoice_A1_1.pdf, and a second tap overwrites them.
                urls.forEachIndexed { i, url ->
                    val file = File(cacheDir, "invoice_${invoice?.no}_$i.pdf")
                    // Each url is appended to BASE_URL, and use closes both streams even when
                    // copying throws.
                    URL(ApiUrls.BASE_URL + url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    files.add(file)
                }
                // The viewer opens only after every file is saved; the ArrayList travels as a
                // Serializable extra.
                runOnUiThread { startActivity(Intent(this, InvoicePDFActivity::class.java).putExtra("files", files)) }
            } catch (e: Exception) {
                // A failure on any file skips the viewer, and files already saved stay in the
                // cache.
                runOnUiThread { ToastUtil.show(this, "发票下载失败") }
            }
        }.start()
    }
}
