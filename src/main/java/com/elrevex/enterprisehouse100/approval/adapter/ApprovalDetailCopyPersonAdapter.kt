/*
 * Binds each copied-to user of an approval to a row with their name and a round avatar. It uses
 * the phone number when the name is empty, and a default head image when no avatar URL is given.
 */
package com.elrevex.enterprisehouse100.approval.adapter

import android.support.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.CircleImageView

class ApprovalDetailCopyPersonAdapter(@LayoutRes layoutResId: Int,
                                      list: List<ApprovalDetailBean.DataBean.CopyUserBean>)
    : BaseQuickAdapter<ApprovalDetailBean.DataBean.CopyUserBean, BaseViewHolder>(layoutResId, list) {

    override fun convert(helper: BaseViewHolder, item: ApprovalDetailBean.DataBean.CopyUserBean) {
        if (StringUtils.isNotEmpty(item.getUser_name())) {
            helper.setText(R.id.tv_name, item.getUser_name())
        } else {
            helper.setText(R.id.tv_name, item.getUser_phone())
        }
        val avatarImageView: CircleImageView = helper.getView(R.id.img_avatar)
        if (StringUtils.isNotEmpty(item.getUser_avatar_url())) {
            ImageLoader.getInstance().displayImage(item.getUser_avatar_url(), avatarImageView)
        } else {
            // Setting the default explicitly keeps a recycled view from showing the previous row's
            // avatar.
            avatarImageView.setImageResource(R.mipmap.def_head)
        }
    }
}
