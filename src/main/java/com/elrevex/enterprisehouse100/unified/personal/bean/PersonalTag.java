package com.elrevex.enterprisehouse100.unified.personal.bean;

import java.io.Serializable;

/**
 * The group a contact is filed under.
 */
public class PersonalTag implements Serializable {
    public String name;

    public PersonalTag(String name) {
        this.name = name;
    }
}
