/*
 * The dialog turns each offered express type into a radio button labeled with its description and
 * price. It checks the button whose business_type matches the current choice. A tap on any button
 * reports that type and closes the dialog.
 */
package com.elrevex.enterprisehouse100.express.wight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.RadioButton
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.express.bean.DeliverTimesBean
import kotlinx.android.synthetic.main.dialog_kuaijian_leixing.*

/**
 * Lists the express types offered between the two addresses with their prices; picking one
 * hands it to the listener and closes the dialog.
 */
class KuaiJianLeiXingDialog(context: Context, private val types: List<DeliverTimesBean.DataBean>,
                            private val selected: DeliverTimesBean.DataBean?,
                            private val listener: OnSelectListener) : Dialog(context) {

    interface OnSelectListener {
        /**
         * Both parameters are nullable in the signature, but this dialog always passes itself and
         * a non-null type.
         */
        fun onSelect(dialog: KuaiJianLeiXingDialog?, deliverTimes: DeliverTimesBean.DataBean?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_kuaijian_leixing)
        // One button per type, in list order; an empty list shows an empty group.
        for (type in types) {
            val button = RadioButton(context)
            // The label is the description, two spaces, then the price, for example "次日达  ￥12".
            button.text = type.business_type_desc + "  ￥" + type.price
            rg_kuaijian_types.addView(button)
            // Matched on business_type. With a null selected, only a type whose business_type is
            // also null gets checked.
            button.isChecked = type.business_type == selected?.business_type
            // A click listener rather than a check-change one, so tapping the already-checked type
            // still reports it.
            button.setOnClickListener {
                listener.onSelect(this, type)
                dismiss()
            }
        }
    }
}
