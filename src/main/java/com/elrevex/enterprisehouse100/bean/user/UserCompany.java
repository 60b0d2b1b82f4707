/*
 * getUserCompany returns the company saved with the user. When that field is null it returns a
 * fresh empty UserCompany instead, so the caller gets an object whose fields are all unset.
 */
package com.elrevex.enterprisehouse100.bean.user;

import android.content.Context;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * The signed-in user's company, saved with the user (UserInfo.company).
 */
public class UserCompany extends BaseBean {
    public String name;
    public String phone;
    public String forbidden;
    public String state;
    public boolean write_note;

    public static UserCompany getUserCompany(Context context) {
        UserCompany company = UserInfo.getUserInfo(context).company;
        return company == null ? new UserCompany() : company;
    }
}
