/*
 * Binds a list of car-type beans to rows that show a label and a checked or unchecked icon, and a
 * tap on a row flips that bean's checked flag. The selection lives on the beans themselves, so
 * getCheckedItems reads it back by scanning the same data the rows were drawn from.
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.support.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDefaultBean

class ApprovalCarTypeAdapter(@LayoutRes layoutResId: Int,
                             list: List<ApprovalDefaultBean.DataBean.ImterimCarTypesBean>)
    : BaseQuickAdapter<ApprovalDefaultBean.DataBean.ImterimCarTypesBean, BaseViewHolder>(layoutResId, list) {
    /**
     * Returns a new list of the checked beans in adapter order; it is empty when nothing is
     * checked.
     */
    fun getCheckedItems(): ArrayList<ApprovalDefaultBean.DataBean.ImterimCarTypesBean> {
        val listResult = ArrayList<ApprovalDefaultBean.DataBean.ImterimCarTypesBean>()
        for (index in 0 until mData.size) {
            if (mData[index].isChecked()) {
                listResult.add(mData[index])
            }
        }
        return listResult
    }

    override fun convert(helper: BaseViewHolder, item: ApprovalDefaultBean.DataBean.ImterimCarTypesBean) {
        if (item.isChecked()) {
            helper.setImageResource(R.id.img_item_check_status, R.mipmap.approval_car_type_checked)
        } else {
            helper.setImageResource(R.id.img_item_check_status, R.mipmap.approval_car_type_uncheck)
        }
        helper.setText(R.id.tv_name, item.getLabel())
        helper.itemView.setOnClickListener { view ->
            item.setChecked(!item.isChecked())
            // Redraws every row, so this row's icon is set again from the flipped flag.
            notifyDataSetChanged()
        }
    }
}
