/*
 * Loads the common contacts and lets the user pick some, using max_count, contact_type and earlier
 * picks from the host activity's intent. picked carries the selection across reloads. On the first
 * load it is the handed-in list; on later loads it is a snapshot of the current selection taken
 * before the data is replaced. selectContact either answers at once or toggles within the limit.
 * answer moves each contact's default certificate to the front and finishes the host with
 * RESULT_OK.
 */
package com.elrevex.enterprisehouse100.unified.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.unified.personal.adapter.ContactListAdapter
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact
import com.elrevex.enterprisehouse100.util.ToastUtil

/**
 * The contact list: one pick answers at once when one contact is wanted, else the picks are
 * answered by "确定" (at most "max_count").
 */
class ContactListFragment : Fragment() {

    /**
     * The same list object is given to the adapter, so clear, addAll and notifyDataSetChanged
     * update it without a new adapter.
     */
    private val contacts = ArrayList<CommonContact>()
    private lateinit var adapter: ContactListAdapter
    private var maxCount = 1
    /** The contacts picked so far, each with the certificate chosen for it. */
    private var picked = emptyList<CommonContact>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contact_list, container, false)
        val intent = activity!!.intent
        maxCount = intent.getIntExtra("max_count", 1)
        val contactType = intent.getIntExtra("contact_type", 0)
        @Suppress("UNCHECKED_CAST")
        picked = intent.getSerializableExtra("CommonContact") as ArrayList<CommonContact>? ?: emptyList()
        // The flag passed to the adapter is true for contact_type 11, 12 or 13; for example 12
        // gives true and 10 gives false.
        adapter = ContactListAdapter(activity!!, this, true, contactType in 11..13, contacts)
        view.findViewById<ListView>(R.id.contact_list_lv).adapter = adapter
        val confirm = view.findViewById<TextView>(R.id.contact_list_tv_confirm)
        confirm.visibility = if (maxCount > 1) View.VISIBLE else View.GONE
        // Answers with the selected contacts in list order, which may be an empty list.
        confirm.setOnClickListener { answer(ArrayList(contacts.filter { it.isSelect })) }
        loadContacts()
        return view
    }

    fun loadContacts() {
        HttpRequests.get(ApiUrls.CONTACTS).tag(javaClass.simpleName)
                .execute(object : JsonCallback<ResultResponse<List<CommonContact>>>(activity) {
                    override fun onSuccess(response: Response<ResultResponse<List<CommonContact>>>) {
                        // On the first load contacts is empty, so picked stays the handed-in list.
                        // After an edit or delete it snapshots the current marks first.
                        if (contacts.isNotEmpty()) picked = contacts.filter { it.isSelect }
                        contacts.clear()
                        contacts.addAll(response.body().data)
                        for (contact in contacts) {
                            // The server sends new objects, so picks are matched by id.
                            val pick = picked.find { it.id == contact.id }
                            contact.isSelect = pick != null
                            // A contact that is not picked, or whose pick has no default
                            // certificate, keeps its certificates' flags as they came.
                            val certificate = pick?.getDefaultCertificate() ?: continue
                            // Marks as preselected the certificate whose id equals the pick's
                            // default certificate.
                            contact.certificates.forEach { it.preselected = it.id == certificate.id }
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(response: Response<ResultResponse<List<CommonContact>>>) {
                        ToastUtil.show(activity, response.exception.message)
                    }
                })
    }

    /** certIndex -1 picks the contact alone, else that certificate becomes its preselected one. */
    fun selectContact(contact: CommonContact, certIndex: Int) {
        if (certIndex >= 0) {
            contact.certificates.forEachIndexed { i, certificate -> certificate.preselected = i == certIndex }
        }
        // With a single pick allowed, the tap answers at once and no mark is kept.
        if (maxCount <= 1) {
            answer(arrayListOf(contact))
        } else if (!contact.isSelect && contacts.count { it.isSelect } >= maxCount) {
            ToastUtil.show(activity, "最多选择" + maxCount + "人")
        } else {
            // A certificate pick (certIndex >= 0) always leaves the contact selected, so changing
            // the certificate never unpicks it. certIndex -1 toggles the selection.
            contact.isSelect = !contact.isSelect || certIndex >= 0
            adapter.notifyDataSetChanged()
        }
    }

    fun deleteContact(contact: CommonContact) {
        HttpRequests.delete(ApiUrls.contactUrl(contact.id)).tag(javaClass.simpleName)
                .execute(object : JsonCallback<ResultResponse<Any>>(activity) {
                    override fun onSuccess(response: Response<ResultResponse<Any>>) {
                        // The reload keeps the current marks through the snapshot taken in
                        // loadContacts.
                        loadContacts()
                    }

                    override fun onError(response: Response<ResultResponse<Any>>) {
                        ToastUtil.show(activity, response.exception.message)
                    }
                })
    }

    /** Each contact goes back with its chosen certificate first, where the forms read its number. */
    private fun answer(chosen: ArrayList<CommonContact>) {
        for (contact in chosen) {
            val certificate = contact.getDefaultCertificate() ?: continue
            // The default certificate is moved to index 0 of the contact's own list. Contacts
            // without one are sent as they are.
            contact.certificates.remove(certificate)
            contact.certificates.add(0, certificate)
        }
        // The answer goes to the host activity, which then finishes.
        activity!!.setResult(Activity.RESULT_OK, Intent().putExtra("CommonContact", chosen))
        activity!!.finish()
    }
}
