/*
 * Shows one invoice order's payment state, amount and application time. All three values come from
 * the launching Intent's extras, read in onCreate before initViews binds them to the views, so
 * nothing is fetched from the network.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * 订单详情
 */
class InvoiceOrderDetailActivity : BaseActivity() {

    private var serviceAmount: Double = 0.0//开票金额
    private lateinit var state: String //状态
    private lateinit var createdAt: String //开票申请时间

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_order_detail)
        // The extras must be read before initViews, which uses all three fields. A missing
        // service_amount falls back to 0.0.
        state = intent.getStringExtra("state")
        createdAt = intent.getStringExtra("created_at")
        serviceAmount = intent.getDoubleExtra("service_amount", 0.0)
        initViews()
    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        setImmerseLayout(findViewById(R.id.toolbar_contain))
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))
        val titleBar = TitleBar(this)
        titleBar.setTitle("订单详情") {
            finish()
        }
        // Only the exact value "pending" counts as unpaid. Any other state, including an unknown
        // one, shows the paid icon and text.
        if ("pending" == state) {
            findViewById<ImageView>(R.id.invoice_order_detail_iv_state_icon)
                .setImageResource(R.mipmap.train_order_detail_icon_wait)
            findViewById<TextView>(R.id.invoice_order_detail_tv_state).text = "未支付"
        } else {
                  findViewById<ImageView>(R.id.invoice_order_detail_iv_state_icon)
                     .setImageResource(R.mipmap.train_order_detail_icon_complete)
                   findViewById<TextView>(R.id.invoice_order_detail_tv_state).text = "已支付"
               }
        findViewById<TextView>(R.id.invoice_order_detail_tv_amount).text = "¥ ${StringUtils.formatAmount(serviceAmount)}"
        // The application time is shown exactly as it was passed in, without formatting.
        findViewById<TextView>(R.id.invoice_order_detail_tv_content).text =  createdAt
    }
}
