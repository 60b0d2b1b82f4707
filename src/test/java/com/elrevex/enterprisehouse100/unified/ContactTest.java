/*
 * Robolectric tests of picking and adding common contacts. A blank host activity calls
 * ContactSelector; the test takes the intent that call started, opens ContactListActivity with it,
 * and reads the picked contacts from the result the list sets. The contacts come from the shared
 * server store, which starts with three of them (张伟, 李娜 and 王芳). Tests that add a contact remove
 * it again, because other tests count rows against the store.
 */
package com.elrevex.enterprisehouse100.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.unified.personal.ContactEditActivity;
import com.elrevex.enterprisehouse100.unified.personal.ContactListActivity;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.form.ContactSelector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh host whose
     * started-activity queue is empty.
     */
    private final Store store = StandIn.server().store();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** The contact list as ContactSelector opened it from the host. */
    private ContactListActivity openList() {
        // Must follow a ContactSelector call on host, since it opens the intent that call started;
        // with no such call, getNextStartedActivity gives null.
        ContactListActivity a = Robolectric.buildActivity(ContactListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits until the adapter holds every contact in the store, so the rows are loaded before
        // the test looks them up.
        StandIn.await(() -> list(a).getAdapter().getCount() == store.list("contacts").size());
        return a;
    }

    private static ListView list(ContactListActivity a) {
        return a.findViewById(R.id.contact_list_lv);
    }

    private static View row(ContactListActivity a, String name) {
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the adapter's items by name and builds that row fresh, so the list's order
            // does not matter; a name with no row fails the test.
            if (name.equals(((CommonContact) list.getAdapter().getItem(i)).name)) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no row for " + name);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<CommonContact> answer(Activity a) {
        // The list must have set RESULT_OK. The picks come back as an ArrayList extra under the
        // CommonContact key.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (ArrayList<CommonContact>) shadowOf(a).getResultIntent().getSerializableExtra("CommonContact");
    }

    @Test
    public void picksAContactWithACertificate() {
        // A single pick finishes the list as soon as one certificate row is tapped.
        ContactSelector.selectContact(host, 5, 21, null, 200);
        ContactListActivity a = openList();
        ListView certificates = row(a, "张伟").findViewById(R.id.contact_list_lv_cer);
        assertEquals(2, certificates.getAdapter().getCount());
        // 张伟 has two certificates, and tapping the second picks him with it, so his default
        // certificate becomes the passport.
        certificates.performItemClick(certificates.getAdapter().getView(1, null, certificates), 1, 1);

        assertTrue(a.isFinishing());
        CommonContact picked = answer(a).get(0);
        assertEquals("张伟", picked.name);
        assertEquals("passport", picked.getDefaultCertificate().kind);
    }

    @Test
    public void picksKeepTheCertificateTheFormChoseAndHandItBackFirst() {
        CommonContact zhang = JsonUtil.fromJson(store.find("contacts", "id", 1).toString(), CommonContact.class);
        // 张伟 is given to the list as the form holds him, with his second certificate preselected
        // instead of the first.
        zhang.certificates.get(0).preselected = false;
        zhang.certificates.get(1).preselected = true;
        // The fourth argument is the pick limit, as the 最多选择2人 toast in the next test shows, so 9
        // leaves room here.
        ContactSelector.selectContacts(host, 5, 21, 9, Arrays.asList(zhang), 100);
        ContactListActivity a = openList();
        row(a, "王芳").findViewById(R.id.contact_list_rl_person).performClick();
        a.findViewById(R.id.contact_list_tv_confirm).performClick();
        List<CommonContact> picked = answer(a);
        // The earlier pick comes back first and carries only the certificate the form chose,
        // E12345678. The newly tapped 王芳 comes second, with her certificate's PP code.
        assertEquals("E12345678", picked.get(0).certificates.get(0).no);
        assertEquals("PP", picked.get(1).certificates.get(0).international_flight_id_type);
    }

    @Test
    public void picksSeveralUpToTheLimit() {
        ContactSelector.selectContacts(host, 5, 21, 2, new ArrayList<>(), 100);
        ContactListActivity a = openList();
        row(a, "张伟").findViewById(R.id.contact_list_rl_person).performClick();
        row(a, "李娜").findViewById(R.id.contact_list_rl_person).performClick();
        // The third tap goes past the limit of 2, so a toast refuses it and the list stays open.
        row(a, "王芳").findViewById(R.id.contact_list_rl_person).performClick();
        assertEquals("最多选择2人", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.contact_list_tv_confirm).performClick();
        List<CommonContact> picked = answer(a);
        assertEquals(2, picked.size());
        // Picks keep the order they were tapped in, so 李娜 is second.
        assertEquals("李娜", picked.get(1).name);
    }

    /**
     * Every form row uses the same key and value ids, so the label text is the only way to find a
     * row; an unknown label fails the test.
     */
    private static EditText field(ContactEditActivity e, String label) {
        LinearLayout form = e.findViewById(R.id.contact_edit_ll_form);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.form_tv_key)).getText().toString())) return row.findViewById(R.id.form_et_value);
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void addsAContactThroughTheForm() {
        ContactSelector.selectContact(host, 5, 21, null, 200);
        ContactListActivity a = openList();
        // The toolbar's right button opens the add form.
        a.findViewById(R.id.toolbar_tv_right).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactEditActivity.class.getName(), next.getComponent().getClassName());
        ContactEditActivity e = Robolectric.buildActivity(ContactEditActivity.class, next).setup().get();

        // A new contact starts with the identity card as its certificate type.
        assertEquals("身份证", field(e, "证件类型").getText().toString());
        field(e, "中文姓名").setText("赵六");
        field(e, "手机号码").setText("12345");
        field(e, "证件号码").setText("110101199001011237");
        field(e, "证件有效期").setText("2030-01-01");
        int before = store.list("contacts").size();
        e.findViewById(R.id.toolbar_tv_right).performClick();
        // A five-digit mobile number is refused with a toast, and nothing reaches the store.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.list("contacts").size());

        field(e, "手机号码").setText("13900000009");
        e.findViewById(R.id.toolbar_tv_right).performClick();
        // Saving goes through a request, so the test waits for the form to finish.
        StandIn.await(e::isFinishing);
        JsonObject saved = store.find("contacts", "name", "赵六");
        assertEquals("13900000009", saved.get("mobile").getAsString());
        JsonObject certificate = saved.getAsJsonArray("certificates").get(0).getAsJsonObject();
        // The store records the certificate's kind, its display text and its NI code.
        assertEquals("idcard", certificate.get("kind").getAsString());
        assertEquals("身份证", certificate.get("kind_text").getAsString());
        assertEquals("NI", certificate.get("international_flight_id_type").getAsString());
        // The form returns the new contact with the id the store gave it.
        assertEquals(saved.get("id").getAsInt(), answer(e).get(0).id);
        // Removed so that later tests still find three contacts.
        store.remove("contacts", "name", "赵六");
    }

    @Test
    public void deletesAContact() {
        // An extra contact with no certificates, added so the test can delete it without touching
        // the three seeded ones.
        JsonObject extra = new JsonObject();
        extra.addProperty("id", 90);
        extra.addProperty("name", "临时");
        extra.addProperty("mobile", "13900000090");
        extra.addProperty("tag", "");
        extra.add("certificates", new JsonArray());
        store.add("contacts", extra);
        ContactSelector.selectContact(host, 5, 21, null, 200);
        ContactListActivity a = openList();

        row(a, "临时").findViewById(R.id.contact_list_tv_delete).performClick();
        // Three rows left means only the seeded contacts remain.
        StandIn.await(() -> list(a).getAdapter().getCount() == 3);
        assertFalse(store.list("contacts").contains(extra));
    }
}
