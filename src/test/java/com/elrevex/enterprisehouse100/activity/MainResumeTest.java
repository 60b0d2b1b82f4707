/*
 * Resume checks on MainActivityKT. One test adds a pending car order to the server's store and
 * expects resume to find it and start the car wait screen with its order number. The other checks
 * that repeated resumes leave the approval toolbar's top padding unchanged.
 */
package com.elrevex.enterprisehouse100.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainResumeTest {

    @Test
    public void resumeLooksForAnUnfinishedCarOrder() {
        List<JsonObject> cars = StandIn.server().store().list("car_orders");
        // A copy of the first order gets a new number, a late creation time and pending states on
        // both itself and its service_order. It is then added to the live list the server reads.
        JsonObject pending = cars.get(0).deepCopy();
        pending.addProperty("no", "C9001");
        pending.addProperty("created_at", "2026-12-31 23:00:00");
        pending.addProperty("state", "pending");
        pending.getAsJsonObject("service_order").addProperty("state", "pending");
        cars.add(pending);
        ActivityController<MainActivityKT> home = Robolectric.buildActivity(MainActivityKT.class).setup();
        // setDidaPending(true) arms the lookup on resume. The test then waits until the activity
        // clears the flag.
        home.get().setDidaPending(true);
        home.pause().resume();
        StandIn.await(() -> !home.get().isDidaPending());
        // Removed right away so the extra order does not reach other tests.
        cars.remove(pending);

        Intent wait = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("com.elrevex.enterprisehouse100.car.activity.CarWaitActivity", wait.getComponent().getClassName());
        assertEquals("C9001", wait.getStringExtra("order_no"));
    }

    @Test
    public void approvalTabBarKeepsItsPaddingOnEachResume() {
        ActivityController<MainActivityKT> home = Robolectric.buildActivity(MainActivityKT.class).setup();
        View bar = home.get().findViewById(R.id.main_fl_approval).findViewById(R.id.toolbar_contain);
        // Recorded after the first resume. Two more pause/resume cycles must leave it the same,
        // not add to it.
        int top = bar.getPaddingTop();
        home.pause().resume().pause().resume();
        assertEquals(top, bar.getPaddingTop());
    }
}
