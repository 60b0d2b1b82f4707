/*
 * Draws each approval in a list with the avatar, title, waiting time, status and a nested list of
 * its business items, and wires up the row and its action buttons. A tap on a draft opens the
 * create screen to edit it, and any other status opens the detail screen. The agree, refuse,
 * submit and remind buttons each pass the approval id to ApprovalStatusUtil. The
 * SmartRefreshLayout passed in is used only by refresh().
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.content.Intent
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.ApprovalStatusUtil
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity
import com.elrevex.enterprisehouse100.approval.activity.ApprovalDetailActivity
import com.elrevex.enterprisehouse100.approval.bean.ApprovalListBean
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.CircleImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ApprovalListAdapter(@LayoutRes layoutResId: Int,
                          list: List<ApprovalListBean.DataBean>,
                          private val refresh: SmartRefreshLayout)
    : BaseQuickAdapter<ApprovalListBean.DataBean, BaseViewHolder>(layoutResId, list) {

    override fun convert(helper: BaseViewHolder, item: ApprovalListBean.DataBean) {
        val avatarImageView: CircleImageView = helper.getView(R.id.img_avatar)
        if (StringUtils.isNotEmpty(item.getUser_avatar_url())) {
            ImageLoader.getInstance().displayImage(item.getUser_avatar_url(), avatarImageView)
        } else {
            avatarImageView.setImageResource(R.mipmap.def_head)
        }

        helper.setText(R.id.tv_username, item.getTitle())

        if (StringUtils.isNotEmpty(item.getReceived_at())) {
            //时间差
            val now: Long = System.currentTimeMillis()
            val receivedTime: Long = DateUtil.parse(item.getReceived_at(), DateUtil.pattern3).time
            // Milliseconds between now and receipt. The hours-and-minutes text comes from
            // DateUtil, not from this arithmetic.
            val diffTime: Long = now - receivedTime
            val waited: String = DateUtil.getHours(diffTime, true).toString() + "小时" + DateUtil.getMinutes(diffTime, false).toString() + "分"
            helper.setText(R.id.tv_wait_time, "已等待" + waited)
        } else {
            // An empty received time blanks the field so a recycled view does not keep an old
            // value.
            helper.setText(R.id.tv_wait_time, "")
        }
        if (StringUtils.isNotEmpty(item.getFinish_at())) {
            // finish_at only goes to the log; the row shows nothing for it.
            Log.e(BaseQuickAdapter.TAG, "finish_at：" + item.getFinish_at())
        }
        helper.setText(R.id.tv_approval_state, item.getStatus_i18n())

        val businessRecycler: RecyclerView = helper.getView(R.id.recycle_business_type)
        // A fresh layout manager and adapter are set on every bind, so a recycled row always lists
        // the current item's entries instead of the previous item's.
        businessRecycler.setLayoutManager(LinearLayoutManager(mContext))
        businessRecycler.setAdapter(ApprovalListBusinessItemAdapter(R.layout.item_approval_business_item, item.getItems()))

        // Each of the four buttons is shown or hidden by its own flag, independently of the
        // status, so any mix of them can appear.
        if (item.isCan_reminder()) {
            helper.setGone(R.id.tbv_reminder_do, true)
        } else {
            helper.setGone(R.id.tbv_reminder_do, false)
        }
        if (item.isCan_approve()) {
            helper.setGone(R.id.tbv_agree, true)
        } else {
            helper.setGone(R.id.tbv_agree, false)
        }
        if (item.isCan_submit_approve()) {
            helper.setGone(R.id.tbv_commit_approval, true)
        } else {
            helper.setGone(R.id.tbv_commit_approval, false)
        }
        if (item.isCan_reject()) {
            helper.setGone(R.id.tbv_refuse, true)
        } else {
            helper.setGone(R.id.tbv_refuse, false)
        }

        //如果状态为draft的话直接跳转去编辑页面，其余的跳转到审批详情页面
        if ("draft" == item.getStatus()) {
            helper.itemView.setOnClickListener { view ->
                val intent = Intent(mContext, ApprovalCreateNewActivity::class.java)
                intent.putExtra("id", item.getId())
                val list: MutableList<ApprovalListBean.DataBean.ItemsBean> = item.getItems()
                // The order type and price come from the first item only. With no items, the type
                // falls back to interim_car and no orderPrice extra is sent.
                if (!list.isEmpty()) {
                    val itemsBean = item.getItems().get(0)
                    intent.putExtra("orderType", itemsBean.getItemable_type())
                    intent.putExtra("orderPrice", itemsBean.getExpect_amount())
                } else {
                    intent.putExtra("orderType", "interim_car")
                }
                mContext.startActivity(intent)
            }
        } else {
            // Non-draft rows, including unknown statuses, open the detail screen with just the id.
            helper.itemView.setOnClickListener { view ->
                val intent = Intent(mContext, ApprovalDetailActivity::class.java)
                intent.putExtra("id", item.getId())
                mContext.startActivity(intent)
            }
        }

        // draft and approved share the same colour. A status outside these five leaves the text
        // colour as it was.
        if ("draft" == item.getStatus()) {
            helper.setTextColor(R.id.tv_approval_state, mContext.getResources().getColor(R.color.approval_ok))
        } else if ("applying" == item.getStatus()) {
            helper.setTextColor(R.id.tv_approval_state, mContext.getResources().getColor(R.color.approval_wait))
        } else if ("withdraw" == item.getStatus()) {
            helper.setTextColor(R.id.tv_approval_state, mContext.getResources().getColor(R.color.text_minor_dark_gray))
        } else if ("rejected" == item.getStatus()) {
            helper.setTextColor(R.id.tv_approval_state, mContext.getResources().getColor(R.color.text_red))
        } else if ("approved" == item.getStatus()) {
            helper.setTextColor(R.id.tv_approval_state, mContext.getResources().getColor(R.color.approval_ok))
        }

        helper.getView<View>(R.id.tbv_agree).setOnClickListener { view -> ApprovalStatusUtil.approve(item.getId(), mContext) }
        // Passes an empty callback, so this row adds no follow-up of its own.
        helper.getView<View>(R.id.tbv_refuse).setOnClickListener { view -> ApprovalStatusUtil.reject(item.getId(), mContext) {} }

        // Submitting for approval calls the same approve method as the agree button.
        helper.getView<View>(R.id.tbv_commit_approval).setOnClickListener { view -> ApprovalStatusUtil.approve(item.getId(), mContext) }

        helper.getView<View>(R.id.tbv_reminder_do).setOnClickListener { view -> ApprovalStatusUtil.remind(item.getId(), mContext) }
    }

    /**
     * Starts the layout's automatic refresh; the list data is not touched here.
     */
    fun refresh() {
        refresh.autoRefresh()
    }
}
