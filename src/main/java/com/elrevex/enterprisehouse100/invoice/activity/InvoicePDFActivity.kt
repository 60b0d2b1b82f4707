/*
 * Shows invoice PDFs by reading a list of File objects from the "files" extra and inflating one
 * PDFView per file into a vertical container, in list order. An empty list leaves the container
 * empty.
 */
package com.elrevex.enterprisehouse100.invoice.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.view.TitleBar
import java.io.File

/**
 *  <p>
 *     PDF界面
 *  </p>
 */
class InvoicePDFActivity: BaseActivity() {
    private var pdfFiles = ArrayList<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        setContentView(R.layout.activity_invoice_pdf)

        /// 发票pdf文件
        val bundle = intent.extras
        // The extras must be present, or !! throws. The "files" value is cast unchecked to
        // ArrayList<File>.
        pdfFiles = bundle!!.get("files") as ArrayList<File>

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
        // Tapping the title bar's back control closes the screen.
        titleBar.setTitle("发票详情", View.OnClickListener { finish() })

        // add pdf view
        for (file in pdfFiles) {
            // The item layout's root must be a PDFView, or the cast throws ClassCastException.
            // Inflating with a null parent means no layout params come from the container.
            val pdfView = LayoutInflater.from(this).inflate(R.layout.item_ll_invoice_pdf, null) as com.github.barteksc.pdfviewer.PDFView
            loadPdf(pdfView, file)
            val llContain = findViewById<LinearLayout>(R.id.invoice_pdf_ll_contain)
            llContain.addView(pdfView)
        }
    }

    /**
     *  <p>
     *      关联 PDF 文件
     *  </p>
     */
    private fun loadPdf(pdfView: com.github.barteksc.pdfviewer.PDFView, file: File) {
        // Opens each file at its first page, index 0, and starts loading it.
        pdfView.fromFile(file)
                .defaultPage(0)
                .a(true)
                .b(true)
                .d(true)
                .c(true)
                .f(true)
                .e(true)
                .g(true)
                .load()
    }
}
