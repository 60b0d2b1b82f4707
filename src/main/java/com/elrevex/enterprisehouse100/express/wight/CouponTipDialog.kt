package com.elrevex.enterprisehouse100.express.wight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.elrevex.enterprisehouse100.R
import kotlinx.android.synthetic.main.dialog_coupon_tip.*

/**
 * Tells the user that an express promotion applies to the next order.
 */
class CouponTipDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_coupon_tip)
        tv_coupon_close.setOnClickListener { dismiss() }
    }
}
