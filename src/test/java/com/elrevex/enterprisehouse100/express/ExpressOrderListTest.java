/*
 * Robolectric tests of the express order list. open builds the screen and waits until canLoad
 * holds. row() finds an order's index in getDataList and asks the adapter for a fresh view at that
 * index, so no layout pass is needed. The tests read a row's labels, open the order info screen,
 * delete a finished order through its swipe button, and empty the store's orders to reach the
 * empty view.
 */
package com.elrevex.enterprisehouse100.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderInfoActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExpressOrderListTest {
    private Store store;

    @Before
    public void setUp() {
        store = StandIn.server().store();
    }

    private static ExpressOrderListActivity open() {
        ExpressOrderListActivity a = Robolectric.buildActivity(ExpressOrderListActivity.class).setup().get();
        StandIn.await(a::canLoad);
        return a;
    }

    /** The row the list shows for an order. */
    private static View row(ExpressOrderListActivity a, String no) {
        ListView list = a.findViewById(R.id.base_order_lv);
        for (int i = 0; i < a.getDataList().size(); i++) {
            // With a null convertView the adapter builds a new view bound to item i; it is not one
            // of the ListView's own children.
            if (no.equals(a.getDataList().get(i).no)) return list.getAdapter().getView(i, null, list);
        }
        // Reached when the order is not in the loaded data.
        throw new AssertionError("no row for " + no);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOrdersAndOpensOne() {
        ExpressOrderListActivity a = open();
        View row = row(a, "KD2026121000002");
        assertEquals("科技园南区8栋", text(row, R.id.tv_address_start));
        assertEquals("体育西路1号", text(row, R.id.tv_address_end));
        assertEquals("张伟-王强", text(row, R.id.tv_person_to_person));
        assertEquals("待取件", text(row, R.id.tv_state));
        // An order awaiting pickup has its swipe delete hidden; the finished order in the next
        // test shows it.
        assertEquals(View.GONE, row.findViewById(R.id.rl_swipe_delete).getVisibility());

        row.findViewById(R.id.express_list_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpressOrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("KD2026121000002", next.getStringExtra("orderNo"));
    }

    @Test
    public void swipeDeleteRemovesAFinishedOrder() {
        ExpressOrderListActivity a = open();
        int before = a.getDataList().size();
        View row = row(a, "KD2026120100001");
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_swipe_delete).getVisibility());
        row.findViewById(R.id.txt_delete_order).performClick();
        // Waiting for canLoad as well as the toast lets the reload after the delete finish before
        // the data is counted.
        StandIn.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && a.canLoad());

        assertEquals(before - 1, a.getDataList().size());
        for (int i = 0; i < a.getDataList().size(); i++) assertTrue(!"KD2026120100001".equals(a.getDataList().get(i).no));
    }

    @Test
    public void emptyListOffersToOrder() {
        // The orders are copied first, because clear empties the store's own list.
        List<JsonObject> orders = new ArrayList<>(store.list("express_orders"));
        store.list("express_orders").clear();
        ExpressOrderListActivity a = open();
        // Put back once open has returned, when the empty answer has already arrived, so the
        // screen still shows the empty view.
        store.list("express_orders").addAll(orders);
        TextView button = a.findViewById(R.id.layout_empty_tv_sure);
        assertEquals("立即下单", button.getText().toString());
        // The empty view's button starts the ordering screen and finishes the list.
        button.performClick();

        assertEquals(ExpressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
