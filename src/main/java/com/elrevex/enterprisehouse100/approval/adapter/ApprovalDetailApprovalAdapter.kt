/*
 * Draws each step of an approval's process: who acted, what they did, when, any comment, and their
 * avatar. The time column shows a trimmed operate time. For a step not yet acted on, it shows how
 * long ago the step was received. Rows are joined by connector lines, and the top and bottom
 * halves depend on the row's position.
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.support.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.CircleImageView

class ApprovalDetailApprovalAdapter(@LayoutRes layoutResId: Int,
                                    list: List<ApprovalDetailBean.DataBean.ProcessesBean>)
    : BaseQuickAdapter<ApprovalDetailBean.DataBean.ProcessesBean, BaseViewHolder>(layoutResId, list) {

    override fun convert(helper: BaseViewHolder, item: ApprovalDetailBean.DataBean.ProcessesBean) {
        // Falls back to the phone number when the name is empty.
        if (StringUtils.isNotEmpty(item.getUser_name())) {
            helper.setText(R.id.tv_name, item.getUser_name())
        } else {
            helper.setText(R.id.tv_name, item.getUser_phone())
        }
        helper.setText(R.id.tv_status, item.getAction_i18n())
        if (StringUtils.isNotEmpty(item.getOperate_at())) {
            val operateAt: String = item.getOperate_at()
            // Keeps the characters at indexes 5 to 15, so it drops the first five and shows
            // eleven. A value shorter than 16 characters throws StringIndexOutOfBoundsException.
            helper.setText(R.id.tv_time, operateAt.substring(5, 16))
        } else {
            if (StringUtils.isNotEmpty(item.getReceived_at())) {
                val now: Long = System.currentTimeMillis()
                val receivedTime: Long = DateUtil.parse(item.getReceived_at(), DateUtil.pattern3).time
                // Milliseconds since the step was received, for example 5,400,000 for 90 minutes.
                // A received time in the future gives a negative value. How this splits into hours
                // and minutes is left to DateUtil.
                val diffTime: Long = now - receivedTime
                val waited: String = (DateUtil.getHours(diffTime, true).toString() + "小时"
                        + DateUtil.getMinutes(diffTime, false).toString() + "分")
                helper.setText(R.id.tv_time, "已等待" + waited)
            } else {
                // Blanks the field so a recycled view does not keep an old time.
                helper.setText(R.id.tv_time, "")
            }
        }
        if (StringUtils.isNotEmpty(item.getContent())) {
            helper.setText(R.id.tv_comment, item.getContent())
            helper.setGone(R.id.tv_comment, true)
        } else {
            helper.setGone(R.id.tv_comment, false)
        }
        val avatarImageView: CircleImageView = helper.getView(R.id.img_avatar)
        if (StringUtils.isNotEmpty(item.getUser_avatar_url())) {
            ImageLoader.getInstance().displayImage(item.getUser_avatar_url(), avatarImageView)
        } else {
            avatarImageView.setImageResource(R.mipmap.def_head)
        }

        // Only the first row hides its top line and only the last row hides its bottom line. The
        // first check wins, so a one-row list shows just the bottom line.
        if (helper.getLayoutPosition() == 0) {
            helper.setGone(R.id.line_bottom, true)
            helper.setGone(R.id.line_top, false)
        } else if (helper.getLayoutPosition() == mData.size - 1) {
            helper.setGone(R.id.line_bottom, false)
            helper.setGone(R.id.line_top, true)
        } else {
            helper.setGone(R.id.line_bottom, true)
            helper.setGone(R.id.line_top, true)
        }
    }
}
