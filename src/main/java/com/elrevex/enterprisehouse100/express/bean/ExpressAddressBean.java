/*
 * Holds a server reply with a code and a list of address entries. Each entry is Serializable so it
 * can travel in an intent extra. The number and default flag are read-only, while the place,
 * contact and company fields have setters so a screen can edit an entry. The checked flag is only
 * for the client's list.
 */
package com.elrevex.enterprisehouse100.express.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's express addresses (sender and receiver book).
 */
public class ExpressAddressBean {
    private String code;
    /**
     * May be null if the reply has no list.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable so an entry can be put in an intent extra.
     */
    public static class DataBean implements Serializable {
        /**
         * The server's key for the address; it has no setter.
         */
        private String no;
        private String province;
        private String city;
        private String county;
        private String address;
        /**
         * Stored separately from the parts and not rebuilt when a setter changes one of them.
         */
        private String fully_address;
        private String contacts;
        private String contact_mobile;
        private String company_name;
        /**
         * Read through isIs_default and has no setter.
         */
        private boolean is_default;
        /** set on the client for the entry already chosen */
        private boolean checked;

        public String getNo() {
            return no;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getFully_address() {
            return fully_address;
        }

        public void setFully_address(String fully_address) {
            this.fully_address = fully_address;
        }

        public String getContacts() {
            return contacts;
        }

        public void setContacts(String contacts) {
            this.contacts = contacts;
        }

        public String getContact_mobile() {
            return contact_mobile;
        }

        public void setContact_mobile(String contact_mobile) {
            this.contact_mobile = contact_mobile;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public boolean isIs_default() {
            return is_default;
        }

        /**
         * The client's selection mark, which false when an entry is new.
         */
        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
