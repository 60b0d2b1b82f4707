/*
 * Robolectric tests that drive the international flight booking screens the way a user would,
 * checking what each screen shows and what reaches the StandIn server's store. A search intent
 * opens the result list, a clicked row starts the detail screen, and the detail's confirm button
 * starts the order form; the helpers follow each step by popping the intent the previous activity
 * started and opening its target. Picker screens for passengers, contacts and remarks are not
 * opened; their results are fed straight back through receiveResult. Tests that write orders or
 * edit store data undo those changes in finally blocks, because the store is shared across tests.
 */
package com.elrevex.enterprisehouse100.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.activity.*;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.unified.personal.ContactEditActivity;
import com.elrevex.enterprisehouse100.unified.personal.bean.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FlightBookingTest {
    /**
     * Server-side data the tests read to check what the app sent, and change to set up cases such
     * as no offered insurance.
     */
    private Store store;

    @Before
    public void setUp() {
        // Fetched before each test, and the user is signed in, so every activity starts from a
        // logged-in session.
        store = StandIn.server().store();
        StandIn.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the activity and runs it through create, start and resume, so its views exist when
     * the test reads them.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits until the activity has started another one, then takes that intent off the queue so
     * the next call sees only later starts, and fails unless its target is the expected class.
     */
    private static Intent next(Activity a, Class<?> cls) {
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh row view with no recycled view, so a click on it only reaches
     * listeners the adapter set on the row itself.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A null return date means a one-way search: isSingle is then true and back_date stays null.
     */
    private static Intent search(String backDate) {
        return new Intent().putExtra("fromCity", new City("北京/Beijing")).putExtra("togoCity", new City("东京/Tokyo"))
                .putExtra("date", "2027-01-10").putExtra("back_date", backDate).putExtra("isSingle", backDate == null);
    }

    /**
     * Each passenger gets one certificate numbered "E100" plus the id, so cards of different
     * passengers differ; birthday, flight id type and expiry drive the form's age and card checks.
     */
    static CommonContact passenger(int id, String birthday, String cardType, String expires) {
        CommonContact c = new CommonContact();
        c.id = id;
        c.name = "张三";
        c.surname = "ZHANG";
        c.given_name = "SAN" + id;
        c.mobile = "13800000000";
        c.sex = "male";
        c.birthday = birthday;
        Certificate card = new Certificate("E100" + id, "passport", "护照");
        card.international_flight_id_type = cardType;
        card.expired_at = expires;
        c.certificates.add(card);
        return c;
    }

    private static void pick(Activity form, CommonContact... passengers) {
        form.findViewById(R.id.select_passenger).performClick();
        // The request intent is kept so receiveResult can answer that exact request as if the
        // picker returned the list.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(passengers))));
        // Without clearing, the picker request would stay queued and a later next() call could
        // pick it up instead of the booking intent.
        shadowOf(form).clearNextStartedActivities();
    }

    /**
     * Defaults to waiting for the two insurances the one-way form offers.
     */
    private FlightOrderActivity oneWayForm(ActivityController<FlightDetailActivity>[] detailOut) {
        return oneWayForm(detailOut, 2);
    }

    /** The one-way order form of CA925 on 2027-01-10, reached through search and detail. */
    private FlightOrderActivity oneWayForm(ActivityController<FlightDetailActivity>[] detailOut, int insuranceCount) {
        FlightServiceActivity service = open(FlightServiceActivity.class, search(null));
        ListView list = service.findViewById(R.id.flight_service_list);
        // Results arrive asynchronously, so the first row is clicked only once both flights are
        // listed.
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        row(list, 0).performClick();
        // Kept as a controller rather than a bare activity so a caller that passes detailOut can
        // drive its lifecycle later.
        ActivityController<FlightDetailActivity> detail = Robolectric.buildActivity(FlightDetailActivity.class, next(service, FlightDetailActivity.class)).setup();
        if (detailOut != null) detailOut[0] = detail;
        detail.get().findViewById(R.id.comfirm).performClick();
        FlightOrderActivity form = open(FlightOrderActivity.class, next(detail.get(), FlightOrderActivity.class));
        RecyclerView insurances = form.findViewById(R.id.insurance_list_view);
        // The form is returned only after its insurance list has loaded, because the totals
        // checked by tests depend on it.
        StandIn.await(() -> insurances.getAdapter().getItemCount() == insuranceCount);
        return form;
    }

    /** The return-trip order form of the first outbound and return flights of 2027-01-10 and 2027-01-15. */
    private FlightDoubleOrderActivity returnForm(int insuranceCount) {
        // Passing a return date makes the search a round trip, so clicking an outbound row opens
        // the return-flight list.
        FlightServiceActivity service = open(FlightServiceActivity.class, search("2027-01-15"));
        ListView outbound = service.findViewById(R.id.flight_service_list);
        StandIn.await(() -> outbound.getAdapter().getCount() == 2);
        row(outbound, 0).performClick();
        FlightDoubleServiceActivity back = open(FlightDoubleServiceActivity.class, next(service, FlightDoubleServiceActivity.class));
        // Row 1 of the unsorted return list is the one whose fare gives the ￥5636 total checked in
        // the no-insurance test.
        row(back.findViewById(R.id.flight_back_listview), 1).performClick();
        FlightDoubleDetailActivity detail = open(FlightDoubleDetailActivity.class, next(back, FlightDoubleDetailActivity.class));
        detail.findViewById(R.id.order_confirm).performClick();
        FlightDoubleOrderActivity order = open(FlightDoubleOrderActivity.class, next(detail, FlightDoubleOrderActivity.class));
        RecyclerView insurances = order.findViewById(R.id.insurance_list_view);
        StandIn.await(() -> insurances.getAdapter().getItemCount() == insuranceCount);
        return order;
    }

    /** Passenger 1 whose chosen (preselected) card is its second, a GA card G1001; passenger 2 with no card. */
    private static CommonContact[] secondCardAndNoCard() {
        // Passenger 1 keeps its passport first and gets the preselected GA card second, so the
        // order must send the preselected card, not the first one.
        CommonContact second = passenger(1, "1990-05-01", "PP", "2035-01-01"), none = passenger(2, "1985-05-01", "PP", "2035-01-01");
        Certificate chosen = new Certificate("G1001", "gangao", "港澳通行证");
        chosen.international_flight_id_type = "GA";
        chosen.expired_at = "2035-01-01";
        chosen.preselected = true;
        second.certificates.add(chosen);
        // Passenger 2 ends up with no certificate at all.
        none.certificates.clear();
        return new CommonContact[]{second, none};
    }

    @Test
    public void oneWayIsBookedFromHomeThroughDetailToTheOrder() {
        FlightHomeActivity home = open(FlightHomeActivity.class, new Intent());
        home.findViewById(R.id.flight_home_search).performClick();
        Intent searchIntent = next(home, FlightServiceActivity.class);
        assertEquals("东京/Tokyo", ((City) searchIntent.getSerializableExtra("togoCity")).short_name);

        @SuppressWarnings("unchecked")
        ActivityController<FlightDetailActivity>[] detail = new ActivityController[1];
        FlightOrderActivity form = oneWayForm(detail);
        // The detail shows the fare with one decimal; the form below shows totals without the
        // fraction.
        assertEquals("￥2736.8", text(detail[0].get(), R.id.price));
        assertEquals("剩5张", text(detail[0].get(), R.id.remain_seat));
        pick(form, passenger(1, "1990-05-01", "PP", "2035-01-01"));
        // The contact line is surname, a space, given name, two spaces, then the mobile number.
        assertEquals("ZHANG SAN1  13800000000", text(form, R.id.contact_text));
        // One adult at ￥2736.8 plus ￥50 of default insurance gives 2786.8, shown as ￥2786.
        assertEquals("￥2786", text(form, R.id.total_price));

        form.findViewById(R.id.comfirm_order).performClick();
        Intent info = next(form, FlightInfoActivity.class);
        FlightOrderBean placed = (FlightOrderBean) info.getSerializableExtra("OrderData");
        try {
            // The order number from the info screen's extra is used to look up what the server
            // stored.
            String amount = store.find("intl_flight_orders", "no", placed.no).get("amount").getAsString();
            assertEquals("2786.80", amount);
            // The displayed total equals the stored amount cut to an int: 2786.80 becomes 2786.
            assertEquals(text(form, R.id.total_price), "￥" + (int) Double.parseDouble(amount));
            assertEquals("经济舱", info.getStringExtra("cabinType"));
            assertTrue(form.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the created order never leaks into other
            // tests.
            store.remove("intl_flight_orders", "no", placed.no);
        }
    }

    @Test
    public void passengersMustBeAdultsWithASupportedCardValidSixMonthsAfterTheTrip() {
        FlightOrderActivity form = oneWayForm(null);
        ListView passengers = form.findViewById(R.id.passenger_list);
        // Each row holds birthday, card type, expiry and the expected refusal: a 2015 birthday is
        // not an adult; an NI card is not accepted; expiry 2027-06-01 is less than six months
        // after the 2027-01-10 flight.
        String[][] refused = {{"2015-01-01", "PP", "2035-01-01", "只支持成年人购票"},
                {"1990-01-01", "NI", "2035-01-01", "该行程暂不支持身份证,请补充其他证件类型后预订"},
                {"1990-01-01", "PP", "2027-06-01", "您的证件有效期至旅行结束日不足6个月,请更新证件后再预订机票"}};
        for (String[] p : refused) {
            // A valid passenger is sent alongside each refused one; the empty list below shows
            // that one bad passenger rejects the whole selection.
            pick(form, passenger(1, "1990-05-01", "PP", "2035-01-01"), passenger(2, p[0], p[1], p[2]));
            assertEquals(p[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(0, passengers.getAdapter().getCount());
        }
        // A GA card expiring 2027-07-20 is more than six months after 2027-01-10, so both
        // passengers are accepted.
        pick(form, passenger(1, "1990-05-01", "PP", "2035-01-01"), passenger(2, "1980-02-01", "GA", "2027-07-20"));
        assertEquals(2, passengers.getAdapter().getCount());

        // After this click on the consent image, confirming shows the reading-notice toast instead
        // of placing an order.
        form.findViewById(R.id.consent_image).performClick();
        form.findViewById(R.id.comfirm_order).performClick();
        assertEquals("请详细阅读订票须知及危险品乘坐须知", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void totalCountsEachPassengersInsuranceAndItsChosenChild() {
        FlightOrderActivity form = oneWayForm(null);
        pick(form, passenger(1, "1990-05-01", "PP", "2035-01-01"), passenger(2, "1985-05-01", "PP", "2035-01-01"));
        // Two passengers at 2786.8 each make 5573.6, shown as ￥5573.
        assertEquals("￥5573", text(form, R.id.total_price));

        RecyclerView insurances = form.findViewById(R.id.insurance_list_view);
        // RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would find nothing without these calls.
        insurances.measure(0, 0);
        insurances.layout(0, 0, 1000, 1000);
        insurances.getChildAt(0).findViewById(R.id.flight_check_image).performClick();
        Intent childIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ChildInsuranceActivity child = open(ChildInsuranceActivity.class, childIntent);
        ListView children = child.findViewById(R.id.list_view);
        row(children, 1).performClick();
        child.findViewById(R.id.back).performClick();
        // The child screen returns the chosen row's position, here 1.
        assertEquals(1, shadowOf(child).getResultIntent().getIntExtra("selectChildPos", -1));
        shadowOf(form).receiveResult(childIntent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        // Picking child 1 of the first insurance raises the total by 40, from 5573.6 to 5613.6.
        assertEquals("￥5613", text(form, R.id.total_price));

        insurances.getChildAt(1).findViewById(R.id.flight_check_image).performClick();
        // Clicking the second insurance's check drops the total by 40 to ￥5573 again.
        assertEquals("￥5573", text(form, R.id.total_price));
        ListView passengers = form.findViewById(R.id.passenger_list);
        // Unchecking passenger 2 leaves a single passenger at ￥2786.
        row(passengers, 1).findViewById(R.id.flight_check_image).performClick();
        assertEquals("￥2786", text(form, R.id.total_price));
    }

    @Test
    public void contactItineraryRemarkAndRulesOfTheForm() {
        FlightOrderActivity form = oneWayForm(null);
        form.findViewById(R.id.order_email).performClick();
        // The itinerary email needs a contact, so without one an alert is shown and nothing is
        // started.
        assertEquals("请先选择联系人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        CommonContact contact = passenger(3, "1990-05-01", "PP", "2035-01-01");
        // With no surname the expected contact line is "ZHANG SAN", without the id that given_name
        // carries.
        contact.surname = null;
                form.findViewById(R.id.select_contact).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(contact))));
        assertEquals("ZHANG SAN  13800000000", text(form, R.id.contact_text));

        form.findViewById(R.id.edit_text).performClick();
        Intent remark = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("国际机票备注", remark.getStringExtra("title"));
        // The returned remark text is expected on the form's remark field.
        shadowOf(form).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("remark_use", "出差").putExtra("remark_memo", "会议"));
        assertTrue(text(form, R.id.edit_text).contains("会议"));

        form.findViewById(R.id.rule).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        // The rules button opens the form's own dialog type, which must be showing.
        assertTrue(rules instanceof com.elrevex.enterprisehouse100.flight.international.dialog.FlightRuleDialog);
        assertTrue(rules.isShowing());
    }

    @Test
    public void itineraryFillInSavesTheEmailAndKeepsTheCertificates() {
        FlightOrderActivity form = oneWayForm(null);
        form.findViewById(R.id.select_contact).performClick();
        // Contact 2 comes from the store, so saving it on the edit screen updates that same
        // record.
        CommonContact li = JsonUtil.fromJson(store.find("contacts", "id", 2).toString(), CommonContact.class);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(li))));
        form.findViewById(R.id.order_email).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the dialog button run before the started edit screen is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ContactEditActivity edit = open(ContactEditActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
        LinearLayout rows = edit.findViewById(R.id.contact_edit_ll_form);
        // Rows are found by their label text, not by position, and only the email row's value is
        // changed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("邮箱".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.form_tv_key)).getText())) {
                ((TextView) rows.getChildAt(i).findViewById(R.id.form_et_value)).setText("lina@example.com");
            }
        }
        edit.findViewById(R.id.toolbar_tv_right).performClick();
        // Saving is asynchronous; the edit screen finishes once the server has answered.
        StandIn.await(edit::isFinishing);
        try {
            JsonObject saved = store.find("contacts", "id", 2);
            assertEquals("lina@example.com", saved.get("email").getAsString());
            // The stored certificates must still hold the contact's card after only the email was
            // edited.
            assertEquals("E87654321", saved.getAsJsonArray("certificates").get(0).getAsJsonObject().get("no").getAsString());
        } finally {
            // Overwrites the saved email even when an assertion fails, so later tests that load
            // contact 2 do not see this test's value.
            store.find("contacts", "id", 2).addProperty("email", "");
        }
    }

    @Test
    public void detailAsksToSearchAgainAfterFifteenMinutes() throws Exception {
        @SuppressWarnings("unchecked")
        ActivityController<FlightDetailActivity>[] detail = new ActivityController[1];
        oneWayForm(detail);
        // A full pause-to-resume cycle right after opening shows no dialog, as fewer than 15
        // minutes have passed.
        detail[0].pause().stop().restart().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        java.lang.reflect.Field started = FlightDetailActivity.class.getDeclaredField("startTime");
        started.setAccessible(true);
        // Moves the private start time back exactly 15 minutes, so the next resume treats the
        // detail as stale.
        started.setLong(detail[0].get(), System.currentTimeMillis() - 15 * 60 * 1000);
        detail[0].pause().stop().restart().start().resume();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("代理商信息可能有变,请重新查询", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog resets the start time to the present, within a minute of now.
        assertTrue(System.currentTimeMillis() - started.getLong(detail[0].get()) < 60 * 1000);
    }

    @Test
    public void returnTripSortsFiltersAndIsBooked() {
        FlightServiceActivity service = open(FlightServiceActivity.class, search("2027-01-15"));
        ListView outbound = service.findViewById(R.id.flight_service_list);
        StandIn.await(() -> outbound.getAdapter().getCount() == 2);
        row(outbound, 0).performClick();
        Intent backIntent = next(service, FlightDoubleServiceActivity.class);
        // The outbound click passes both return flights along to the return list screen.
        assertEquals(2, ((ArrayList<?>) backIntent.getSerializableExtra("ServiceResult")).size());

        FlightDoubleServiceActivity back = open(FlightDoubleServiceActivity.class, backIntent);
        ListView list = back.findViewById(R.id.flight_back_listview);
        back.findViewById(R.id.filtrate_button_1).performClick();
        // Clicking the first filter button sorts the list so row 1 costs ￥5216.8; a second click
        // reverses the order, putting ￥5636.8 in row 1.
        assertEquals("￥5216.8", ((TextView) row(list, 1).findViewById(R.id.flight_service_price)).getText().toString());
        back.findViewById(R.id.filtrate_button_1).performClick();
        assertEquals("￥5636.8", ((TextView) row(list, 1).findViewById(R.id.flight_service_price)).getText().toString());

        back.findViewById(R.id.filtrate_button_3).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The filter dialog's views are reached by position in its root layout: the Spinner at
        // child 4 is set to entry 2 and child 7 applies the filter.
        ViewGroup form = (ViewGroup) ((ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
        ((Spinner) form.getChildAt(4)).setSelection(2);
        form.getChildAt(7).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) row(list, 1).findViewById(R.id.flight_service_airline)).getText().toString().startsWith("全日空 NH963"));

        row(list, 1).performClick();
        FlightDoubleDetailActivity detail = open(FlightDoubleDetailActivity.class, next(back, FlightDoubleDetailActivity.class));
        // The detail shows the fare of the chosen flights, ￥5216.8.
        assertEquals("￥5216.8", text(detail, R.id.price));
        detail.findViewById(R.id.order_confirm).performClick();
        FlightDoubleOrderActivity order = open(FlightDoubleOrderActivity.class, next(detail, FlightDoubleOrderActivity.class));
        RecyclerView insurances = order.findViewById(R.id.insurance_list_view);
        StandIn.await(() -> insurances.getAdapter().getItemCount() == 3);
        pick(order, passenger(1, "1990-05-01", "PP", "2035-01-01"));
        // ￥5216.8 plus ￥100 of default insurance for one passenger gives 5316.8, shown as ￥5316.
        assertEquals("￥5316", text(order, R.id.total_price));

        order.findViewById(R.id.comfirm_order).performClick();
        Intent info = next(order, FlightDoubleInfoActivity.class);
        FlightOrderBean placed = (FlightOrderBean) info.getSerializableExtra("OrderData");
        try {
            // The stored service order type for this round trip is "2".
            assertEquals("2", store.find("intl_flight_orders", "no", placed.no).getAsJsonObject("service_order").get("order_type").getAsString());
            assertEquals("5316.80", store.find("intl_flight_orders", "no", placed.no).get("amount").getAsString());
        } finally {
            store.remove("intl_flight_orders", "no", placed.no);
        }
    }

    @Test
    public void totalCountsPassengersChosenWhenNoInsuranceIsOffered() {
        // The offered insurances are copied, cleared for the test and put back in finally, so
        // other tests still get them.
        List<JsonObject> all = new ArrayList<>(store.list("intl_insurances"));
        store.list("intl_insurances").clear();
        try {
            FlightOrderActivity form = oneWayForm(null, 0);
            pick(form, passenger(1, "1990-05-01", "PP", "2035-01-01"));
            // With no insurance the total is the bare fare: 2736.8 shown as ￥2736, and 5636.8 as
            // ￥5636 for the round trip.
            assertEquals("￥2736", text(form, R.id.total_price));
            FlightDoubleOrderActivity order = returnForm(0);
            pick(order, passenger(1, "1990-05-01", "PP", "2035-01-01"));
            assertEquals("￥5636", text(order, R.id.total_price));
        } finally {
            store.list("intl_insurances").addAll(all);
        }
    }

    @Test
    public void orderSendsTheChosenCardAndInsuresAPassengerWithoutCard() throws Exception {
        FlightOrderActivity form = oneWayForm(null);
        pick(form, secondCardAndNoCard());
        FlightDoubleOrderActivity order = returnForm(3);
        pick(order, secondCardAndNoCard());
        // buildOrderJson is called directly on each form, so the request bodies are checked
        // without placing any order.
        for (JSONObject body : Arrays.asList(form.buildOrderJson(), order.buildOrderJson())) {
            assertEquals("G1001", body.getJSONObject("igola_order").getJSONArray("passengers").getJSONObject(0).getString("cardNum"));
            // Passenger 2 has no card yet is still listed in the insurance request, under surname
            // and given name.
            assertEquals("ZHANG SAN2", body.getJSONArray("insurance").getJSONObject(0).getJSONArray("passengers").getJSONObject(1).getString("name"));
        }
    }

    @Test
    public void returnTripCardMustBeValidSixMonthsAfterTheReturn() {
        FlightDoubleOrderActivity order = returnForm(3);
        // The return on 2027-01-15 needs a card valid to at least 2027-07-15, so an expiry of
        // 2027-07-12 is refused and no passenger is added.
        pick(order, passenger(1, "1990-05-01", "PP", "2027-07-12"));
        assertEquals("您的证件有效期至旅行结束日不足6个月,请更新证件后再预订机票", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) order.findViewById(R.id.passenger_list)).getAdapter().getCount());
    }
}
