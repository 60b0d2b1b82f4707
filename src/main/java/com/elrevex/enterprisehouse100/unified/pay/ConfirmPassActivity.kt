package com.elrevex.enterprisehouse100.unified.pay

import android.app.Activity
import android.os.Bundle

import com.elrevex.enterprisehouse100.activity.BaseActivity

/**
 * Billing stand-in for the pay-password screen: payment is not rebuilt, so every order stays
 * unpaid and the answer is always RESULT_CANCELED.
 */
class ConfirmPassActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
