/*
 * Robolectric tests of the car order list screen, run against the store behind StandIn.server().
 * setUp signs in and snapshots the car collections through CarStore. It then seeds three orders:
 * one pending, and two awaiting payment, one with company pay and one with own pay. Next it opens
 * the list, waits until five rows have loaded and builds the row views; tearDown writes the
 * snapshot back. Each test reads a row's operate label or clicks rows and buttons, then checks the
 * started intent, the latest toast or the order state left in the store.
 */
package com.elrevex.enterprisehouse100.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.car.activity.CarFinishActivity;
import com.elrevex.enterprisehouse100.car.activity.CarOrderDetailActivityKT;
import com.elrevex.enterprisehouse100.car.activity.CarOrderListActivityKT;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;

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

@RunWith(RobolectricTestRunner.class)
public class CarOrderListTest {
    /**
     * Taken before the orders are seeded, so restore in tearDown also removes the three orders
     * added here.
     */
    private CarStore store;
    private ActivityController<CarOrderListActivityKT> controller;
    private CarOrderListActivityKT orders;
    private ListView list;

    @Before
    public void setUp() {
        StandIn.signIn(RuntimeEnvironment.getApplication());
        store = new CarStore();
        CarStore.add("C4001", "pending", "Company", 0);
        CarStore.add("C4002", "pending_pay", "Company", 0);
        CarStore.add("C4003", "pending_pay", "Own", 0);
        // setup() takes the activity through create, start and resume, so its first load has been
        // requested when this returns.
        controller = Robolectric.buildActivity(CarOrderListActivityKT.class).setup();
        orders = controller.get();
        list = orders.findViewById(R.id.base_order_lv);
        // Five rows are the seeded order(s) plus the three added here; canLoad must also hold
        // before the views are built, or later reads could race a load still in progress.
        StandIn.await(() -> list.getAdapter().getCount() == 5 && orders.canLoad());
        // A ListView under Robolectric has no child views until this runs, so getChildAt in
        // operate would return null without it.
        shadowOf(list).populateItems();
    }

    @After
    public void tearDown() {
        store.restore();
    }

    /**
     * Row indices are positions among the views built by populateItems, in adapter order.
     */
    private TextView operate(int row) {
        return list.getChildAt(row).findViewById(R.id.car_order_item_tv_operate);
    }

    private Intent next() {
        return shadowOf(orders).getNextStartedActivity();
    }

    @Test
    public void listsOpenOrdersFirstAndCancelsOrOpensThem() {
        // The two newest orders lead the list: row 0 is C4001 (pending, offered a cancel) and row
        // 1 is C4002 (awaiting payment, offered pay).
        assertEquals("取消订单", operate(0).getText().toString());
        assertEquals("去支付", operate(1).getText().toString());
        // The last row is the completed order C1001 that CarStore.add copies, so clicking it opens
        // its detail with that number.
        list.getChildAt(4).performClick();
        Intent detail = next();
        assertEquals(CarOrderDetailActivityKT.class.getName(), detail.getComponent().getClassName());
        assertEquals("C1001", detail.getStringExtra("order_no"));

        // After the cancel answers with its toast, the order's service_order state in the store
        // reads cancel.
        operate(0).performClick();
        StandIn.await(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cancel", CarStore.state("C4001"));
    }

    @Test
    public void accountPayGoesStraightToThePasswordAndOwnPayChoosesAWayFirst() {
        // Company pay on C4002 starts the password screen at once, with pay_mode 0.
        operate(1).performClick();
        Intent company = next();
        assertEquals(ConfirmPassActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("C4002", company.getStringExtra("pay_order"));
        assertEquals(0, company.getIntExtra("pay_mode", -1));

        // Own pay on C4003 first shows a choice dialog; item 0 then starts the password screen
        // with pay_mode 1.
        operate(2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent own = next();
        assertEquals("C4003", own.getStringExtra("pay_order"));
        assertEquals(1, own.getIntExtra("pay_mode", -1));
        // The result is delivered to a recreated instance, so the finish screen must be started
        // from state that survives recreation.
        CarOrderListActivityKT recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(own, Activity.RESULT_OK, null);
        assertEquals(CarFinishActivity.class.getName(), shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
    }
}
