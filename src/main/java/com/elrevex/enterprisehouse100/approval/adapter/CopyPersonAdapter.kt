/*
 * Keeps the person list with its trailing add row, but the add row opens the copy picker instead
 * of the approver picker.
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.support.annotation.LayoutRes
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity
import com.elrevex.enterprisehouse100.approval.bean.ApprovalPerson

class CopyPersonAdapter(@LayoutRes layoutResId: Int, list: ArrayList<ApprovalPerson>) : ApprovalPersonAdapterKT(layoutResId, list) {
    override fun openPicker(activity: ApprovalCreateNewActivity) = activity.openCopyPicker()
}
