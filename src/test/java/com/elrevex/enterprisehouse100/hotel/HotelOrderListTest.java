/*
 * Checks the hotel order list: row contents, the menu that hides and shows discarded orders or
 * opens the contact dialog, opening an order, deleting one, and the booking offer on an empty
 * list. open() builds the list and waits on canLoad as its sign that a load has finished. The list
 * and rows fields are then shared by the helpers. The store's order list is held directly, so its
 * size tracks what the server holds after each request.
 */
package com.elrevex.enterprisehouse100.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderListTest {
    private HotelOrderListActivity list;
    private ListView rows;

    /**
     * Rebuilds the activity and waits until canLoad reports true, so rows holds the finished load.
     */
    private void open() {
        list = Robolectric.buildActivity(HotelOrderListActivity.class).setup().get();
        rows = list.findViewById(R.id.base_order_lv);
        StandIn.await(list::canLoad);
    }

    private View row(int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    /**
     * Opens the more-icon popup and clicks menu item position, building that row view to pass with
     * the click.
     */
    private void tapMenu(int position) {
        list.getMoreIcon().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void listsHidesDiscardedOpensAndDeletesOrders() {
        List<JsonObject> orders = StandIn.server().store().list("hotel_orders");
        open();
        assertEquals(orders.size(), rows.getAdapter().getCount());
        assertEquals("示例大酒店(人民广场店)", ((TextView) row(0).findViewById(R.id.hotel_order_list_tv_name)).getText().toString());
        assertEquals("2晚 1间", ((TextView) row(0).findViewById(R.id.hotel_order_list_tv_info)).getText().toString());

        // Menu item 0 is a toggle: the first tap reloads with one order fewer, and the second
        // reloads with all orders again.
        tapMenu(0);
        StandIn.await(list::canLoad);
        assertEquals(orders.size() - 1, rows.getAdapter().getCount());
        tapMenu(0);
        StandIn.await(list::canLoad);
        assertEquals(orders.size(), rows.getAdapter().getCount());
        tapMenu(1);
        // Menu item 1 shows a ServerContactDialog instead of reloading.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServerContactDialog);

        row(0).findViewById(R.id.hotel_order_list_ll_content).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HotelOrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("H2026120101", next.getStringExtra("order_no"));
        // The order's start date goes along as a CalendarDate, so the info screen gets the stay
        // dates without asking for them.
        assertEquals("12月20日", ((CalendarDate) next.getSerializableExtra("start_calendar")).month_day);

        row(2).findViewById(R.id.hotel_order_tv_delete).performClick();
        // Deleting row 2 leaves two rows. The held list is the store's own, so it shrinks too;
        // this deletion is not undone.
        StandIn.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals(2, orders.size());
    }

    @Test
    public void anEmptyListOffersBooking() {
        List<JsonObject> orders = StandIn.server().store().list("hotel_orders");
        // Copied before clear() empties the store's live list, and added back in finally.
        List<JsonObject> kept = new ArrayList<>(orders);
        orders.clear();
        try {
            open();
            // The empty layout's button is read through getEmptyLayout once the empty load has
            // finished.
            TextView book = list.getEmptyLayout().layout_empty_tv_sure;
            assertEquals("立即下单", book.getText().toString());
            book.performClick();
            assertEquals(HotelBookActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            assertTrue(list.isFinishing());
        } finally {
            orders.addAll(kept);
        }
    }
}
