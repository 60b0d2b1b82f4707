/*
 * Binds each approval list item into a row through the adapter library's convert callback, showing
 * its localized type label and its expected amount.
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.bean.ApprovalListBean

class ApprovalListBusinessItemAdapter(@LayoutRes layoutResId: Int, list: MutableList<ApprovalListBean.DataBean.ItemsBean>)
    : BaseQuickAdapter<ApprovalListBean.DataBean.ItemsBean, BaseViewHolder>(layoutResId, list) {

    override fun convert(helper: BaseViewHolder, item: ApprovalListBean.DataBean.ItemsBean) {
        helper.setText(R.id.tv_service_name, item.getItemable_type_i18n())
        // A null amount is shown as empty text instead of passing null to the view.
        helper.setText(R.id.tv_price, item.getExpect_amount() ?: "")
    }
}
