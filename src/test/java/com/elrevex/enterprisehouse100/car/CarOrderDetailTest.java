/*
 * Tests the car order detail screen with Robolectric against the fake server's orders, with the
 * signed-in user and a CarStore restored after each test. open starts the screen for an order
 * number and waits for that number to show; submit clicks a feedback button, submits its dialog
 * and waits for the screen to close. The tests cover a finished order's details, the safety call,
 * an appraisal and a complaint, and paying a pending order through the password screen, by company
 * or by own pay.
 */
package com.elrevex.enterprisehouse100.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.car.activity.CarFinishActivity;
import com.elrevex.enterprisehouse100.car.activity.CarOrderDetailActivityKT;
import com.elrevex.enterprisehouse100.car.activity.CarSafeCallActivity;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarOrderDetailTest {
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

    /**
     * The number label is filled only after the order loads, so waiting for it means the other
     * fields are loaded too.
     */
    private static CarOrderDetailActivityKT open(String no) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarOrderDetailActivityKT.class).putExtra("order_no", no);
        CarOrderDetailActivityKT detail = Robolectric.buildActivity(CarOrderDetailActivityKT.class, intent).setup().get();
        TextView number = detail.findViewById(R.id.car_order_detail_tv_no);
        StandIn.await(() -> no.contentEquals(number.getText()));
        return detail;
    }

    /**
     * Both appraisal and complaint open a feedback dialog with the same submit button, and a
     * successful submit closes the detail screen.
     */
    private static void submit(CarOrderDetailActivityKT detail, int button) {
        detail.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.car_feedback_tv_submit).performClick();
        StandIn.await(detail::isFinishing);
    }

    @Test
    public void showsTheOrderAndTakesTheSafetyCallAnAppraisalAndAComplaint() {
        CarOrderDetailActivityKT detail = open("C1001");
        assertEquals("已完成", ((TextView) detail.findViewById(R.id.car_order_detail_tv_state)).getText().toString());
        assertEquals("赵师傅", ((TextView) detail.findViewById(R.id.car_order_detail_tv_drive_name)).getText().toString());
        detail.findViewById(R.id.car_order_detail_tv_safe).performClick();
        Intent safe = shadowOf(detail).getNextStartedActivity();
        assertEquals(CarSafeCallActivity.class.getName(), safe.getComponent().getClassName());
        assertEquals("C1001", ((CarOrder) safe.getSerializableExtra("order")).no);

        submit(detail, R.id.car_order_detail_tv_appraise);
        JsonObject service = CarStore.order("C1001").getAsJsonObject("service_order");
        assertEquals("5", service.get("common_level").getAsString());
        // The first submit closed the screen, so the complaint uses a newly opened one.
        submit(open("C1001"), R.id.car_order_detail_tv_complain);
        assertEquals("submitted", service.get("complaint_state").getAsString());
    }

    @Test
    public void paysWithTheBestCouponThroughThePasswordScreen() {
        // A pending company order is expected to show 26.50 after the best coupon, and to open the
        // password screen with pay_mode 0 and coupon 32.
        CarStore.add("C5001", "pending_pay", "Company", 0);
        CarOrderDetailActivityKT detail = open("C5001");
        TextView amount = detail.findViewById(R.id.car_order_detail_tv_amount);
        StandIn.await(() -> "26.50".contentEquals(amount.getText()));
        detail.findViewById(R.id.car_order_detail_tv_option).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmPassActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, pay.getIntExtra("pay_mode", -1));
        assertEquals(32, pay.getIntExtra("coupon_id", -1));
        // The order is marked paid in the store before the result comes back, so the check after
        // payment finds it paid and moves on to the finish screen.
        CarStore.order("C5001").addProperty("pay_state", "pay_succeed");
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, null);
        // The lambda below can only capture an effectively final variable, and detail is
        // reassigned further down, so it is copied first.
        CarOrderDetailActivityKT paid = detail;
        StandIn.await(() -> paid.isFinishing() || shadowOf(paid).peekNextStartedActivity() != null);
        assertEquals(CarFinishActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

        CarStore.add("C5002", "pending_pay", "Own", 0);
        detail = open("C5002");
        detail.findViewById(R.id.car_order_detail_tv_option).performClick();
        // An own-pay order first shows a choice of pay method; item 1 maps to pay_mode 2, and the
        // pay button stays visible.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("pay_mode", -1));
        assertTrue(detail.findViewById(R.id.car_order_detail_tv_option).isShown());
    }
}
