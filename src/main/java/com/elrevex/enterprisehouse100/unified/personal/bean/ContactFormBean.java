/*
 * Holds one form row's value, filled from a contact or a certificate by matching key against field
 * names. Both fill methods end in setValue, which sets rawValue and curValue to the same text and
 * turns null into an empty string. Neither value is null afterwards, and both start out equal.
 */
package com.elrevex.enterprisehouse100.unified.personal.bean;

/**
 * One row of the contact form, read from the contact_form_* arrays (key, keyName).
 */
public class ContactFormBean {
    public String key;
    public String keyName;
    public String curValue;
    public String rawValue;
    public boolean isVisible;
    public int delCount;
    public String id;
    public String kind;

    public void setPersonValue(CommonContact contact) {
        String value = null;
        // A key with no matching field, such as tag, leaves value null, so the row gets empty
        // text.
        if ("name".equals(key)) value = contact.name;
        else if ("surname".equals(key)) value = contact.surname;
        else if ("given_name".equals(key)) value = contact.given_name;
        else if ("mobile".equals(key)) value = contact.mobile;
        else if ("email".equals(key)) value = contact.email;
        else if ("sex".equals(key)) value = contact.sex;
        else if ("birthday".equals(key)) value = contact.birthday;
        setValue(value);
    }

    public void setCerValue(Certificate certificate) {
        // id and kind are set before the key is checked, so they follow the certificate for every
        // key. For the key preselected, the value becomes the text true or false.
        id = certificate.id;
        kind = certificate.kind;
        String value = null;
        if ("kind".equals(key)) value = certificate.kind_text;
        else if ("no".equals(key)) value = certificate.no;
        else if ("expired_at".equals(key)) value = certificate.expired_at;
        else if ("preselected".equals(key)) value = String.valueOf(certificate.preselected);
        setValue(value);
    }

    private void setValue(String value) {
        rawValue = value == null ? "" : value;
        curValue = rawValue;
    }
}
