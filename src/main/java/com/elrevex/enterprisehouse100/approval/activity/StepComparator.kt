/*
 * Orders approver entries by ascending step; any element that is not an ApproveUsersBean throws
 * ClassCastException at the cast.
 */
package com.elrevex.enterprisehouse100.approval.activity

import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean

class StepComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ApprovalDetailBean.DataBean.ApproveUsersBean).step, (o2 as ApprovalDetailBean.DataBean.ApproveUsersBean).step)
    }
}
