/*
 * Shows a dialog whose only content is a plain list of type labels, and reports a tapped row to
 * the listener. The click handler does not dismiss the dialog.
 */
package com.elrevex.enterprisehouse100.approval

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView

/** Offers the types given (by default all nine approval types) and reports the one picked. */
class ApprovalTypeChoiceDialog(context: Context?, listener: ApprovalTypeListener,
                               val types: Array<String> = arrayOf("用车", "接送机", "火车票", "国内机票", "国际机票", "汽车票", "酒店", "采购", "快递")) : Dialog(context!!) {

    init {
        val list = ListView(context)
        list.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, types)
        // Rows follow the array in order, so position indexes types directly. For example, with
        // the default array, position 2 gives "火车票".
        list.setOnItemClickListener { _, _, position, _ -> listener.onTypeSelected(position, types[position]) }
        setContentView(list)
    }

    interface ApprovalTypeListener {
        fun onTypeSelected(index: Int, type: String)
    }
}
