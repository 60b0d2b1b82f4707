/*
 * Binds each AllDetailItem to a row showing its notification's title, content, time and an unread
 * dot. Tapping an unread row sets is_read on the notification object itself and reports its
 * notification_id to the hosting MessageActivity or MessageCategoryActivity. The list is then
 * redrawn so the dot disappears.
 */
package com.elrevex.enterprisehouse100.message

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.message.bean.AllDetailItem

/**
 * Notifications; tapping an unread one marks it read through the hosting screen.
 */
class MessageContentAdapter(data: List<AllDetailItem>) : BaseQuickAdapter<AllDetailItem, BaseViewHolder>(R.layout.item_message_content, data) {

    override fun convert(helper: BaseViewHolder, item: AllDetailItem) {
        val detail = item.detail
        helper.getView<TextView>(R.id.message_content_tv_title).text = detail.title
        helper.getView<TextView>(R.id.message_content_tv_content).text = detail.content
        helper.getView<TextView>(R.id.message_content_tv_time).text = detail.created_at
        // Once a notification is read, its dot is INVISIBLE rather than GONE, so it keeps its
        // layout space.
        helper.getView<View>(R.id.message_content_iv_unread).visibility = if (detail.is_read) View.INVISIBLE else View.VISIBLE
        helper.itemView.setOnClickListener {
            // Only unread rows react to a tap. is_read is set before the host is told, so a second
            // tap on the same row does nothing.
            if (!detail.is_read) {
                detail.is_read = true
                val host = mContext
                // The host is found by its type. Under any other context the row still turns read
                // on screen, but no markRead call is made.
                if (host is MessageActivity) host.markRead(detail.notification_id)
                if (host is MessageCategoryActivity) host.markRead(detail.notification_id)
                notifyDataSetChanged()
            }
        }
    }
}
