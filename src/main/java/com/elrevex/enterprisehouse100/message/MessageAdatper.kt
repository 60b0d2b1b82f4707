/*
 * Binds each message category to a list row showing its title and unread count, and makes the
 * whole row open MessageCategoryActivity with that Message as the "Message" extra, which can
 * travel in the intent because Message is Serializable.
 */
package com.elrevex.enterprisehouse100.message

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.message.bean.Message

/**
 * The message categories with their unread counts; a category opens MessageCategoryActivity.
 */
class MessageAdatper(layoutResId: Int, data: List<Message>) : BaseQuickAdapter<Message, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Message) {
        helper.getView<TextView>(R.id.message_tv_title).text = item.title
        val count = helper.getView<TextView>(R.id.message_tv_count)
        count.text = item.unread_count.toString()
        // A count of zero or below hides the badge with INVISIBLE, which keeps its layout space.
        // For example, 0 is hidden and 3 shows "3".
        count.visibility = if (item.unread_count > 0) View.VISIBLE else View.INVISIBLE
        helper.itemView.setOnClickListener {
            mContext.startActivity(Intent(mContext, MessageCategoryActivity::class.java).putExtra("Message", item))
        }
    }
}
