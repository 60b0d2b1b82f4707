/*
 * Binds each TrainTip into the platform's two-line item layout, with the title on the first line
 * and the content on the second.
 */
package com.elrevex.enterprisehouse100.train.adapter

import android.content.Context
import android.widget.TextView
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.train.bean.TrainTip

/** The sections of the booking notes: a title over its text. */
class TrainTipAdapter(context: Context, lists: List<TrainTip>) : BaseListAdapter<TrainTip>(context, lists) {

    /**
     * Every position uses the same layout.
     */
    override fun getItemLayoutId(position: Int): Int {
        return android.R.layout.simple_list_item_2
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        holder.getView<TextView>(android.R.id.text1).text = lists[position].title
        holder.getView<TextView>(android.R.id.text2).text = lists[position].content
    }
}
