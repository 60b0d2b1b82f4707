/*
 * Tests the car-call screen with Robolectric against the fake server's car orders. Each test signs
 * in and takes a CarStore whose restore in tearDown undoes the order changes. trip builds the
 * extras the home screen hands over, open waits for a non-zero price, and newest reads the last
 * stored order. The tests cover placing the call, the wait screen, calling for a colleague,
 * approval rules that block the call, stale price estimates and switching to own pay when company
 * pay is refused.
 */
package com.elrevex.enterprisehouse100.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean;
import com.elrevex.enterprisehouse100.car.activity.CarCallActivity;
import com.elrevex.enterprisehouse100.car.activity.CarWaitActivity;
import com.elrevex.enterprisehouse100.car.activity.GenerationTaxiActivity;
import com.elrevex.enterprisehouse100.car.bean.rule.PriceRule;
import com.elrevex.enterprisehouse100.db.CarHisAddressDao;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarCallTest {
    /**
     * Created fresh for each test and restored after it, so orders added by one test don't reach
     * the next.
     */
    private CarStore store;

    @Before
    public void setUp() {
        StandIn.signIn(RuntimeEnvironment.getApplication());
        store = new CarStore();
    }

    @After
    public void tearDown() {
        store.restore();
    }

    /** The extras CarHomeActivity hands over: 天安门 (city 1) to the given end city. */
    private static Intent trip(int endCityId) {
        // An end city id of 1 keeps the trip inside the start city; any other id makes it
        // cross-city, which the company-pay test relies on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCallActivity.class);
        intent.putExtra("cityName", "北京").putExtra("cityId", 1).putExtra("end_cityId", endCityId)
                .putExtra("end_cityName", endCityId == 1 ? "北京" : "天津")
                .putExtra("startlat", 39.9087).putExtra("startlng", 116.3975)
                .putExtra("endlat", 39.8652).putExtra("endlng", 116.3786)
                .putExtra("startAddress", "天安门").putExtra("endAddress", "北京南站")
                .putExtra("startAddressContent", "").putExtra("endAddressContent", "车站路12号")
                .putExtra("departure_time", "").putExtra("PriceRule", new PriceRule());
        return intent;
    }

    private static CarCallActivity open(Intent intent) {
        CarCallActivity call = Robolectric.buildActivity(CarCallActivity.class, intent).setup().get();
        TextView price = call.findViewById(R.id.car_call_tv_price);
        // Waits until the price label is non-empty and not "0", so the estimate has arrived before
        // any click.
        StandIn.await(() -> price.getText().length() > 0 && !"0".contentEquals(price.getText()));
        return call;
    }

    private static JsonObject newest() {
        // The last element is taken as the order just placed, so this is read only after a call
        // added one.
        return CarStore.orders().get(CarStore.orders().size() - 1);
    }

    @Test
    public void callsTheCheapestProviderAndOpensTheWaitScreen() {
        int before = CarStore.orders().size();
        CarCallActivity call = open(trip(1));
        call.findViewById(R.id.car_call_tbv_call).performClick();
        StandIn.await(() -> shadowOf(call).peekNextStartedActivity() != null);
        Intent wait = shadowOf(call).getNextStartedActivity();
        assertEquals(CarWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(before + 1, CarStore.orders().size());
        JsonObject order = newest();
        assertEquals(order.get("no").getAsString(), wait.getStringExtra("order_no"));
        assertEquals("pending", order.get("state").getAsString());
        assertEquals("Company", order.get("pay_type").getAsString());
        assertEquals("didi", order.getAsJsonObject("service_order").get("source").getAsString());
        // Reads the address history table straight from the DAO's database; column 1 holds the end
        // address name.
        try (Cursor c = CarHisAddressDao.getInstance(call).getReadableDatabase().rawQuery(
                "SELECT start_address_name, end_address_name FROM car_his_address", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("北京南站", c.getString(1));
        }

        // A second click while the first order is open only gives a "please wait" toast and adds
        // no order.
        call.findViewById(R.id.car_call_tbv_call).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请等待"));
        assertEquals(before + 1, CarStore.orders().size());
    }

    @Test
    public void callsForAColleaguePickedFromTheCommonContacts() {
        CarCallActivity call = open(trip(1));
        call.findViewById(R.id.car_call_rl_person).performClick();
        Intent pick = shadowOf(call).getNextStartedActivity();
        GenerationTaxiActivity taxi = Robolectric.buildActivity(GenerationTaxiActivity.class, pick).setup().get();
        ListView contacts = taxi.findViewById(R.id.plain_target_lv);
        StandIn.await(() -> contacts.getAdapter().getCount() > 0);
        shadowOf(contacts).performItemClick(0);
        // Robolectric doesn't pass results between activities by itself, so the picker's result is
        // delivered to the call screen here.
        shadowOf(call).receiveResult(pick, Activity.RESULT_OK, shadowOf(taxi).getResultIntent());
        assertEquals("张伟 13800000001", ((TextView) call.findViewById(R.id.car_call_tv_person)).getText().toString());
        call.findViewById(R.id.car_call_tbv_call).performClick();
        StandIn.await(() -> shadowOf(call).peekNextStartedActivity() != null);
        assertEquals(1, newest().get("instead_call").getAsInt());
        assertEquals("张伟", newest().getAsJsonObject("service_order").get("passenger_name").getAsString());
    }

    @Test
    public void approvalRulesStopTheCall() {
        int before = CarStore.orders().size();
        Intent intent = trip(1).putExtra("approve_id", 7).putExtra("approve_item_id", "70");
        intent.putExtra("approvalDetail", new Gson().fromJson("{\"user_name\":\"李明\",\"user_phone\":\"13800138000\","
                + "\"cities\":[{\"id\":2}],\"types\":[{\"name\":\"豪华型\"}]}", ApprovalDetailBean.DataBean.ItemsBean.DetailBean.class));
        CarCallActivity call = open(intent);
        call.findViewById(R.id.car_call_tbv_call).performClick();
        assertEquals("出发城市不符合审批规则，请重新选择", ShadowToast.getTextOfLatestToast());

        intent.putExtra("approvalDetail", new Gson().fromJson("{\"user_name\":\"李明\",\"cities\":[{\"id\":1}],"
                + "\"end_at\":\"2020-01-01 00:00:00\",\"begin_at\":\"2019-01-01 00:00:00\"}", ApprovalDetailBean.DataBean.ItemsBean.DetailBean.class));
        // A new screen is opened for each detail because the extras are read when the activity
        // starts.
        open(intent).findViewById(R.id.car_call_tbv_call).performClick();
        assertEquals("用车时间不符合审批规则，请重新选择", ShadowToast.getTextOfLatestToast());

        intent.putExtra("approvalDetail", new Gson().fromJson("{\"user_name\":\"李明\",\"types\":[{\"name\":\"豪华型\"}]}",
                ApprovalDetailBean.DataBean.ItemsBean.DetailBean.class));
        open(intent).findViewById(R.id.car_call_tbv_call).performClick();
        assertEquals("选择车型不符合审批规则，请重新选择", ShadowToast.getTextOfLatestToast());

        CarCallActivity together = open(intent);
        ((ViewGroup) together.findViewById(R.id.car_call_ll_car)).getChildAt(1).performClick();
        // Clears earlier toasts so the assertion reads only what this click showed.
        ShadowToast.reset();
        together.findViewById(R.id.car_call_tbv_call).performClick();
        assertEquals("选择车型不符合审批规则，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals(before, CarStore.orders().size());
    }

    @Test
    public void anApprovalWithoutAnEndTimeCalls() {
        Intent intent = trip(1).putExtra("approve_id", 7).putExtra("approve_item_id", "70");
        intent.putExtra("approvalDetail", new Gson().fromJson("{\"user_name\":\"李明\",\"user_phone\":\"13800138000\","
                + "\"begin_at\":\"2019-01-01 00:00:00\",\"end_at\":\"\"}", ApprovalDetailBean.DataBean.ItemsBean.DetailBean.class));
        CarCallActivity call = open(intent);
        call.findViewById(R.id.car_call_tbv_call).performClick();
        StandIn.await(() -> shadowOf(call).peekNextStartedActivity() != null);
        assertEquals("7", newest().get("approve_id").getAsString());
    }

    @Test
    public void aLateEstimateKeepsToTheTypeItWasFetchedFor() {
        // The same PriceRule instance is passed in, so the test can ask it whether the estimate
        // for that key has arrived.
        PriceRule rule = new PriceRule();
        CarCallActivity call = open(trip(1).putExtra("PriceRule", rule));
        TextView price = call.findViewById(R.id.car_call_tv_price);
        String economy = price.getText().toString();
        ViewGroup types = call.findViewById(R.id.car_call_ll_car);
        types.getChildAt(3).performClick();
        types.getChildAt(2).performClick();
        // Waits until either that estimate has arrived or the label changed, then expects the
        // label still to show the first price, so an estimate that comes back late doesn't
        // overwrite it.
        StandIn.await(() -> rule.getEstimateResult("900").hasGetData || !economy.contentEquals(price.getText()));
        assertEquals(economy, price.getText().toString());
    }

    @Test
    public void aCompanyRuleRefusalSwitchesToOwnPay() {
        // End city 2 makes the trip cross-city; company pay refuses it with a toast on load, and
        // clicking company pay shows that toast again.
        CarCallActivity call = open(trip(2));
        StandIn.await(() -> "企业支付不支持跨城用车".equals(ShadowToast.getTextOfLatestToast()));
        call.findViewById(R.id.car_call_ll_pay_company).performClick();
        assertEquals("企业支付不支持跨城用车", ShadowToast.getTextOfLatestToast());
        // The call then goes ahead with pay_type Own, and the screen stays open.
        call.findViewById(R.id.car_call_tbv_call).performClick();
        StandIn.await(() -> shadowOf(call).peekNextStartedActivity() != null);
        assertEquals("Own", newest().get("pay_type").getAsString());
        assertFalse(call.isFinishing());
    }
}
