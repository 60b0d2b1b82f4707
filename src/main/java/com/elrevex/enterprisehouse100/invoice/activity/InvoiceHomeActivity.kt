/*
 * Shows the company's invoicing details fetched from the server, lets the user copy any field to
 * the clipboard by tapping its row, and routes to invoice history or to an order list chosen by
 * booking type. onCreate inflates the layout and calls initViews, which wires the row listeners
 * and creates the clipboard manager and the type dialog; it then starts loadInvoice. When the
 * response arrives, the text views are filled through bindInvoice, or, if no data came back, a
 * prompt is shown whose button closes the screen. Tapping the apply row opens the type dialog, and
 * the chosen type comes back through onTypeSelected, where openOrderList matches it by its label.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.approval.ApprovalTypeChoiceDialog
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.invoice.activity.order.CarInvoiceOrderActivity
import com.elrevex.enterprisehouse100.invoice.bean.Invoice
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderListActivity
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * 发票信息
 */
class InvoiceHomeActivity : BaseActivity(),
        ApprovalTypeChoiceDialog.ApprovalTypeListener {

    /**
     * Set in initViews, before any row click can reach copyToClipboard.
     */
    private lateinit var clipboardManager: ClipboardManager

    private var clipData: ClipData? = null; //剪切板数据

    /**
     * Built with three labels. openOrderList matches on these same strings, so a label changed
     * here must be changed there too.
     */
    private lateinit var applyDialog: ApprovalTypeChoiceDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_home)
        // initViews must run before loadInvoice, because clicks and callbacks rely on the objects
        // it creates. The request is asynchronous, so the rows stay unfilled until onSuccess binds
        // the response.
        initViews()
        loadInvoice()
    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        setImmerseLayout(findViewById(R.id.toolbar_contain))
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))
        val titleBar = TitleBar(this)
        titleBar.setTitle("开票信息", this)
        // Every row registers this activity as its listener, and onClick tells the rows apart by
        // view id.
        findViewById<View>(R.id.apply_ticket_layout).setOnClickListener(this)
        findViewById<View>(R.id.ticket_history_layout).setOnClickListener(this)
        findViewById<View>(R.id.name_layout).setOnClickListener(this)
        findViewById<View>(R.id.tax_layout).setOnClickListener(this)
        findViewById<View>(R.id.address_layout).setOnClickListener(this)
        findViewById<View>(R.id.phone_layout).setOnClickListener(this)
        findViewById<View>(R.id.account_layout).setOnClickListener(this)
        findViewById<View>(R.id.bank_layout).setOnClickListener(this)
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The activity is also passed as the ApprovalTypeListener, so a chosen type arrives in
        // onTypeSelected.
        applyDialog = ApprovalTypeChoiceDialog(this, this, arrayOf("用车", "酒店", "接送机"))
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View) {
        // The copy rows read the text that is currently displayed, not the Invoice object. Before
        // loadInvoice succeeds, they copy whatever the view holds at that moment.
        when (v.id) {
            R.id.toolbar_iv_left //左上角返回键
            -> finish()
            R.id.apply_ticket_layout //申请开票
            -> applyDialog.show()
            R.id.ticket_history_layout //开票历史
            -> startActivity(Intent(this, InvoiceHistoryActivity::class.java))
            R.id.name_layout //公司名称
            -> {
                val name = findViewById<TextView>(R.id.company_name).text.toString()
                copyToClipboard(name)
            }
            R.id.tax_layout //税号
            -> {
                val taxNumber = findViewById<TextView>(R.id.tax_number).text.toString()
                copyToClipboard(taxNumber)
            }
            R.id.address_layout //注册地址
            -> {
                val companyAddress = findViewById<TextView>(R.id.company_address).text.toString()
                copyToClipboard(companyAddress)
            }
            R.id.phone_layout //电话
            -> {
                val companyCell = findViewById<TextView>(R.id.company_cell).text.toString()
                copyToClipboard(companyCell)
            }
            R.id.account_layout //开户银行
            -> {
                val createBank = findViewById<TextView>(R.id.create_bank).text.toString()
                copyToClipboard(createBank)
            }
            R.id.bank_layout //银行账号
            -> {
                val bankNumber = findViewById<TextView>(R.id.bank_number).text.toString()
                copyToClipboard(bankNumber)
            }
        }
    }

    /**
     * 复制到剪贴板
     */
    private fun copyToClipboard(text: String) {
        // Each copy replaces the clipboard's primary clip. The label stays fixed and only the text
        // changes.
        clipData = ClipData.newPlainText("Label", text)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtil.show(this, "已复制到剪贴板！")
    }

    /**
     * 更新发票内容
     */
    private fun loadInvoice() {
        HttpRequests.get(ApiUrls.invoiceDetailUrl)
                .tag(javaClass.simpleName + "_invoice_detail")
                .execute(object : JsonCallback<ResultResponse<Invoice>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<Invoice>>) {
                        val data = response.body().data
                        // A successful response with null data means no invoice profile exists.
                        // The modal asks the user to have an administrator add one, and its button
                        // both dismisses the dialog and finishes this screen, since there is
                        // nothing to show.
                        if (data != null) {
                            bindInvoice(data)
                        } else {
                            DialogHelper.showTitledMessage(
                                    this@InvoiceHomeActivity,
                                    "温馨提示",
                                    "暂无开票信息，请联系贵司管理员到 企业管理端 >发票管理 >发票信息管理 中添加",
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        dialog.dismiss()
                                        finish()
                                    })
                        }
                    }

                    // Only the exception's message is shown. The screen stays open and its rows
                    // stay unfilled.
                    override fun onError(response: Response<ResultResponse<Invoice>>) {
                        DialogHelper.showMessage(this@InvoiceHomeActivity, response.exception.message)
                    }
                })
    }

    /**
     * 绑定invoice
     */
    private fun bindInvoice(invoice: Invoice) {
        // Each field is written into the same view that the matching row copies from in onClick.
        // For example, tax_no goes into tax_number, which the tax_layout row copies.
        val companyName = findViewById<TextView>(R.id.company_name)
        companyName.text = invoice.organization_name
        val taxNumber = findViewById<TextView>(R.id.tax_number)
        taxNumber.text = invoice.tax_no
        val companyAddress = findViewById<TextView>(R.id.company_address)
        companyAddress.text = invoice.unit_address
        val companyCell = findViewById<TextView>(R.id.company_cell)
        companyCell.text = invoice.cell
        val createBank = findViewById<TextView>(R.id.create_bank)
        createBank.text = invoice.bank
        val bankNumber = findViewById<TextView>(R.id.bank_number)
        bankNumber.text = invoice.bank_account
    }

    /**
     * 申请类型被选中
     */
    override fun onTypeSelected(index: Int, type: String) {
        // The dialog is dismissed before the order list starts, so it is already closed when the
        // user returns here.
        applyDialog.dismiss()
        openOrderList(type)
    }

    /**
     * 根据申请类型打开不同的订单列表
     */
    private fun openOrderList(bookingType: String) {
        // The match is on the label text, not the index. A type outside the three labels starts
        // nothing.
        when (bookingType) {
            "用车" //打开用车订单列表
            -> startActivity(Intent(this, CarInvoiceOrderActivity::class.java))
            "酒店" //打开酒店订单列表页面
            -> startActivity(Intent(this, HotelOrderListActivity::class.java))
            "接送机" //打开接送机订单列表
            -> startActivity(Intent(this, EstimateOrderListActivity::class.java))
        }
    }
}
