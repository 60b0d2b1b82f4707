/*
 * Binds each JDOrder row in the purchase order list. convert colours the state label, fills
 * contact, date and amount, and then uses one of two layouts. An order with exactly one product
 * gets a detailed single-product layout, and any other count gets a horizontal strip of product
 * images. bindClickListeners sends delete and open-detail taps to the hosting activity. Because of
 * that, the adapter's context must be a BaseOrderActivity<JDOrder>, or the casts throw.
 */
package com.elrevex.enterprisehouse100.jd.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.jd.bean.CartProduct
import com.elrevex.enterprisehouse100.jd.bean.JDOrder
import com.elrevex.enterprisehouse100.util.DisplayOptions
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout

class JDOrderListAdapter(context: Context, lists: List<JDOrder>) : BaseListAdapter<JDOrder>(context, lists) {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_jd_order_list
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val order = lists[position]
        val orderListTvState = holder.getView<TextView>(R.id.order_list_tv_state)
        orderListTvState.text = order.state_name
        // States fall into three colour groups. Pending and in-progress states use the wait
        // colour, refused, canceled and failed use the failed colour, and every other state uses
        // the completed colour.
        if (order.state == "wait_pay" || order.state == "wait_deliver" || order.state == "paid" || order.state == "received") {
            orderListTvState.setTextColor(context.resources.getColor(R.color.order_status_wait))
        } else if (order.state == "refused" || order.state == "canceled" || order.state == "failed") {
            orderListTvState.setTextColor(context.resources.getColor(R.color.order_status_failed))
        } else {
            orderListTvState.setTextColor(context.resources.getColor(R.color.order_status_completed))
        }

        val orderListTvName =  holder.getView<TextView>(R.id.order_list_tv_accept_person)
        orderListTvName.text = order.service_order.contacts

        val orderListTvDate = holder.getView<TextView>(R.id.order_list_tv_date)
        // This keeps the first ten characters of created_at, and the string must be at least that
        // long or substring throws.
        orderListTvDate.text = order.created_at.substring(0, 10)

        val orderListTvPay = holder.getView<TextView>(R.id.order_list_tv_pay)
        orderListTvPay.text = "¥ " + StringUtils.formatPrice(order.amount)


        // Only a count of exactly one picks the single layout. Zero products or two or more go to
        // the image strip.
        if(order.service_order.order_products.size == 1){

            holder.setVisibility(R.id.rl_content_multi, View.GONE)
            holder.setVisibility(R.id.rl_content_single, View.VISIBLE)

            var product = order.service_order.order_products[0]

            // 没有主图时取图片列表的第一张
            val imageUrl = if (product?.product != null && StringUtils.isEmpty(product.product?.image_url)) {
                if (product.product?.image_urls != null && product.product.image_urls.size > 0) {
                    product.product.image_urls[0]
                } else {
                    ""
                }
            } else if (product != null && product.product != null && StringUtils.isNotEmpty(product.product.image_url)) {
                product.product.image_url
            } else {
                ""
            }

            val imageLoader = ImageLoader.getInstance()
            imageLoader.displayImage(imageUrl, holder.getView<ImageView>(R.id.shop_list_iv_pic),
                    DisplayOptions.forResource(R.mipmap.ic_default))
            // The !! throws if the only product entry is null.
            holder.getView<TextView>(R.id.shop_list_tv_name).text = product!!.product.name
            holder.getView<TextView>(R.id.shop_list_tv_price).text = "¥ " + StringUtils.formatPrice(product.product.price)

            // The tag is hidden only when no flag is set. When several flags are set, the later
            // blocks overwrite the text. For example, returned and refused both true shows "拒签".
            if (!product.returned && !product.Stock && !product.refused && !product.returned) {
                holder.setVisibility(R.id.txt_tuihuo, View.GONE)
            }
            //退货退款 ：1.退货
            if (product.returned) {
                holder.setVisibility(R.id.txt_tuihuo, View.VISIBLE)
                holder.getView<TextView>(R.id.txt_tuihuo).text = "退货"
            }
            ///退货退款 ：2.无货
            if (product.Stock) {
                holder.setVisibility(R.id.txt_tuihuo, View.VISIBLE)
                holder.getView<TextView>(R.id.txt_tuihuo).text = "无货"
            }
            //退货退款 ：3.拒签
            if (product.refused) {
                holder.setVisibility(R.id.txt_tuihuo, View.VISIBLE)
                holder.getView<TextView>(R.id.txt_tuihuo).text = "拒签"
            }
            holder.getView<TextView>(R.id.shop_list_tv_num).text = "X " + product.numbers


        }else{

            holder.setVisibility(R.id.rl_content_single, View.GONE)
            holder.setVisibility(R.id.rl_content_multi, View.VISIBLE)

            // Products with an empty image_url are left out, so the strip can show fewer images
            // than the order has products.
            var imageProducts = ArrayList<CartProduct>()
            for (i in 0 until  order.service_order.order_products.size){
                var product = order.service_order.order_products[i]
                if(StringUtils.isNotEmpty(product.product.image_url)){
                    imageProducts.add(product)
                }
            }
            val imageAdapter : JDProductImageAdapter
            var recycler = holder.getView<RecyclerView>(R.id.recycle_product_image)

            // A new layout manager and image adapter are created on every bind, because recycled
            // rows may belong to another order.
            recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            imageAdapter = JDProductImageAdapter(R.layout.jd_detail_image_revycle_item, imageProducts)

            holder.getView<RecyclerView>(R.id.recycle_product_image).adapter  = imageAdapter

            // Tapping any image opens the detail of the whole order, not the single product.
            imageAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

                (context as BaseOrderActivity<JDOrder>).openOrderDetail(order)

            }

        }

        // This is set on every bind so a recycled row does not keep the delete visibility of its
        // previous order.
        holder.setVisibility(R.id.rl_swipe_delete, if (order.can_disable) View.VISIBLE else View.GONE)
    }

    /**
     * The listeners capture the bind-time position and read lists[position] when tapped.
     */
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {

        holder.getView<View>(R.id.rl_swipe_delete).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                (context as BaseOrderActivity<JDOrder>).deleteOrder(lists[position].no)
                // The swipe menu is closed after the host's deleteOrder is given the order number.
                holder.getView<SwipeMenuLayout>(R.id.jd_list_item_swipe_menu).smoothClose()
            }
        })

        holder.getView<View>(R.id.jd_order_list_ll_content).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                (context as BaseOrderActivity<JDOrder>).openOrderDetail(lists[position])
                holder.getView<SwipeMenuLayout>(R.id.jd_list_item_swipe_menu).smoothClose()
            }
        })

    }
}
