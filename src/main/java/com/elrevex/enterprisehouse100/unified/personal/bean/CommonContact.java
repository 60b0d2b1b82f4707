package com.elrevex.enterprisehouse100.unified.personal.bean;

import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A common contact (traveller) with the certificates kept for it.
 */
public class CommonContact implements Serializable {
    public int id;
    public String name;
    public String surname;
    public String given_name;
    public String mobile;
    public String email;
    public String sex;
    public String birthday;
    public String tag;
    public String tag_text;
    public String category;
    public boolean isSelect;
    public List<Certificate> certificates = new ArrayList<>();

    /**
     * The preselected certificate, else the first one; null when there is none.
     */
    public Certificate getDefaultCertificate() {
        if (certificates == null || certificates.isEmpty()) {
            return null;
        }
        for (Certificate certificate : certificates) {
            if (certificate.preselected) {
                return certificate;
            }
        }
        return certificates.get(0);
    }

    /** A copy of its own, certificates included. */
    public CommonContact copyCommonContact() {
        return JsonUtil.fromJson(JsonUtil.toJson(this), CommonContact.class);
    }
}
