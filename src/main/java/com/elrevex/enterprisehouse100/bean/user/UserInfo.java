/*
 * Stores the signed-in user as one JSON string in private preferences and parses it back on read.
 * Saving also writes the cell and the company's write_note flag under their own keys. Saving null
 * removes all three keys instead.
 */
package com.elrevex.enterprisehouse100.bean.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;

/**
 * The signed-in user as USER_INFO gives it, kept in the SharedPreferences "EnterPrise_UserInfo".
 */
public class UserInfo extends BaseBean {
    private static final String PREFS = "EnterPrise_UserInfo";
    private static final String KEY = "UserInfo";

    public int id;
    public String name;
    public String cell;
    public String avatar;
    public String organization;
    public String dept_name;
    public UserCompany company;
    public boolean buy_taxi_insurance;
    public boolean buy_other_insurance;
    public String taxi_insurance_name;
    public String other_taxi_insurance_name;
    public InsuranceSettings all_taxi_insurance_settings = new InsuranceSettings();
    public InsuranceSettings intlflight_insurance_settings = new InsuranceSettings();

    public static class InsuranceSettings extends BaseBean {
        public boolean default_setting;
        public boolean cancel_setting;
    }

    public static UserInfo getUserInfo(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // When nothing is saved, a new UserInfo comes back with id 0 and a null name, cell and
        // company.
        return json == null ? new UserInfo() : JsonUtil.fromJson(json, UserInfo.class);
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (userInfo == null) {
            editor.remove(KEY).remove("UserCell").remove("WriteNote");
        } else {
            editor.putString(KEY, JsonUtil.toJson(userInfo)).putString("UserCell", userInfo.cell)
                    .putBoolean("WriteNote", userInfo.company != null && userInfo.company.write_note);
        }
        // apply() changes the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
