/*
 * The dialog prefills the given declared value. The commit button parses the field and passes the
 * listener either the value text with its fee, or "0" with a null fee. The declaredPrice parameter
 * is accepted but not read. The dialog stays open after commit.
 */
package com.elrevex.enterprisehouse100.express.wight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.util.StringUtils
import kotlinx.android.synthetic.main.dialog_baojia.*

/**
 * Asks for the declared value and works out the insurance fee: 0.5% of the value, at least 1
 * yuan; a value of 0 means no insurance and no fee.
 */
class BaoJiaDialog(context: Context, private val declaredValue: String,
                   declaredPrice: String) : Dialog(context) {

    interface OnCommitClickListener {
        /**
         * A null declaredPrice means no insurance was chosen.
         */
        fun onCommit(dialog: BaoJiaDialog, declaredValue: String, declaredPrice: String?)
    }

    // Optional; commit does nothing visible without one.
    private var listener: OnCommitClickListener? = null

    fun setOnCommitClickListener(listener: OnCommitClickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_baojia)
        et_declared_value.setText(declaredValue)
        tv_baojia_commit.setOnClickListener {
            val text = et_declared_value.text.toString().trim()
            // An empty or non-numeric entry counts as 0.0 and takes the no-insurance path.
            val value = text.toDoubleOrNull() ?: 0.0
            if (value > 0) {
                // The trimmed text goes back unchanged. For example, 1000 gives a fee of 5.0,
                // while 100 gives 0.5, which is raised to 1.0 before formatDecimal with 2.
                listener?.onCommit(this, text,
                        StringUtils.formatDecimal(Math.max(1.0, value * 0.005), 2))
            } else {
                // Zero and negative values both report "0".
                listener?.onCommit(this, "0", null)
            }
        }
    }
}
