/*
 * Binds each certificate of the given contact to an item_lv_certificate row, showing its kind
 * label and number. The choice mark shows only when three things hold together: the adapter is in
 * select mode, the contact is marked selected and that certificate is preselected. Otherwise the
 * mark is INVISIBLE rather than GONE, so it still takes its space in the row.
 */
package com.elrevex.enterprisehouse100.unified.personal.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.unified.personal.bean.Certificate
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact

/**
 * The certificates of one contact; in select mode the preselected one of a picked contact is ticked.
 */
class CertificateAdapter(context: Context, private val isSelectMode: Boolean, private val contact: CommonContact)
    : BaseListAdapter<Certificate>(context, contact.certificates) {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_certificate
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val certificate = lists[position]
        holder.getView<TextView>(R.id.certificate_tv_kind).text = certificate.kind_text
        holder.getView<TextView>(R.id.certificate_tv_no).text = certificate.no
        // Example: in select mode with the contact picked, only rows whose preselected is true are
        // ticked; with isSelectMode false no row is ticked.
        holder.setVisibility(R.id.certificate_iv_choice,
                if (isSelectMode && contact.isSelect && certificate.preselected) View.VISIBLE else View.INVISIBLE)
    }
}
