/*
 * Renders express order rows for BaseOrderActivity screens from the list passed in, which in
 * ExpressOrderListActivity is that activity's data list. convert fills in the route, the sender
 * and receiver, the creation time and a state label coloured by the state code. It shows the swipe
 * delete area only for orders that can be deleted. bindClickListeners routes the delete and open
 * taps to the host activity by casting context.
 */
package com.elrevex.enterprisehouse100.express.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderListBean
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout

/**
 * 快递订单列表适配器
 *
 */

class ExpressOrderListAdapter(context: Context, lists: List<ExpressOrderListBean.DataBean>)
    : BaseListAdapter<ExpressOrderListBean.DataBean>(context, lists) {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_express_order_list
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        // service_order supplies both addresses and the two names, which are joined as
        // sender-receiver, e.g. "A-B".
        val bean = lists[position]
        val service_order = bean.service_order
        holder.getView<TextView>(R.id.tv_address_start).text = service_order.sender_address
        holder.getView<TextView>(R.id.tv_address_end).text = service_order.receiver_address
        holder.getView<TextView>(R.id.tv_person_to_person).text = service_order.sender + "-" + service_order.receiver
        holder.getView<TextView>(R.id.tv_shoujian_time).text = bean.created_at
        // Pending and pending_pay get the waiting colour, and delivering and completed get the
        // completed colour. Every other state gets the failed colour, including null, because the
        // literals sit on the left of ==.
        if ("pending" == bean.state || "pending_pay" == bean.state) {
            holder.getView<TextView>(R.id.tv_state).setTextColor(ContextCompat.getColor(context, R.color.order_status_wait))
        } else if ("delivering" == bean.state || "completed" == bean.state) {
            holder.getView<TextView>(R.id.tv_state).setTextColor(ContextCompat.getColor(context, R.color.order_status_completed))
        } else {
            holder.getView<TextView>(R.id.tv_state).setTextColor(ContextCompat.getColor(context, R.color.order_status_failed))
        }
        // The shown text comes from state_name, not from the state code that picked the colour.
        holder.getView<TextView>(R.id.tv_state).text = bean.state_name
        holder.getView<View>(R.id.rl_swipe_delete).visibility = if (bean.isCan_disable) View.VISIBLE else View.GONE//是否可以删除
    }

    /**
     * Both listeners capture the position at bind time and read lists[position] only when tapped,
     * so they use whatever item is at that index at that moment.
     */
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        holder.getView<View>(R.id.txt_delete_order).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                // After the click is recorded, the host's deleteOrder receives only this row's
                // order number, and the swipe menu closes after that call.
                VdsAgent.onClick(this, v)
                /**  删除 */
                (context as BaseOrderActivity<ExpressOrderListBean.DataBean>).deleteOrder(lists[position].no)
                holder.getView<SwipeMenuLayout>(R.id.express_list_item_swipe_menu).smoothClose()
            }
        })
        holder.getView<View>(R.id.express_list_item).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                // openOrderDetail receives the whole bean; in ExpressOrderListActivity it starts
                // ExpressOrderInfoActivity with the order number.
                VdsAgent.onClick(this, v)
                /** 跳转 详情*/
                (context as BaseOrderActivity<ExpressOrderListBean.DataBean>).openOrderDetail(lists[position])
            }
        })
    }
}
