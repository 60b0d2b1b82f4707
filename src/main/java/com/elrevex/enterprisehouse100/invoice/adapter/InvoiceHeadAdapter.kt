/*
 * Binds each invoice head to a row with its name, type, default mark and selection check. It
 * routes the row, edit and delete clicks to InvoiceHeadActivity.
 */
package com.elrevex.enterprisehouse100.invoice.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceHeadActivity
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceHead

/**
 * 抬头管理的行: 点行选中返回, 编辑, 删除
 */
class InvoiceHeadAdapter(context: Context, list: List<InvoiceHead>) : BaseListAdapter<InvoiceHead>(context, list) {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_invoice_head

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val head = lists[position]
        holder.getView<TextView>(R.id.invoice_head_item_tv_head).text = head.head
        holder.getView<TextView>(R.id.invoice_head_item_tv_type).text = head.head_type
        // default_head is a nullable Boolean, so only an explicit true shows the mark and null
        // hides it.
        holder.setVisibility(R.id.invoice_head_item_tv_default, if (head.default_head == true) View.VISIBLE else View.GONE)
        holder.getView<ImageView>(R.id.invoice_head_item_iv_select).setImageResource(
                if (head.isSelect) R.mipmap.check_selected else R.mipmap.check_unselected)
    }

    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        // The adapter works only under InvoiceHeadActivity; any other context makes this cast
        // throw ClassCastException.
        val activity = context as InvoiceHeadActivity
        // The head is looked up by position when the click happens, not when the row is bound.
        holder.getView<View>(R.id.invoice_head_item).setOnClickListener { activity.returnSelectedHead(lists[position]) }
        holder.getView<View>(R.id.invoice_head_item_tv_edit).setOnClickListener { activity.openInfo(lists[position]) }
        holder.getView<View>(R.id.invoice_head_item_tv_delete).setOnClickListener { activity.deleteHead(lists[position]) }
    }
}
