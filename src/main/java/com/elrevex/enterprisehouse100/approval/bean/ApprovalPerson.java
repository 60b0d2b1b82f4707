/*
 * A Serializable person record that can travel in Intent extras. The one-argument constructor sets
 * only name, leaving user_id at 0.
 */
package com.elrevex.enterprisehouse100.approval.bean;

import java.io.Serializable;

public class ApprovalPerson implements Serializable {
    public int user_id;
    public String name;
    public String avatar;
    public String cell;
    public String user_type;
    public boolean isDefault;

    public ApprovalPerson() {
    }

    public ApprovalPerson(String name) {
        this.name = name;
    }
}
