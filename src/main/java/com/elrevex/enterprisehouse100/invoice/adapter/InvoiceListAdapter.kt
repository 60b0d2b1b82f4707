/*
 * Binds each requested invoice to a history row showing its head, state, time and formatted
 * amount. Tapping the row opens its detail through the hosting BaseOrderActivity.
 */
package com.elrevex.enterprisehouse100.invoice.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceList
import com.elrevex.enterprisehouse100.util.StringUtils

/**
 * 开票历史的行
 */
class InvoiceListAdapter(context: Context, list: List<InvoiceList>) : BaseListAdapter<InvoiceList>(context, list) {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_invoice_list

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val invoice = lists[position]
        holder.getView<TextView>(R.id.invoice_list_tv_head).text = invoice.head_name
        holder.getView<TextView>(R.id.invoice_list_tv_state).text = invoice.state_name
        holder.getView<TextView>(R.id.invoice_list_tv_time).text = invoice.created_at
        holder.getView<TextView>(R.id.invoice_list_tv_amount).text = "¥ " + StringUtils.formatAmount(invoice.amount)
    }

    /**
     * The type argument is erased at runtime, so the cast checks only BaseOrderActivity and the
     * warning is suppressed; a context of another class throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        holder.getView<View>(R.id.invoice_list_item).setOnClickListener { (context as BaseOrderActivity<InvoiceList>).openOrderDetail(lists[position]) }
    }
}
