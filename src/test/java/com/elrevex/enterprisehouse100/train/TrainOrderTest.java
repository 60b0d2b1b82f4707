/*
 * Robolectric tests of the train order screens, run against the server data held in StandIn's
 * store: the order list with its open and delete actions, the ticket rows of an order detail, the
 * seat buttons of a train, and the refund and endorse buttons near departure. Seat and ticket
 * states depend on the hour, so each test fixes the local time of day with TrainClock.at, and
 * tearDown puts the real time zone back. Tests that change the store put their changes back
 * afterwards, so each test starts from the same orders.
 */
package com.elrevex.enterprisehouse100.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog;
import com.elrevex.enterprisehouse100.train.activity.TrainDetailActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainRobDetailActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainServiceActivityKT;
import com.elrevex.enterprisehouse100.train.station.TrainStation;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TrainOrderTest {
    private Store store;

    @Before
    public void setUp() {
        // The app's requests read and write this store, so rows added or removed here show up in
        // the screens, and deletions made by the screens show up here.
        store = StandIn.server().store();
        // TrainClock.at picks a GMT offset that makes the local clock read the given time. With
        // UTC at 03:30, the offset is (720 - 210) mod 1440 = 510 minutes, so the default zone
        // becomes GMT+08:30. Offsets above 720 count as negative: 1000 becomes -440, which gives
        // GMT-07:20.
        TrainClock.at(12, 0);
    }

    @After
    public void tearDown() {
        // The default time zone is JVM-wide, so without this the fixed clock would stay in place
        // for whatever runs next.
        TimeZone.setDefault(TrainClock.REAL);
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a row with no recycled view, so the row is bound from the current
        // data even if the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private ListView tickets(String no, boolean approval) {
        Activity a = open(TrainOrderDetailActivityKT.class, new Intent().putExtra("order_no", no).putExtra("isApproval", approval));
        ListView list = a.findViewById(R.id.train_list_lv);
        // The detail sets its adapter only after its tickets arrive, so callers get the list only
        // once it is filled.
        StandIn.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void orderListOpensOrdersAndDeletesADeletableOne() {
        TrainOrderListActivityKT a = open(TrainOrderListActivityKT.class, new Intent());
        ListView list = a.findViewById(R.id.base_order_lv);
        // The store holds three orders: row 0 is issued, row 1 is a ticket-grab order, and row 2
        // is the canceled order that gets deleted.
        StandIn.await(() -> list.getCount() == 3);
        View issued = row(list, 0);
        assertEquals(View.GONE, issued.findViewById(R.id.train_order_list_ll_delete).getVisibility());
        issued.findViewById(R.id.train_order_list_rl_content).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so the
        // check after the second click sees only the rob detail.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(TrainOrderDetailActivityKT.class.getName(), detail.getComponent().getClassName());
        assertEquals("T202612010001", detail.getStringExtra("order_no"));
        View robbing = row(list, 1);
        assertEquals("抢", ((TextView) robbing.findViewById(R.id.train_order_list_tbv_type)).getText().toString());
        robbing.findViewById(R.id.train_order_list_rl_content).performClick();
        assertEquals(TrainRobDetailActivityKT.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Kept before the delete so it can be added back at the end, leaving the store as it was.
        JsonObject canceled = store.find("train_orders", "no", "T202611150003");
        row(list, 2).findViewById(R.id.train_order_list_tv_delete).performClick();
        StandIn.await(() -> list.getCount() == 2);
        assertEquals(2, store.list("train_orders").size());
        store.add("train_orders", canceled);
    }

    @Test
    public void orderDetailListsTicketsWithTheirActions() {
        ListView list = tickets("T202612010001", false);
        View issued = row(list, 0);
        // Row 0 is the issued ticket, and its identity number is shown masked in the middle.
        assertEquals("110101********1234", ((TextView) issued.findViewById(R.id.train_order_detail_tv_ps_no)).getText().toString());
        assertEquals(View.VISIBLE, issued.findViewById(R.id.train_order_detail_tbv_endorse).getVisibility());
        issued.findViewById(R.id.train_order_detail_tbv_endorse).performClick();
        Intent search = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(TrainServiceActivityKT.class.getName(), search.getComponent().getClassName());
        // The endorse search starts from the order's own departure station and travel date.
        assertEquals("beijing", ((TrainStation) search.getSerializableExtra("from")).code);
        assertEquals("2027-01-20", ((CalendarDate) search.getSerializableExtra("CalendarDate")).yyyy_MM_dd);
        issued.findViewById(R.id.train_order_detail_tbv_refund).performClick();
        // Refund on an issued ticket shows a ServerContactDialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServerContactDialog);
        // Row 1 is a child ticket that is already being refunded, so its refund button is hidden.
        View refunding = row(list, 1);
        assertEquals(View.VISIBLE, refunding.findViewById(R.id.train_order_detail_tbv_child).getVisibility());
        assertEquals("退票中", ((TextView) refunding.findViewById(R.id.train_order_detail_tbv_status)).getText().toString());
        assertEquals(View.GONE, refunding.findViewById(R.id.train_order_detail_tbv_refund).getVisibility());

        // With isApproval true, the same order is drawn with the passenger row layout.
        View passenger = row(tickets("T202612010001", true), 0);
        assertEquals("张三", ((TextView) passenger.findViewById(R.id.train_rob_detail_tv_passenger_name)).getText().toString());
    }

    /**
     * Opens train G1 at hour:00 and returns each seat's button text, with (off) appended when the
     * button is disabled, for example 停售(off).
     */
    private String[] options(int hour) {
        TrainClock.at(hour, 0);
        JsonObject g1 = store.find("trains", "train_no", "G1");
        // G1 arrives in the intent as a Trains bean parsed from the store's JSON, and the rows are
        // read right after opening without waiting.
        Intent intent = new Intent().putExtra("Trains", com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil.fromJson(g1.toString(),
                com.elrevex.enterprisehouse100.train.bean.trainlist.Trains.class)).putExtra("CalendarDate", new CalendarDate());
        ListView list = open(TrainDetailActivityKT.class, intent).findViewById(R.id.train_list_lv);
        String[] texts = new String[list.getCount()];
        for (int i = 0; i < texts.length; i++) {
            TextView option = row(list, i).findViewById(R.id.train_detail_tbv_option);
            texts[i] = option.getText() + (option.isEnabled() ? "" : "(off)");
        }
        return texts;
    }

    @Test
    public void seatOptionsFollowTicketsLeftAndTheNightStop() {
        // At noon, the first and last seats offer 预订 and the middle one offers 去抢票. At 23:00,
        // every seat shows 停售 and is disabled.
        assertEquals("预订,去抢票,预订", String.join(",", options(12)));
        assertEquals("停售(off),停售(off),停售(off)", String.join(",", options(23)));
    }

    private View ticketLeaving(int minutesFromNow, int hour) {
        TrainClock.at(hour, 0);
        // Departure is now plus the offset, formatted in the zone TrainClock just set, so at 12:00
        // an offset of 120 gives 14:00 today.
        String departure = DateUtil.format(System.currentTimeMillis() + minutesFromNow * 60000L, "yyyy-MM-dd HH:mm");
        // Round-tripping through a string gives an independent copy, so renaming it and changing
        // departure_at leaves T202612010001 itself untouched.
        JsonObject order = JsonParser.parseString(store.find("train_orders", "no", "T202612010001").toString()).getAsJsonObject();
        order.addProperty("no", "T-LEAVING");
        order.getAsJsonObject("service_order").addProperty("departure_at", departure);
        store.add("train_orders", order);
        try {
            return row(tickets("T-LEAVING", false), 0);
        } finally {
            // Removed in finally so the extra order is gone even if opening the detail throws; the
            // row returned was already built.
            store.remove("train_orders", "no", "T-LEAVING");
        }
    }

    @Test
    public void endorseAndRefundKeepToTheFortyMinuteLimit() {
        int blue = ContextCompat.getColor(org.robolectric.RuntimeEnvironment.getApplication(), R.color.text_blue);
        // 120 and 30 minutes lie either side of the forty-minute limit the test is named for.
        // Refund shows in both cases, but only the farther departure shows it in blue.
        TextView refund = ticketLeaving(120, 12).findViewById(R.id.train_order_detail_tbv_refund);
        assertEquals(View.VISIBLE, refund.getVisibility());
        assertEquals(blue, refund.getCurrentTextColor());
        refund = ticketLeaving(30, 12).findViewById(R.id.train_order_detail_tbv_refund);
        assertEquals(View.VISIBLE, refund.getVisibility());
        assertFalse(blue == refund.getCurrentTextColor());
        // Half an hour after departure, refund is hidden.
        assertEquals(View.GONE, ticketLeaving(-30, 12).findViewById(R.id.train_order_detail_tbv_refund).getVisibility());
        // At 23:00, with departure half an hour past, the endorse button is still shown.
        View night = ticketLeaving(-30, 23);
        assertEquals(View.VISIBLE, night.findViewById(R.id.train_order_detail_tbv_endorse).getVisibility());
    }
}
