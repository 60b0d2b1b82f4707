/*
 * Checks the all-orders grid reached from the signed-in home screen. It verifies that each order
 * kind's cell opens that kind's list, and that disabled or paused kinds only show a dialog.
 * openFromHome signs in, waits until the home screen has saved the company's services, then builds
 * the grid from the intent the home screen started. cell() finds a grid cell by its label, and the
 * tests click that cell and inspect the intent or dialog that follows.
 */
package com.elrevex.enterprisehouse100.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.bean.ServiceItem;
import com.elrevex.enterprisehouse100.car.activity.CarOrderListActivityKT;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivityKT;
import com.elrevex.enterprisehouse100.flight.labour.IntlFlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.labour.LabourOrderActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity;
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderListActivity;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderListActivity;
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderListActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListActivityKT;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllOrderActivityKTTest {

    /** The order grid of the signed-in home, once the home has saved the company's services. */
    private AllOrderActivityKT openFromHome() {
        // Sign-in comes before the home activity is built, so the home screen loads as a signed-in
        // user.
        StandIn.signIn(RuntimeEnvironment.getApplication());
        MainActivityKT home = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        // Uses the saved "用车" service as the sign that the company's services have been stored;
        // the grid reads this saved state.
        StandIn.await(() -> ServiceItem.containService(home, "用车", true));
        home.findViewById(R.id.main_tv_order).performClick();
        return Robolectric.buildActivity(AllOrderActivityKT.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Builds each grid cell in turn and returns the first one whose item_service_tv text equals
     * name. An AssertionError carrying the name is thrown if no cell matches.
     */
    private View cell(AllOrderActivityKT grid, String name) {
        GridView cells = grid.findViewById(R.id.all_order_gv);
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            View cell = cells.getAdapter().getView(i, null, cells);
            if (name.equals(((TextView) cell.findViewById(R.id.item_service_tv)).getText().toString())) return cell;
        }
        throw new AssertionError(name);
    }

    @Test
    public void eachKindOpensItsList() {
        AllOrderActivityKT grid = openFromHome();
        // lists and kinds are parallel arrays: the cell labelled kinds[i] + "订单" must open
        // lists[i], so the two must keep the same order and length.
        Class<?>[] lists = {CarOrderListActivityKT.class, EstimateOrderListActivity.class, TrainOrderListActivityKT.class,
                FlightOrderListActivityKT.class, IntlFlightOrderListActivity.class, HotelOrderListActivity.class,
                JDOrderListActivity.class, LabourOrderActivity.class, TuanFangOrderListActivity.class};
        String[] kinds = {"用车", "接送机", "火车票", "国内机票", "国际机票", "酒店", "采购", "机票人工", "团房"};
        for (int i = 0; i < kinds.length; i++) {
            cell(grid, kinds[i] + "订单").performClick();
            // peek leaves the intent queued, so the assertion below can pop it; popping clears the
            // queue before the next kind is clicked.
            StandIn.await(() -> shadowOf(grid).peekNextStartedActivity() != null);
            assertEquals(lists[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aDisabledKindOnlyShowsTheMessageAndAPromptStopsItsList() {
        // Gets the HotelOrder rule held in the first user's company in the store.
        JsonObject hotel = StandIn.server().store().list("users").get(0).getAsJsonObject("company")
                .getAsJsonObject("rules").getAsJsonObject("HotelOrder");
        // The rule is disabled only while the home screen signs in and saves services, then
        // re-enabled. The grid therefore reacts to the saved state, not to what the server reports
        // later.
        hotel.addProperty("disabled", true);
        AllOrderActivityKT grid = openFromHome();
        hotel.addProperty("disabled", false);
        cell(grid, "酒店订单").performClick();
        // The disabled hotel kind shows a message dialog; the check that no list started comes at
        // the end.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        message.dismiss();

        cell(grid, "汽车票订单").performClick();
        // Waits for a dialog other than the dismissed one, since the paused-service prompt may
        // appear after a request.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != message);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("汽车票服务暂停使用"));
        // null means no list activity was started by either click.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }
}
