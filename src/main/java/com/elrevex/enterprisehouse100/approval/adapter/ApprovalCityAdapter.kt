/*
 * Shows a row of city names, each with a delete icon, and treats the last position as an add
 * button that asks the hosting activity to open its city picker. Whatever bean sits last is drawn
 * as that button, not as a city. Deleting removes the bean from the adapter's data and redraws, so
 * the add button moves to the new last position.
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.support.annotation.LayoutRes
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase

class ApprovalCityAdapter(@LayoutRes layoutResId: Int,
                          list: List<UnifiedBase>)
    : BaseQuickAdapter<UnifiedBase, BaseViewHolder>(layoutResId, list) {

    override fun convert(helper: BaseViewHolder, item: UnifiedBase) {
        // 最后一项为添加城市按钮
        if (helper.getLayoutPosition() == mData.size - 1) {
            // The context must be an ApprovalCreateNewActivity, otherwise this cast throws.
            helper.itemView.setOnClickListener { view ->
                (mContext as ApprovalCreateNewActivity).openCarCityPicker()
            }
            helper.setGone(R.id.tv_city_name, false)
            helper.setGone(R.id.img_city_delete, false)
            helper.setGone(R.id.img_city_add, true)
        } else {
            // Clears any add-button listener left on a recycled view.
            helper.itemView.setOnClickListener{}
            helper.setGone(R.id.img_city_add, false)
            helper.setGone(R.id.tv_city_name, true)
            helper.setGone(R.id.img_city_delete, true)
            helper.setText(R.id.tv_city_name, item.city_name)
            helper.getView<View>(R.id.img_city_delete).setOnClickListener { view ->
                mData.remove(item)
                notifyDataSetChanged()
            }
        }
    }
}
