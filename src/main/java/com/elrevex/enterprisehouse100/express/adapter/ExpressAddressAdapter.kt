/*
 * Binds saved express addresses to swipeable rows and sends their edit, delete and select taps
 * back to ExpressAddressActivity. Each row shows the contact name, phone and full address, plus a
 * choice mark when the item is checked. Every tap first closes the row's swipe menu and then calls
 * the matching activity method with that row's bean. All three listeners cast mContext to
 * ExpressAddressActivity, so the adapter only works when hosted there.
 */
package com.elrevex.enterprisehouse100.express.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.express.activity.ExpressAddressActivity
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout

class ExpressAddressAdapter(context: Context, lists: ArrayList<ExpressAddressBean.DataBean>) : BaseQuickAdapter<ExpressAddressBean.DataBean, BaseViewHolder>(R.layout.item_express_address, lists) {

    override fun convert(holder: BaseViewHolder, bean: ExpressAddressBean.DataBean) {
        // The bean is read from mData by layout position minus the header count, not from the bean
        // parameter; with one header, layout position 3 maps to mData[2].
        val dataBean = mData[holder.layoutPosition - headerLayoutCount]
        holder.getView<TextView>(R.id.txt_edit_order).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                // Each listener reports the click through VdsAgent before handling it.
                VdsAgent.onClick(this, v)
                // The swipe menu is closed before the activity is called, so the row is folded
                // again when editing starts.
                holder.getView<SwipeMenuLayout>(R.id.address_list_item_swipe_menu).smoothClose()// 编辑
                (mContext as ExpressAddressActivity).editAddress(dataBean)
            }
        })
        holder.getView<TextView>(R.id.txt_delete_order).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                holder.getView<SwipeMenuLayout>(R.id.address_list_item_swipe_menu).smoothClose()// 删除
                (mContext as ExpressAddressActivity).deleteAddress(dataBean)
            }
        })
        // A tap on the row body selects the address.
        holder.getView<View>(R.id.address_list_item).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                holder.getView<SwipeMenuLayout>(R.id.address_list_item_swipe_menu).smoothClose()
                (mContext as ExpressAddressActivity).selectAddress(dataBean)
            }
        })
        holder.getView<TextView>(R.id.express_address_tv_name).setText(dataBean.contacts)
        holder.getView<TextView>(R.id.express_address_tv_phone).setText(dataBean.contact_mobile)
        holder.getView<TextView>(R.id.express_address_tv_address).setText(dataBean.fully_address)
        // The choice icon is visible only while isChecked is true for this bean.
        holder.setVisible(R.id.express_address_iv_choice, dataBean.isChecked)
    }
}
