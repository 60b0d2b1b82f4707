/*
 * The dialog prefills a cargo name and a parcel count. Commit reports the trimmed name and the
 * parsed count, and it stays open until the listener closes it.
 */
package com.elrevex.enterprisehouse100.express.wight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.elrevex.enterprisehouse100.R
import kotlinx.android.synthetic.main.dialog_wupin.*

/**
 * Asks for the cargo name and the number of parcels; the listener closes the dialog.
 */
class WuPinDialog2(context: Context, private val cargoName: String, private val count: Int,
                   private val listener: OnCheckedListener) : Dialog(context) {

    interface OnCheckedListener {
        /**
         * cargoCount is 0 whenever the field is empty or not a whole number.
         */
        fun onChecked(dialog: WuPinDialog2, cargoName: String, cargoCount: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wupin)
        et_cargo_name.setText(cargoName)
        // The count is written as plain decimal digits.
        et_cargo_count.setText(count.toString())
        tv_wupin_commit.setOnClickListener {
            // The count is not trimmed or range-checked, so " 3" gives 0 and "-1" passes as -1.
            listener.onChecked(this, et_cargo_name.text.toString().trim(),
                    et_cargo_count.text.toString().toIntOrNull() ?: 0)
        }
    }
}
