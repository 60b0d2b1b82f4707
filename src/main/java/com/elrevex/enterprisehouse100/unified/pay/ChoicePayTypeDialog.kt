package com.elrevex.enterprisehouse100.unified.pay

import android.app.Activity
import android.app.AlertDialog

import com.elrevex.enterprisehouse100.util.StringUtils

/**
 * Lets the user pick how to pay [amount]; [enabled] says which of card, Alipay and WeChat are
 * offered. The picked label goes to [callback].
 */
class ChoicePayTypeDialog(private val activity: Activity, private val callback: PayCallback,
                          private var amount: Double, private val enabled: BooleanArray) {

    private val payTypes = arrayOf("银行卡支付", "支付宝支付", "微信支付")

    fun setAmount(amount: Double) {
        this.amount = amount
    }

    fun show() {
        val offered = payTypes.filterIndexed { i, _ -> enabled[i] }.toTypedArray()
        AlertDialog.Builder(activity)
                .setTitle("支付 ¥" + StringUtils.formatAmount(amount))
                .setItems(offered) { _, which -> callback.onPayTypeSelected(offered[which], null) }
                .show()
    }
}
