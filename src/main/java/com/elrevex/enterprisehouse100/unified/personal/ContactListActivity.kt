/*
 * Hosts ContactListFragment and opens ContactEditActivity, either for a new contact through "新增"
 * or for one passed to editContact. After a save that returns RESULT_OK it tells the fragment to
 * reload. The picking extras stay in this activity's intent, where the fragment reads them.
 */
package com.elrevex.enterprisehouse100.unified.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * Common contacts to pick from (ContactSelector's extras); hosts ContactListFragment and opens the
 * edit screen for a new or listed contact.
 */
class ContactListActivity : BaseActivity() {

    private lateinit var fragment: ContactListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        TitleBar(this).setTitle("常用联系人", R.mipmap.icon_back_black_2, this, "新增", this)
        fragment = ContactListFragment()
        // commitNow attaches the fragment before onCreate returns, so fragment is ready when a
        // result or click arrives.
        supportFragmentManager.beginTransaction().add(R.id.contact_list_fl_content, fragment).commitNow()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            R.id.toolbar_tv_right -> editContact(CommonContact())
        }
    }

    fun editContact(contact: CommonContact) {
        // Forwards this screen's own mode and contact_type, so the edit form matches the picking
        // context. Request code 100 is what onActivityResult checks.
        startActivityForResult(Intent(this, ContactEditActivity::class.java)
                .putExtra("mode", intent.getIntExtra("mode", 0))
                .putExtra("contact_type", intent.getIntExtra("contact_type", 0))
                .putExtra("CommonContact", contact), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit or any other request leaves the list as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            fragment.loadContacts()
        }
    }
}
