/*
 * Confirmation screen shown after an invoice is issued, with a view button and a home button. The
 * view button opens InvoiceDetailActivity with the same order number. Any click that reaches
 * onClick closes this screen.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 *  <p>
 *     开具发票成功界面
 *  </p>
 */
class InvoiceSuccessActivity: BaseActivity(), View.OnClickListener {
    /**
     * Only used to forward to the invoice detail screen.
     */
    private lateinit var orderNo: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_success)

        orderNo = intent.getStringExtra("order_no")

        initViews()
    }

    /**
     *  <p>
     *      初始化
     *  </p>
     */
    private fun initViews() {
        // 顶部标题栏
        val toolbarContain = findViewById<LinearLayout>(R.id.toolbar_contain)
        setImmerseLayout(toolbarContain)
        // 修改状态栏颜色
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))
        val titleBar = TitleBar(this)
        // The activity is passed as the title bar's listener, so any click the bar delivers also
        // runs onClick.
        titleBar.setTitle("开具发票", this)
        findViewById<TextBorderView>(R.id.invoice_success_tbv_look).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.invoice_success_tbv_home).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the view button has a branch. The home button and any other view just reach
        // finish().
        when(v.id) {
            R.id.invoice_success_tbv_look -> {  // 查看
                // 跳转到发票详情界面
                startActivity(Intent(this, InvoiceDetailActivity::class.java).putExtra("order_no", orderNo))
            }
        }
        // Runs after every click, so opening the detail removes this screen from the back stack.
        finish()
    }
}
