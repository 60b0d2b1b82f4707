package com.elrevex.enterprisehouse100.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.express.activity.ExpressAddressEditActivity;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExpressAddressEditTest {
    private Store store;

    @Before
    public void setUp() {
        store = StandIn.server().store();
    }

    private ExpressAddressEditActivity open(Address address) {
        Intent intent = new Intent().putExtra("Address", address);
        return Robolectric.buildActivity(ExpressAddressEditActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newAddressIsSavedAsDefault() {
        ExpressAddressEditActivity a = open(new Address());
        type(a, R.id.et_express_name, "孙丽");
        type(a, R.id.et_express_cell, "13900000009");
        type(a, R.id.et_express_province, "上海市");
        type(a, R.id.et_express_city, "上海市");
        type(a, R.id.et_express_county, "浦东新区");
        type(a, R.id.et_express_address, "世纪大道100号");
        ((CheckBox) a.findViewById(R.id.cb_express_default)).setChecked(true);
        a.findViewById(R.id.tv_express_save).performClick();
        StandIn.await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject saved = null;
        for (JsonObject o : store.list("express_addresses")) {
            if ("孙丽".equals(o.get("contacts").getAsString())) saved = o;
            else assertTrue(!o.get("is_default").getAsBoolean());
        }
        assertEquals("上海市上海市浦东新区世纪大道100号", saved.get("fully_address").getAsString());
        assertTrue(saved.get("is_default").getAsBoolean());
        store.remove("express_addresses", "no", saved.get("no").getAsString());
        store.find("express_addresses", "no", "EA1001").addProperty("is_default", true);
    }

    @Test
    public void editKeepsNumberAndServerChecksTheForm() {
        JsonObject row = store.find("express_addresses", "no", "EA1004");
        Address address = new Address();
        address.expressId = "EA1004";
        address.name = "赵敏";
        address.cell = "13800000004";
        address.province_name = "北京市";
        address.city_name = "北京市";
        address.county_name = "朝阳区";
        address.address = "建国路88号";
        ExpressAddressEditActivity a = open(address);
        assertEquals("赵敏", ((EditText) a.findViewById(R.id.et_express_name)).getText().toString());

        type(a, R.id.et_express_cell, "12345");
        a.findViewById(R.id.tv_express_save).performClick();
        StandIn.await(() -> "请填写正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_express_cell, "13800000044");
        type(a, R.id.et_express_address, "建国路99号");
        a.findViewById(R.id.tv_express_save).performClick();
        StandIn.await(a::isFinishing);

        assertEquals("13800000044", row.get("contact_mobile").getAsString());
        assertEquals("北京市北京市朝阳区建国路99号", row.get("fully_address").getAsString());
        row.addProperty("contact_mobile", "13800000004");
        row.addProperty("address", "建国路88号");
        row.addProperty("fully_address", "北京市北京市朝阳区建国路88号");
    }
}
