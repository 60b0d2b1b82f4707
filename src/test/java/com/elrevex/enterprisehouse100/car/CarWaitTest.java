/*
 * Robolectric tests of the car waiting screen for one seeded pending order, C3001. waitFor builds
 * the screen with that order number and waits for the passenger line to fill. routeAfter changes
 * the stored state, advances the main looper by the poll interval and reports which screen, if
 * any, the activity started as it finished. The order is put back to pending before each new
 * screen is built, so that screen's first answer is pending and polling continues. tearDown
 * restores the car collections.
 */
package com.elrevex.enterprisehouse100.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity;
import com.elrevex.enterprisehouse100.car.activity.CarOrderDetailActivityKT;
import com.elrevex.enterprisehouse100.car.activity.CarProcessActivity;
import com.elrevex.enterprisehouse100.car.activity.CarWaitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CarWaitTest {
    private CarStore store;
    /**
     * Static so the static waitFor can store the latest controller; cancelsAfterTheTipDialog
     * destroys the activity it holds.
     */
    private static ActivityController<CarWaitActivity> controller;

    @Before
    public void setUp() {
        StandIn.signIn(RuntimeEnvironment.getApplication());
        store = new CarStore();
        CarStore.add("C3001", "pending", "Company", 0);
    }

    @After
    public void tearDown() {
        store.restore();
    }

    private static CarWaitActivity waitFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarWaitActivity.class).putExtra("order_no", "C3001");
        controller = Robolectric.buildActivity(CarWaitActivity.class, intent).setup();
        CarWaitActivity wait = controller.get();
        TextView passenger = wait.findViewById(R.id.car_wait_tv_wait_passenger);
        // The passenger line fills only once the first order fetch has answered.
        StandIn.await(() -> passenger.getText().length() > 0);
        return wait;
    }

    /** The next poll runs 10 s after a pending answer. */
    private static String routeAfter(CarWaitActivity wait, String state) {
        CarStore.setState("C3001", state);
        // Moving the clock 10 s lets the poll queued after the previous pending answer run and
        // read the new state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.await(wait::isFinishing);
        Intent next = shadowOf(wait).getNextStartedActivity();
        // Null when the activity finishes without starting anything, which the timeout case
        // expects.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pollsAndRoutesByTheOrderState() {
        CarWaitActivity wait = waitFor();
        assertEquals("李明 13800138000", ((TextView) wait.findViewById(R.id.car_wait_tv_wait_passenger)).getText().toString());
        assertEquals("现在用车", ((TextView) wait.findViewById(R.id.car_wait_tv_wait_time)).getText().toString());
        // Route by state: waiting opens the process screen, pending_pay the order detail, binvalid
        // the car home, and timeout nothing but a toast.
        assertEquals(CarProcessActivity.class.getName(), routeAfter(wait, "waiting"));
        CarStore.setState("C3001", "pending");
        assertEquals(CarOrderDetailActivityKT.class.getName(), routeAfter(waitFor(), "pending_pay"));
        CarStore.setState("C3001", "pending");
        assertEquals(CarHomeActivity.class.getName(), routeAfter(waitFor(), "binvalid"));
        CarStore.setState("C3001", "pending");
        assertEquals(null, routeAfter(waitFor(), "timeout"));
        assertEquals("附近运力不足，建议更换其他服务商", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelsAfterTheTipDialog() {
        CarWaitActivity wait = waitFor();
        wait.findViewById(R.id.car_wait_tv_cancle).performClick();
        // The positive button of the tip dialog keeps the order, so its state is still pending;
        // the negative button below cancels it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("pending", CarStore.state("C3001"));
        wait.findViewById(R.id.car_wait_tv_cancle).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.await(wait::isFinishing);
        assertEquals("cancel", CarStore.state("C3001"));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(wait).getNextStartedActivity();
        assertEquals(CarHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home screen is created before the wait screen is destroyed, to check that the
        // destruction does not finish it.
        CarHomeActivity fresh = Robolectric.buildActivity(CarHomeActivity.class, home).create().get();
        controller.destroy();
        assertFalse(fresh.isFinishing());
    }
}
