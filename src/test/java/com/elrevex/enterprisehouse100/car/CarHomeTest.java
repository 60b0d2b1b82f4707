/*
 * Tests the car home screen with Robolectric, using a granted coarse-location permission and a
 * location set through system properties. Each test signs in, opens the screen and waits for the
 * start label to show the current location. The tests pick an end address from the saved addresses
 * and check the extras handed to the call screen, route to the process screen by the open orders,
 * and check the time picker's labels while TrainClock sets the time of day. tearDown restores the
 * car orders and the default time zone.
 */
package com.elrevex.enterprisehouse100.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.car.activity.CarCallActivity;
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity;
import com.elrevex.enterprisehouse100.car.activity.CarProcessActivity;
import com.elrevex.enterprisehouse100.car.activity.CollectAddressActivity;
import com.elrevex.enterprisehouse100.car.activity.TimePickerDialog2;
import com.elrevex.enterprisehouse100.car.bean.rule.PriceRule;
import com.elrevex.enterprisehouse100.train.TrainClock;
import com.elrevex.enterprisehouse100.view.pickerview.WheelPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CarHomeTest {
    private CarStore store;

    @Before
    public void setUp() {
        StandIn.signIn(RuntimeEnvironment.getApplication());
        store = new CarStore();
        // The screen only reads a location with this permission granted; the three properties
        // below give the position and city the screen is expected to show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        System.setProperty("location.lat", "39.9087");
        System.setProperty("location.lng", "116.3975");
        System.setProperty("location.city", "北京");
    }

    @After
    public void tearDown() {
        store.restore();
        // Puts the default time zone back to TrainClock.REAL, so the TrainClock calls in the
        // picker test don't affect later tests.
        TimeZone.setDefault(TrainClock.REAL);
    }

    /**
     * Returns only after the start label reads the current-location text, so the location has been
     * applied.
     */
    private CarHomeActivity home() {
        CarHomeActivity home = Robolectric.buildActivity(CarHomeActivity.class).setup().get();
        StandIn.await(() -> "我的位置".equals(((TextView) home.findViewById(R.id.car_home_tv_start)).getText().toString()));
        return home;
    }

    @Test
    public void callsACarFromTheLocationToACollectedAddress() {
        CarHomeActivity home = home();
        home.findViewById(R.id.car_home_tv_end).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectAddressActivity.class.getName(), pick.getComponent().getClassName());
        CollectAddressActivity collect = Robolectric.buildActivity(CollectAddressActivity.class, pick).setup().get();
        ListView list = collect.findViewById(R.id.collect_address_lv);
        StandIn.await(() -> list.getAdapter().getCount() == 5);
        // ListView items have no child views until populated; index 3 is then the fourth of the
        // five saved addresses, the station used as the end.
        shadowOf(list).populateItems();
        list.getChildAt(3).performClick();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(collect).getResultIntent());
        assertEquals("北京南站", ((TextView) home.findViewById(R.id.car_home_tv_end)).getText().toString());

        home.findViewById(R.id.car_home_tv_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(CarCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("我的位置", call.getStringExtra("startAddress"));
        assertEquals("北京", call.getStringExtra("cityName"));
        assertEquals(1, call.getIntExtra("cityId", 0));
        // Two welfare entries are expected; an empty departure_time means the car is wanted now,
        // and a PriceRule is passed on.
        assertEquals(2, ((List<?>) call.getSerializableExtra("welfareBeanList")).size());
        assertEquals(39.8652, call.getDoubleExtra("endlat", 0), 1e-6);
        assertEquals("", call.getStringExtra("departure_time"));
        assertTrue(call.getSerializableExtra("PriceRule") instanceof PriceRule);
    }

    @Test
    public void routesByTheUncompletedOrders() {
        // An arrived company order that someone else didn't call for sends the home screen
        // straight on to the process screen.
        CarStore.add("C2001", "arrived", "Company", 0);
        CarHomeActivity home = home();
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CarProcessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Marking the same order as called for another person stops the redirect: the screen shows
        // a trip count of 1 and a dialog, and the negative button starts nothing.
        CarStore.order("C2001").addProperty("instead_call", 1);
        CarHomeActivity home2 = home();
        TextView count = home2.tripCountView;
        StandIn.await(() -> count.isShown());
        assertEquals("1", count.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(null, shadowOf(home2).getNextStartedActivity());
    }

    @Test
    public void theTimePickerReportsAndLabelsTheTimesItShows() {
        CarHomeActivity home = home();
        // The time moves from 10:25 to 10:32 while the picker is open, and the label is still
        // expected to show the values on the wheels, today at 11:10.
        TrainClock.at(10, 25);
        home.findViewById(R.id.car_home_tv_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker) picker.findViewById(R.id.wheel_view_minute)).setValue(1);
        TrainClock.at(10, 32);
        picker.findViewById(R.id.dialog_time_tv_comfirm).performClick();
        assertEquals("今天 11:10", ((TextView) home.findViewById(R.id.car_home_tv_time)).getText().toString());

        // At 23:05 the first day on the wheel is expected to be tomorrow.
        TrainClock.at(23, 5);
        TimePickerDialog2 late = new TimePickerDialog2(home, home, 3, 6, false, true);
        late.show();
        assertEquals("明天", ((WheelPicker) late.findViewById(R.id.wheel_view_day)).getDisplayedValues()[0]);
    }
}
