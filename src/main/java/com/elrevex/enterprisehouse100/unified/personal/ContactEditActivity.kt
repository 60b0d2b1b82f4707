/*
 * Edits one contact through a ContactForm built from the intent's mode, contact_type and contact,
 * plus all certificate types. showForms rebuilds the whole row container from form.forms whenever
 * the form's structure changes. Rows write straight into their form row objects: text rows through
 * a TextWatcher, the "kind" row through a picker, and a "cer_title" row removes its certificate
 * block. Saving validates, serializes with toJson, then POSTs a new contact (id 0) or PUTs an
 * existing one, and answers with the server's copy.
 */
package com.elrevex.enterprisehouse100.unified.personal

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.unified.personal.bean.CertificateType
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact
import com.elrevex.enterprisehouse100.unified.personal.bean.PersonalTag
import com.elrevex.enterprisehouse100.unified.personal.form.ContactForm
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * Adds or edits a common contact through ContactForm (extras "mode", "contact_type",
 * "CommonContact"); answers with the saved contact as "CommonContact" (an ArrayList of one).
 */
class ContactEditActivity : BaseActivity() {

    private lateinit var contact: CommonContact
    private lateinit var form: ContactForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_edit)
        contact = intent.getSerializableExtra("CommonContact") as CommonContact
        // id 0 marks an unsaved contact; both the title and POST versus PUT in save depend on it.
        // The activity handles clicks on the back icon and on "保存".
        TitleBar(this).setTitle(if (contact.id == 0) "新增联系人" else "编辑联系人", R.mipmap.icon_back_black_2, this, "保存", this)
        // Missing "mode" or "contact_type" extras become 0.
        form = ContactForm(this, intent.getIntExtra("mode", 0), intent.getIntExtra("contact_type", 0), contact, CertificateType.all())
        findViewById<View>(R.id.contact_edit_tv_add).setOnClickListener(this)
        showForms()
    }

    private fun showForms() {
        val container = findViewById<LinearLayout>(R.id.contact_edit_ll_form)
        // The container is cleared so that a rebuild does not duplicate rows; old views and their
        // watchers are dropped with it.
        container.removeAllViews()
        // index counts hidden rows too, and removeForms expects that position in form.forms.
        form.forms.forEachIndexed { index, row ->
            if (!row.isVisible) return@forEachIndexed
            val view = View.inflate(this, R.layout.item_contact_form, null)
            view.findViewById<TextView>(R.id.form_tv_key).text = row.keyName
            val value = view.findViewById<EditText>(R.id.form_et_value)
            // The value is set before any watcher is attached, so the initial fill does not write
            // back into the row.
            value.setText(row.curValue)
            when (row.key) {
                "info_title" -> value.visibility = View.GONE
                "cer_title" -> {
                    // The value cell shows "删除" and cannot take focus, so it works as a button
                    // that removes this certificate's block.
                    value.setText("删除")
                    value.isFocusable = false
                    value.setOnClickListener {
                        // Removes delCount rows starting at this title row. Visibility is
                        // recomputed before redrawing so the remaining rows show correctly.
                        form.removeForms(index, row.delCount)
                        form.applyVisibility()
                        showForms()
                    }
                }
                "kind" -> {
                    value.isFocusable = false
                    value.setOnClickListener {
                        // The texts are read at tap time, so they reflect certificates added or
                        // removed since the rows were drawn.
                        val texts = form.certificateTexts.toTypedArray()
                        AlertDialog.Builder(this).setItems(texts) { _, which ->
                            row.curValue = texts[which]
                            // The row keeps both the shown text and the certificate name that
                            // getCertificateNameByText maps it to.
                            row.kind = form.getCertificateNameByText(texts[which])
                            form.applyVisibility()
                            showForms()
                        }.show()
                    }
                }
                else -> value.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        // Each edit stores the full text in row.curValue, so validate and toJson
                        // read current input without touching the views.
                        row.curValue = s.toString()
                    }
                })
            }
            container.addView(view)
        }
        // The add button shows only while a "cer_title" key is among the visible keys.
        findViewById<View>(R.id.contact_edit_tv_add).visibility = if (form.visibleKeys.containsKey("cer_title")) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            // When every certificate type is already used, a toast replaces adding a row.
            R.id.contact_edit_tv_add -> if (form.unselectedCertificateTypes.isEmpty()) {
                ToastUtil.show(this, "没有可添加的证件类型")
            } else {
                form.addDefaultCertificate()
                form.applyVisibility()
                showForms()
            }
            // The save request is sent only when validate returns true.
            R.id.toolbar_tv_right -> if (form.validate()) save()
        }
    }

    private fun save() {
        // The contact's tag goes along only when it is non-empty; otherwise null is passed.
        val json = form.toJson(if (StringUtils.isEmpty(contact.tag)) null else PersonalTag(contact.tag), null)
        val request = if (contact.id == 0) HttpRequests.post(ApiUrls.CONTACTS) else HttpRequests.put(ApiUrls.contactUrl(contact.id))
        request.tag(TAG).upJson(json).execute(object : JsonCallback<ResultResponse<CommonContact>>(this, "") {
            override fun onSuccess(response: Response<ResultResponse<CommonContact>>) {
                // The saved contact is wrapped in a one-item ArrayList, the same list shape
                // ContactListFragment answers with.
                setResult(Activity.RESULT_OK, Intent().putExtra("CommonContact", arrayListOf(response.body().data)))
                finish()
            }

            override fun onError(response: Response<ResultResponse<CommonContact>>) {
                // On failure the screen stays open with the user's input still in the form.
                ToastUtil.show(this@ContactEditActivity, response.exception.message)
            }
        })
    }
}
