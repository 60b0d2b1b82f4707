/*
 * Robolectric tests of the estimate order list and its detail, fed by the receptions in the shared
 * store, which starts with three orders. Tests add copies whose numbers start with RT, either to
 * reach a second page or to have an order to delete. tearDown drops every RT entry, so only the
 * three seeded orders remain.
 */
package com.elrevex.enterprisehouse100.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderDetailActivity;
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderListActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ReceptionTest {
    private final Store store = StandIn.server().store();

    @After
    public void tearDown() {
        store.list("receptions").removeIf(r -> r.get("no").getAsString().startsWith("RT"));
    }

    private static EstimateOrderListActivity open() {
        EstimateOrderListActivity a = Robolectric.buildActivity(EstimateOrderListActivity.class).setup().get();
        // The first page must have loaded before tests read getDataList.
        StandIn.await(a::canLoad);
        return a;
    }

    private static View row(EstimateOrderListActivity a, String no) {
        ListView list = a.findViewById(R.id.base_order_lv);
        for (int i = 0; i < a.getDataList().size(); i++) {
            // Searches the activity's data by order number and builds the matching row fresh from
            // the adapter; an unknown number fails the test.
            if (no.equals(a.getDataList().get(i).no)) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no row for " + no);
    }

    @Test
    public void listsPagesAndOpensAnOrder() {
        JsonObject seed = store.find("receptions", "no", "R20261201001");
        // Twenty copies plus the three seeded orders make 23, so the first page shows 20 and three
        // are left for the next page.
        for (int i = 0; i < 20; i++) {
            JsonObject extra = seed.deepCopy();
            extra.addProperty("no", "RT" + i);
            store.add("receptions", extra);
        }
        EstimateOrderListActivity a = open();
        assertEquals(20, a.getDataList().size());
        ListView list = a.findViewById(R.id.base_order_lv);
        // Tells the refresh layout that the last of 20 items is visible, which makes the list ask
        // for the next page.
        a.getRefreshLayout().onScroll(list, 0, 20, 20);
        StandIn.await(() -> a.getDataList().size() == 23);

        View row = row(a, "R20261202002");
        assertEquals("望京SOHO", ((TextView) row.findViewById(R.id.order_list_tv_depart)).getText().toString());
        assertEquals("待支付", ((TextView) row.findViewById(R.id.order_list_tv_status)).getText().toString());
        // R20261202002 is a pending-payment trip from 望京SOHO, and its delete control is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.rl_swipe_delete).getVisibility());
        row.findViewById(R.id.card_content).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EstimateOrderDetailActivity.class.getName(), next.getComponent().getClassName());

        EstimateOrderDetailActivity d = Robolectric.buildActivity(EstimateOrderDetailActivity.class, next).setup().get();
        TextView info = d.findViewById(R.id.plain_target_tv_info);
        // The detail fills its info text after loading, so the test waits for the 送机 label before
        // checking the route.
        StandIn.await(() -> info.getText().toString().contains("送机"));
        assertTrue(info.getText().toString().contains("望京SOHO - 大兴国际机场"));
    }

    @Test
    public void swipeDeleteRemovesADeletableOrder() {
        // The copy of R20261203003 gets the number RT-del through the object that add returns.
        store.add("receptions", store.find("receptions", "no", "R20261203003").deepCopy()).addProperty("no", "RT-del");
        EstimateOrderListActivity a = open();
        row(a, "RT-del").findViewById(R.id.rl_swipe_delete).performClick();
        // Three rows left means the copy is gone; a toast confirms the delete, and the store no
        // longer lists RT-del.
        StandIn.await(() -> a.getDataList().size() == 3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(store.list("receptions").stream().noneMatch(r -> r.get("no").getAsString().equals("RT-del")));
    }
}
