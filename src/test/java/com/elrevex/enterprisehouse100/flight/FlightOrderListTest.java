/*
 * Checks the domestic and international flight order lists against the StandIn server's store: row
 * contents, which rows allow deletion, where a row tap leads, and what an empty list offers. Each
 * test opens a list and waits until its adapter has rows. It then inflates rows through the
 * adapter and clicks views inside them. Tests that change a store list put the removed entries
 * back afterwards, so the other tests see the same orders.
 */
package com.elrevex.enterprisehouse100.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneBookActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneNewInfoActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightHomeActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity;
import com.elrevex.enterprisehouse100.flight.labour.IntlFlightOrderListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FlightOrderListTest {
    /**
     * The store's lists are the objects the server reads, so changes made through them show up in
     * later requests, and the tests must undo them.
     */
    private Store store;

    @Before
    public void setUp() {
        // Each test gets the server and its store before any activity is built, so the first list
        // request is served.
        store = StandIn.server().store();
    }

    /**
     * Blocks until the list's adapter reports at least one row, so row() never asks for a position
     * that has not loaded.
     */
    private static <T extends Activity> T openList(Class<T> cls) {
        T a = Robolectric.buildActivity(cls, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.base_order_lv);
        StandIn.await(() -> list.getAdapter().getCount() > 0);
        return a;
    }

    /**
     * Passes null as the view to reuse, so the adapter builds a new row view from its current data
     * on each call.
     */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.base_order_lv);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void domesticRowsShowTheOrderAndOpenItsDetail() {
        FlightOrderListActivityKT a = openList(FlightOrderListActivityKT.class);
        View first = row(a, 0);
        assertEquals("2026-12-01", text(first, R.id.order_date));
        assertEquals("张三、李四、王五", text(first, R.id.passenger_text));
        assertEquals("￥1280", text(first, R.id.price));
        assertEquals("2026-12-20 至 2026-12-20", text(first, R.id.date));
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_swipe_delete).getVisibility());
        // Row 2 is an order with no price text and no swipe-to-delete area, unlike row 0.
        assertEquals("", text(row(a, 2), R.id.price));
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.rl_swipe_delete).getVisibility());

        // Clicking item_layout opens the domestic order detail with that order's number.
        first.findViewById(R.id.item_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaneNewInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("F1001", next.getStringExtra("order_no"));
    }

    @Test
    public void deleteRemovesADeletableOrderAndEmptyListOffersBooking() {
        FlightOrderListActivityKT a = openList(FlightOrderListActivityKT.class);
        // The order is fetched before the delete so that the list check below can look for this
        // exact object.
        JsonObject cancelled = store.find("flight_orders", "no", "F1004");
        // Row 3 holds the order fetched above; clicking its delete button sends the delete
        // request.
        row(a, 3).findViewById(R.id.hotel_order_tv_delete).performClick();
        // Polls until the store's list has three entries, which means the deletion has reached the
        // server.
        StandIn.await(() -> store.list("flight_orders").size() == 3);
        assertFalse(store.list("flight_orders").contains(cancelled));
        // Re-adding puts the order at the end of the list rather than its old index, but it
        // restores the list for the empty-list check and later tests.
        store.list("flight_orders").add(cancelled);

        emptyListOffersBooking(FlightOrderListActivityKT.class, "flight_orders", PlaneBookActivity.class);
    }

    /** With the store's list emptied, the list's 立即下单 opens the booking screen and closes the list. */
    private void emptyListOffersBooking(Class<? extends Activity> cls, String key, Class<?> booking) {
        // The copy is taken before clear() because store.list returns the live list, which clear()
        // empties.
        List<JsonObject> all = new ArrayList<>(store.list(key));
        store.list(key).clear();
        try {
            Activity empty = Robolectric.buildActivity(cls, new Intent()).setup().get();
            TextView button = empty.findViewById(R.id.layout_empty_tv_sure);
            // Waits for the empty layout's button to show 立即下单, which only happens once the empty
            // result has been handled; contentEquals compares against the CharSequence directly.
            StandIn.await(() -> "立即下单".contentEquals(button.getText()));
            button.performClick();
            assertEquals(booking.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
            assertTrue(empty.isFinishing());
        } finally {
            // Restores the entries in finally, so a failing assertion still leaves the store as it
            // was for other tests.
            store.list(key).addAll(all);
        }
    }

    @Test
    public void intlRowsShowBothLegsAndOpenTheOrder() {
        IntlFlightOrderListActivity a = openList(IntlFlightOrderListActivity.class);
        // Row 0 is a round trip, so its back_date holds the return departure; for the one-way row
        // 1 the same view holds the arrival time.
        View back = row(a, 0);
        assertEquals("北京", text(back, R.id.start_city));
        assertEquals("东京", text(back, R.id.end_city));
        assertEquals("去程时间:2026-12-10 08:30", text(back, R.id.date));
        assertEquals("返程时间:2026-12-15 14:30", text(back, R.id.back_date));
        assertEquals("SAN ZHANG、SI LI", text(back, R.id.passenger_text));
        View single = row(a, 1);
        assertEquals("北京", text(single, R.id.start_city));
        assertEquals("东京", text(single, R.id.end_city));
        assertEquals("到达时间:2026-12-12 14:50", text(single, R.id.back_date));

        single.findViewById(R.id.item_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FlightInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("IF10002", next.getStringExtra("order_no"));
    }

    @Test
    public void intlOrderWithoutSegmentsIsListed() {
        // deepCopy keeps the original order intact while the copy's segment array is replaced with
        // an empty one.
        JsonObject bare = store.list("intl_flight_orders").get(0).deepCopy();
        bare.getAsJsonObject("service_order").add("international_flight_segments", new JsonArray());
        // Inserting at index 0 makes the segment-less order the first row.
        store.list("intl_flight_orders").add(0, bare);
        try {
            IntlFlightOrderListActivity a = openList(IntlFlightOrderListActivity.class);
            assertEquals("北京", text(row(a, 0), R.id.start_city));
            // With no segments the row still shows the city, and leaves the date view empty.
            assertEquals("", text(row(a, 0), R.id.date));
        } finally {
            // JsonObject compares by content, and the copy differs from the original in its empty
            // segment array, so only the inserted copy is removed.
            store.list("intl_flight_orders").remove(bare);
        }
    }

    @Test
    public void intlEmptyListOffersBooking() {
        emptyListOffersBooking(IntlFlightOrderListActivity.class, "intl_flight_orders", FlightHomeActivity.class);
    }
}
