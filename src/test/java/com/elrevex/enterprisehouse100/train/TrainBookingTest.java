/*
 * Robolectric tests that walk the train screens from end to end: the home search, station pickers,
 * the train list, the seat detail, and the rob form with its train, seat and date pickers. The rob
 * form is also checked when its departure comes from location, and when it is filled in from an
 * approval order. The store comes from the StandIn server. Each test fixes the clock with
 * TrainClock.at(12, 0), and tearDown restores the JVM default time zone. A picker is driven in a
 * fixed order. First the host is clicked and its for-result intent is peeked, not removed. Then
 * the picker activity is opened with that intent and used. Finally pick() removes the queued
 * intent and delivers the picker's result back to the host.
 */
package com.elrevex.enterprisehouse100.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.dialog.TrainTipDialog;
import com.elrevex.enterprisehouse100.train.activity.TrainDetailActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainHomeActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainRobBookActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainRobDateActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainRobOrderActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainRobSeatActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainRobServerActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainServiceActivityKT;
import com.elrevex.enterprisehouse100.train.activity.TrainTipActivityKT;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.train.station.TrainStation;
import com.elrevex.enterprisehouse100.train.station.TrainStationActivity;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarActivity;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TrainBookingTest {
    private Store store;

    @Before
    public void setUp() {
        store = StandIn.server().store();
        TrainClock.at(12, 0);
    }

    @After
    public void tearDown() {
        // The default time zone is process-wide, so it is reset to TrainClock.REAL after each
        // test, even a failed one.
        TimeZone.setDefault(TrainClock.REAL);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible, so views and initial
        // requests exist on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next launch in order.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The started picker answers (it must have been started for result). */
    private static Intent pick(Activity host, Activity picker) {
        // Removes the for-result entry and hands its intent to receiveResult, which matches the
        // queued request code and calls the host's onActivityResult. The picker must already have
        // set its result.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        Intent answer = shadowOf(picker).getResultIntent();
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), answer);
        return answer;
    }

    private static Activity station(Intent intent, int row) {
        Activity a = open(TrainStationActivity.class, intent);
        ListView list = a.findViewById(R.id.train_list_lv);
        // A null view is enough here because the click handler is expected to work from the
        // position alone.
        list.performItemClick(null, row, row);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static Trains g1() {
        // Finds the "trains" record whose train_no is G1, turns it back into JSON text and parses
        // it into Trains.
        return JsonUtil.fromJson(store().find("trains", "train_no", "G1").toString(), Trains.class);
    }

    /**
     * Static so that static helpers like g1() can reach the store without the instance field.
     */
    private static Store store() {
        return StandIn.server().store();
    }

    @Test
    public void homeSearchesTrainsAndBooksASeat() {
        TrainHomeActivityKT home = open(TrainHomeActivityKT.class, new Intent());
        home.findViewById(R.id.train_home_tv_search).performClick();
        // Searching before any departure is chosen only shows a toast.
        assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.train_home_tv_from).performClick();
        // Peek rather than get, so the entry stays queued for pick().
        Intent fromPicker = shadowOf(home).peekNextStartedActivityForResult().intent;
        pick(home, station(fromPicker, 0));
        home.findViewById(R.id.train_home_tv_togo).performClick();
        Intent toPicker = shadowOf(home).peekNextStartedActivityForResult().intent;
        Activity toStations = open(TrainStationActivity.class, toPicker);
        // The destination picker offers five stations; row 0 is chosen.
        assertEquals(5, ((ListView) toStations.findViewById(R.id.train_list_lv)).getCount());
        ((ListView) toStations.findViewById(R.id.train_list_lv)).performItemClick(null, 0, 0);
        pick(home, toStations);
        assertEquals("北京", text(home, R.id.train_home_tv_from));
        assertEquals("上海", text(home, R.id.train_home_tv_togo));

        home.findViewById(R.id.train_home_tv_search).performClick();
        TrainServiceActivityKT service = open(TrainServiceActivityKT.class, next(home, TrainServiceActivityKT.class));
        ListView trains = service.findViewById(R.id.train_list_lv);
        // The test treats a non-null adapter as the sign that the train query has answered.
        StandIn.await(() -> trains.getAdapter() != null);
        assertEquals(3, trains.getCount());
        trains.performItemClick(null, 0, 0);
        Intent toDetail = next(service, TrainDetailActivityKT.class);
        assertTrue(toDetail.getStringExtra("queryKey").startsWith("beijing-shanghai-"));

        TrainDetailActivityKT detail = open(TrainDetailActivityKT.class, toDetail);
        ListView seats = detail.findViewById(R.id.train_list_lv);
        // The option buttons lead to different screens by row: row 2 books directly, while row 1
        // opens the rob form with G1 and that seat.
        row(seats, 2).findViewById(R.id.train_detail_tbv_option).performClick();
        Intent booking = next(detail, TrainOrderActivityKT.class);
        assertEquals("二等座", ((Seat) booking.getSerializableExtra("Seats")).seatName);
        row(seats, 1).findViewById(R.id.train_detail_tbv_option).performClick();
        Intent rob = next(detail, TrainRobBookActivityKT.class);
        assertEquals("G1", ((Trains) rob.getSerializableExtra("Trains")).train_no);
        assertEquals("一等座", ((Seat) rob.getSerializableExtra("Seats")).seatName);

        home.findViewById(R.id.train_home_tv_tip).performClick();
        TrainTipActivityKT tip = open(TrainTipActivityKT.class, next(home, TrainTipActivityKT.class));
        // The tip screen lists seven entries.
        assertEquals(7, ((ListView) tip.findViewById(R.id.train_tip_lv)).getCount());
    }

    private TrainRobBookActivityKT robFromDetail() {
        Trains g1 = g1();
        // Builds the extras the detail screen sends to the rob form: G1, its seat at index 1,
        // today's date, both stations and queryKey "k1". The form starts with one train tag and
        // one seat tag.
        Intent intent = new Intent().putExtra("title", "抢票").putExtra("Trains", g1).putExtra("Seats", g1.seats.get(1))
                .putExtra("CalendarDate", new CalendarDate()).putExtra("from", new TrainStation("北京", "beijing"))
                .putExtra("togo", new TrainStation("上海", "shanghai")).putExtra("queryKey", "k1");
        return open(TrainRobBookActivityKT.class, intent);
    }

    private static int tags(Activity a, int id) {
        // Counts the children of a tag container, one per chosen train or seat.
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    @Test
    public void robFormPicksTrainsSeatsAndDatesThenBooks() {
        TrainRobBookActivityKT rob = robFromDetail();
        assertEquals(1, tags(rob, R.id.train_rob_book_gv_train_no));
        // The right toolbar action opens the tip dialog.
        rob.findViewById(R.id.toolbar_tv_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TrainTipDialog);

        rob.findViewById(R.id.train_rob_book_ll_train).performClick();
        TrainRobServerActivity server = open(TrainRobServerActivity.class, shadowOf(rob).peekNextStartedActivityForResult().intent);
        ListView trains = server.findViewById(R.id.train_list_lv);
        StandIn.await(() -> trains.getAdapter() != null);
        // G1 arrives pre-checked at row 0; row 2 is added, for two trains.
        assertTrue(trains.isItemChecked(0));
        trains.setItemChecked(2, true);
        server.findViewById(R.id.toolbar_tv_right).performClick();
        Intent answer = pick(rob, server);
        // The answer carries a query key recomputed from the stations and today, not the "k1"
        // passed in.
        assertEquals("beijing-shanghai-" + new CalendarDate().yyyy_MM_dd, answer.getStringExtra("queryKey"));
        assertEquals(2, tags(rob, R.id.train_rob_book_gv_train_no));
        // Changing trains empties the seat tags, so booking is refused until a seat is chosen
        // again.
        assertEquals(0, tags(rob, R.id.train_rob_book_gv_train_seat));
        rob.findViewById(R.id.train_rob_book_tbv_rob).performClick();
        assertEquals("请先选择坐席", ShadowToast.getTextOfLatestToast());

        rob.findViewById(R.id.train_rob_book_ll_seat).performClick();
        TrainRobSeatActivity seats = open(TrainRobSeatActivity.class, shadowOf(rob).peekNextStartedActivityForResult().intent);
        ListView seatList = seats.findViewById(R.id.train_list_lv);
        // Four seats are offered; the one at row 3 is later read back by its name in the order
        // extras.
        assertEquals(4, seatList.getCount());
        seatList.setItemChecked(3, true);
        seats.findViewById(R.id.toolbar_tv_right).performClick();
        pick(rob, seats);
        assertEquals(1, tags(rob, R.id.train_rob_book_gv_train_seat));

        rob.findViewById(R.id.train_rob_book_rl_date).performClick();
        // Removed rather than peeked, because the calendar result is built by hand below and
        // delivered with receiveResult.
        Intent calendar = shadowOf(rob).getNextStartedActivityForResult().intent;
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        CalendarDate first = new CalendarDate(day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        CalendarDate second = new CalendarDate(day);
        ArrayList<CalendarDate> chosen = new ArrayList<>();
        chosen.add(first);
        chosen.add(second);
        // Fakes the calendar returning today and tomorrow; the form then starts the date screen,
        // which is opened from the peeked intent.
        shadowOf(rob).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("CalendarDate", chosen));
        TrainRobDateActivityKT dates = open(TrainRobDateActivityKT.class, shadowOf(rob).peekNextStartedActivityForResult().intent);
        row(dates.findViewById(R.id.train_list_lv), 1).findViewById(R.id.train_rob_date_iv_choice).performClick();
        dates.findViewById(R.id.toolbar_tv_right).performClick();
        pick(rob, dates);
        // The date line joins the picked days with a full-width comma, second day first.
        assertEquals(second.MM_dd + "，" + first.MM_dd, text(rob, R.id.train_rob_book_tv_date));

        rob.findViewById(R.id.train_rob_book_tbv_rob).performClick();
        // Booking sends every choice to the rob order screen: two trains, the chosen seat, both
        // dates and the recomputed query key.
        Intent order = next(rob, TrainRobOrderActivityKT.class);
        assertEquals(2, ((ArrayList<?>) order.getSerializableExtra("Trains")).size());
        assertEquals("动卧", ((Seat) ((ArrayList<?>) order.getSerializableExtra("Seats")).get(0)).seatName);
        assertEquals(2, ((ArrayList<?>) order.getSerializableExtra("CalendarDate")).size());
        assertEquals(answer.getStringExtra("queryKey"), order.getStringExtra("queryKey"));
    }

    @Test
    public void stationChangeClearsTrainsAndSeatsButKeepsTheDate() {
        TrainRobBookActivityKT rob = robFromDetail();
        String date = text(rob, R.id.train_rob_book_tv_date);
        rob.findViewById(R.id.train_rob_book_tv_togo).performClick();
        // Row 0 is the same destination already set, and the train and seat tags stay at one each.
        pick(rob, station(shadowOf(rob).peekNextStartedActivityForResult().intent, 0));
        assertEquals("上海", text(rob, R.id.train_rob_book_tv_togo));
        assertEquals(1, tags(rob, R.id.train_rob_book_gv_train_no));
        assertEquals(1, tags(rob, R.id.train_rob_book_gv_train_seat));

        rob.findViewById(R.id.train_rob_book_tv_from).performClick();
        // A different departure, row 1, clears the train and seat tags but keeps the date text.
        // Booking then asks for a train first.
        pick(rob, station(shadowOf(rob).peekNextStartedActivityForResult().intent, 1));
        assertEquals("杭州", text(rob, R.id.train_rob_book_tv_from));
        assertEquals(0, tags(rob, R.id.train_rob_book_gv_train_no));
        assertEquals(0, tags(rob, R.id.train_rob_book_gv_train_seat));
        assertEquals(date, text(rob, R.id.train_rob_book_tv_date));
        rob.findViewById(R.id.train_rob_book_tbv_rob).performClick();
        assertEquals("请先选择车次", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void robFormLocatesTheDepartureOrTakesTheApprovedOrder() {
        Application app = RuntimeEnvironment.getApplication();
        // With coarse location granted, the form fills the departure by itself, and the test waits
        // until that text is not empty.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        TrainRobBookActivityKT rob = open(TrainRobBookActivityKT.class, new Intent().putExtra("title", "抢票"));
        StandIn.await(() -> !text(rob, R.id.train_rob_book_tv_from).isEmpty());
        assertEquals("北京", text(rob, R.id.train_rob_book_tv_from));
        rob.findViewById(R.id.train_rob_book_iv_swap).performClick();
        // Swapping needs a destination, and the seat picker needs trains first; both only show
        // toasts.
        assertEquals("请选择到达城市", ShadowToast.getTextOfLatestToast());
        rob.findViewById(R.id.train_rob_book_ll_seat).performClick();
        assertEquals("请先选择车次", ShadowToast.getTextOfLatestToast());

        // An empty city with coordinates set makes the test expect the departure to come from the
        // coordinates.
        System.setProperty("location.city", "");
        System.setProperty("location.lat", "31.23");
        System.setProperty("location.lng", "121.47");
        try {
            // The location preferences are cleared before the second form opens.
            app.getSharedPreferences("EnterPrise_Location", 0).edit().clear().commit();
            TrainRobBookActivityKT byCoordinates = open(TrainRobBookActivityKT.class, new Intent().putExtra("title", "抢票"));
            StandIn.await(() -> text(byCoordinates, R.id.train_rob_book_tv_from).equals("上海"));
        } finally {
            System.clearProperty("location.city");
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }

        // A stored order passed as approvalDetail, together with the approval ids, prefills the
        // stations and date.
        TrainOrderList order = JsonUtil.fromJson(store.find("train_orders", "no", "T202612020002").toString(), TrainOrderList.class);
        TrainRobBookActivityKT approval = open(TrainRobBookActivityKT.class, new Intent().putExtra("approvalDetail", order)
                .putExtra("approve_id", 7).putExtra("approve_item_id", "71"));
        assertEquals("北京", text(approval, R.id.train_rob_book_tv_from));
        assertTrue(text(approval, R.id.train_rob_book_tv_date).startsWith("01月22日"));
        approval.findViewById(R.id.train_rob_book_tv_from).performClick();
        // In approval mode, tapping the departure starts no picker.
        assertNull(shadowOf(approval).getNextStartedActivity());

        TrainOrderList booked = JsonUtil.fromJson(store.find("train_orders", "no", "T202612010001").toString(), TrainOrderList.class);
        // The service list opened from a booked approval order shows three trains and that order's
        // date.
        TrainServiceActivityKT service = open(TrainServiceActivityKT.class, new Intent().putExtra("approvalDetail", booked)
                .putExtra("approve_id", 7).putExtra("approve_item_id", "71"));
        ListView trains = service.findViewById(R.id.train_list_lv);
        StandIn.await(() -> trains.getAdapter() != null);
        assertEquals(3, trains.getCount());
        assertEquals("2027年01月20日", text(service, R.id.train_list_tv_info));
    }
}
