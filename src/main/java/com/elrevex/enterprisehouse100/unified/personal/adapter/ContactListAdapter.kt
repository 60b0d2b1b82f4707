/*
 * Binds each CommonContact in the list to one row showing a group header, the name, the mobile
 * number, a selection mark, an emergency mark and a nested list of certificates. convert fills a
 * row from lists[position], and bindClickListeners attaches the edit, delete and select taps for
 * that same position. Edit goes to the hosting ContactListActivity, while delete and select go to
 * the fragment. Selection only has an effect when isSelectMode is true, and hideCertificates hides
 * the whole certificate block.
 */
package com.elrevex.enterprisehouse100.unified.personal.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.unified.personal.ContactListActivity
import com.elrevex.enterprisehouse100.unified.personal.ContactListFragment
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.MyListView
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout

/**
 * description: 常用联系人列表
 */
class ContactListAdapter(context: Context, val fragment: ContactListFragment, val isSelectMode: Boolean,
                         private val hideCertificates: Boolean, lists: ArrayList<CommonContact>) : BaseListAdapter<CommonContact>(context, lists) {

    /**
     * Every row uses one layout, whatever its position.
     */
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_contact_list
    }

    /**
     * Each visibility is set on both branches of its condition, so what a row shows depends only
     * on the contact currently bound to it.
     */
    override fun convert(holder: BaseViewHolder2, position: Int) {
        val contact = lists[position]
        // 分组标签：与上一项相同时隐藏
        if (position != 0 && contact.tag == lists[position - 1].tag) {
            holder.setVisibility(R.id.contact_list_tv_tag, View.GONE)
            holder.setVisibility(R.id.contact_list_tv_right_top, View.GONE)
        } else {
            holder.setVisibility(R.id.contact_list_tv_tag, View.VISIBLE)
            holder.setVisibility(R.id.contact_list_tv_right_top, View.VISIBLE)
            // Rows are grouped by tag, but the header text comes from tag_text, which falls back
            // to a fixed label when it is empty.
            if(StringUtils.isEmpty(contact.tag_text)) {
                holder.getView<TextView>(R.id.contact_list_tv_tag).text = "其他"
            }else {
                holder.getView<TextView>(R.id.contact_list_tv_tag).text = contact.tag_text
            }
        }

        // 姓名：无姓名时组合姓和名进行显示
        if (StringUtils.isEmpty(contact.name)) {
            holder.getView<TextView>(R.id.contact_list_tv_name).text = contact.surname + " " + contact.given_name
        } else {
            holder.getView<TextView>(R.id.contact_list_tv_name).text = contact.name
        }
        // 电话
        holder.getView<TextView>(R.id.contact_list_tv_cell).text = contact.mobile
        // 选中
        holder.setVisibility(R.id.contact_list_iv_choice, if (contact.isSelect) View.VISIBLE else View.GONE)
        // 紧急情况联系人
        holder.setVisibility(R.id.contact_list_iv_emergency, if (StringUtils.isNotEmpty(contact.category)) View.VISIBLE else View.GONE)

        // 证件
        if (hideCertificates) {
            holder.setVisibility(R.id.contact_list_rl_cer, View.GONE)
        } else {
            holder.setVisibility(R.id.contact_list_rl_cer, View.VISIBLE)
            // A null certificate list and an empty one both lead to the placeholder branch.
            if (contact.certificates != null && contact.certificates.isNotEmpty()) {
                holder.setVisibility(R.id.contact_list_tv_wait, View.GONE)
                holder.setVisibility(R.id.contact_list_lv_cer, View.VISIBLE)
                // A new CertificateAdapter is built on every bind, scoped to this contact and this
                // mode.
                val adapter = CertificateAdapter(context, isSelectMode, contact)
                holder.getView<MyListView>(R.id.contact_list_lv_cer).adapter = adapter
                // Tapping certificate row i passes i as the certificate index. A tap on the person
                // area passes -1 instead, so the fragment can tell the two cases apart.
                holder.getView<MyListView>(R.id.contact_list_lv_cer).setOnItemClickListener { _, _, i, _ ->
                    if (isSelectMode) {
                        fragment.selectContact(contact, i)
                    }
                }
            } else {
                // 待完善
                holder.setVisibility(R.id.contact_list_tv_wait, View.VISIBLE)
                holder.setVisibility(R.id.contact_list_lv_cer, View.GONE)
            }
        }
    }

    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        //编辑
        holder.getView<TextView>(R.id.contact_list_tv_edit).setOnClickListener {
            // The swipe menu is closed before the edit starts, so the row is not left open.
            holder.getView<SwipeMenuLayout>(R.id.contact_list_item).smoothClose()
            // The adapter must be given a ContactListActivity as its context, or this cast throws
            // when the user taps edit.
            val activity = context as ContactListActivity
            activity.editContact(lists[position])
        }

        //删除
        holder.getView<TextView>(R.id.contact_list_tv_delete).setOnClickListener {
            holder.getView<SwipeMenuLayout>(R.id.contact_list_item).smoothClose()
            fragment.deleteContact(lists[position])
        }

        // 选中
        holder.getView<View>(R.id.contact_list_rl_person).setOnClickListener {
            if (isSelectMode) {
                fragment.selectContact(lists[position], -1)
            }
        }
    }
}
