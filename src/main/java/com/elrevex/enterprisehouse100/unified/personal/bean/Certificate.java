/*
 * A Serializable record of one identity document. The three-argument constructor sets only number,
 * kind and label, which leaves id, expiry and flight id type null and preselected false.
 */
package com.elrevex.enterprisehouse100.unified.personal.bean;

import java.io.Serializable;

public class Certificate implements Serializable {
    public String id;
    public String kind;
    public String kind_text;
    public String no;
    public String expired_at;
    public String international_flight_id_type;
    public boolean preselected;

    public Certificate() {
    }

    public Certificate(String no, String kind, String kindText) {
        this.no = no;
        this.kind = kind;
        this.kind_text = kindText;
    }
}
