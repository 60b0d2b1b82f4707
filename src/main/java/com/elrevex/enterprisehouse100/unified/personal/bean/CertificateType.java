package com.elrevex.enterprisehouse100.unified.personal.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A kind of identity document: its code (name) and its label (text).
 */
public class CertificateType implements Serializable {
    private static final String[][] TYPES = {{"idcard", "身份证"}, {"passport", "护照"},
            {"hk_macao_pass", "港澳通行证"}, {"taiwan_pass", "台湾通行证"}};

    public String name;
    public String text;

    public CertificateType(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public static ArrayList<CertificateType> all() {
        ArrayList<CertificateType> types = new ArrayList<>();
        for (String[] type : TYPES) {
            types.add(new CertificateType(type[0], type[1]));
        }
        return types;
    }

    /**
     * The id type number the car service takes for a kind: its place in the list, from 1.
     */
    public static String switchIdType(String kind) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i][0].equals(kind)) {
                return String.valueOf(i + 1);
            }
        }
        return null;
    }
}
