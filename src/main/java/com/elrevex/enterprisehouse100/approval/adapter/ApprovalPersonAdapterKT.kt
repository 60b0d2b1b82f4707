/*
 * Renders approval people in a list whose final position acts as an add control. Subclasses choose
 * which picker on ApprovalCreateNewActivity that control opens by overriding openPicker.
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity
import com.elrevex.enterprisehouse100.approval.bean.ApprovalPerson

/** The last entry is the add button; tapping it opens the picker. */
open class ApprovalPersonAdapterKT(@LayoutRes layoutResId: Int, list: ArrayList<ApprovalPerson>)
    : BaseQuickAdapter<ApprovalPerson, BaseViewHolder>(layoutResId, list) {

    open fun openPicker(activity: ApprovalCreateNewActivity) = activity.openApproverPicker()

    override fun convert(helper: BaseViewHolder, item: ApprovalPerson) {
        // Position, not content, decides the add row, so the last ApprovalPerson in the data shows
        // "+" with its avatar hidden.
        val last = helper.getLayoutPosition() == mData.size - 1
        helper.setText(R.id.tv_name, if (last) "+" else item.name ?: item.cell)
        helper.setGone(R.id.img_avatar, !last)
        // The cast to ApprovalCreateNewActivity runs only when the last row is tapped; every other
        // row's listener does nothing.
        helper.itemView.setOnClickListener { if (last) openPicker(mContext as ApprovalCreateNewActivity) }
    }
}
