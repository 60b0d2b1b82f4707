/*
 * Starts the contact screens for a result. selectContact wraps one optional contact in a list and
 * calls selectContacts with a limit of one, so both selection paths send the same extras: mode,
 * contact_type, max_count and the current choices under CommonContact. editContact opens the edit
 * screen with the single contact instead of a list and sends no max_count.
 */
package com.elrevex.enterprisehouse100.unified.personal.form;

import android.app.Activity;
import android.content.Intent;

import com.elrevex.enterprisehouse100.unified.personal.ContactEditActivity;
import com.elrevex.enterprisehouse100.unified.personal.ContactListActivity;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the common contacts for result. mode and contactType are handed on to ContactForm; the
 * answer is the extra "CommonContact", an ArrayList<CommonContact>.
 */
public class ContactSelector {

    public static void selectContact(Activity activity, int mode, int contactType, CommonContact contact, int requestCode) {
        ArrayList<CommonContact> selected = new ArrayList<>();
        // A null contact gives an empty list, so the list screen opens with nothing chosen.
        if (contact != null) {
            selected.add(contact);
        }
        selectContacts(activity, mode, contactType, 1, selected, requestCode);
    }

    public static void selectContacts(Activity activity, int mode, int contactType, int maxCount, List<CommonContact> contacts, int requestCode) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("contact_type", contactType);
        intent.putExtra("max_count", maxCount);
        // Copied into an ArrayList because putExtra needs a Serializable type, and the List
        // interface is not one.
        intent.putExtra("CommonContact", new ArrayList<>(contacts));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void editContact(Activity activity, int mode, int contactType, CommonContact contact, int requestCode) {
        Intent intent = new Intent(activity, ContactEditActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("contact_type", contactType);
        intent.putExtra("CommonContact", contact);
        activity.startActivityForResult(intent, requestCode);
    }
}
