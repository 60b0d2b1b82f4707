/*
 * Checks that an international flight order's info screen hands its legs to the leg-detail screen,
 * and that the detail screen shows a return leg only for a round trip. The open helper starts the
 * StandIn server, builds the info activity for one order number, and blocks until the loaded
 * summary contains an expected fragment. Tests click only after that wait, so they act on loaded
 * data. Each detail screen is built from the intent the info screen tried to start, which
 * Robolectric records instead of launching.
 */
package com.elrevex.enterprisehouse100.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleInfoDetailActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlightInfoTest {

    /**
     * Builds the activity of type cls with the order number in the "order_no" extra and waits
     * until plain_target_tv_info contains shows. The server call comes first so the screen's load
     * request has something to answer it. The wait is what makes the returned activity ready for a
     * click.
     */
    private static <T extends Activity> T open(Class<T> cls, String orderNo, String shows) {
        StandIn.server();
        T a = Robolectric.buildActivity(cls, new Intent().putExtra("order_no", orderNo)).setup().get();
        TextView info = a.findViewById(R.id.plain_target_tv_info);
        StandIn.await(() -> info.getText().toString().contains(shows));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void intlOrderOpensItsLegs() {
        FlightInfoActivity a = open(FlightInfoActivity.class, "IF10001", "乘机人：SAN ZHANG、SI LI");
        a.findViewById(R.id.plain_target_tv_info).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The default passed here is true, so the check passes only if the info screen put
        // "isSingle" into the intent and set it false.
        assertFalse(next.getBooleanExtra("isSingle", true));
        FlightDoubleInfoDetailActivity legs = Robolectric.buildActivity(FlightDoubleInfoDetailActivity.class, next).setup().get();
        assertEquals("北京-东京", text(legs, R.id.go_city_detail));
        assertEquals("3小时35分", text(legs, R.id.go_fly_time));
        assertEquals("东京-北京", text(legs, R.id.back_city_detail));
        assertEquals(View.VISIBLE, legs.findViewById(R.id.back_layout).getVisibility());

        // The second order is one-way: its detail screen keeps the outbound city pair, hides
        // back_layout and shows text_1.
        FlightInfoActivity single = open(FlightInfoActivity.class, "IF10002", "待出票");
        single.findViewById(R.id.plain_target_tv_info).performClick();
        // getNextStartedActivity pops the intent the single-leg screen recorded; the round-trip
        // screen's intent was already taken above.
        legs = Robolectric.buildActivity(FlightDoubleInfoDetailActivity.class, shadowOf(single).getNextStartedActivity()).setup().get();
        assertEquals("北京-东京", text(legs, R.id.go_city_detail));
        assertEquals(View.GONE, legs.findViewById(R.id.back_layout).getVisibility());
        assertEquals(View.VISIBLE, legs.findViewById(R.id.text_1).getVisibility());
    }
}
