/*
 * Opens a hotel order's info screen for one order number and waits until the loaded summary starts
 * with that number. It then taps the summary and checks the first row of the nightly price popup
 * that appears.
 */
package com.elrevex.enterprisehouse100.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderInfoTest {
    @Test
    public void orderInfoShowsTheNightlyPrices() {
        // The server must exist before the activity is built so its order request is answered.
        StandIn.server();
        HotelOrderInfoActivity info = Robolectric.buildActivity(HotelOrderInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelOrderInfoActivity.class).putExtra("order_no", "H2026120101")).setup().get();
        TextView text = info.findViewById(R.id.plain_target_tv_info);
        StandIn.await(() -> text.getText().toString().startsWith("H2026120101"));
        text.performClick();
        // The popup's content view is the price ListView; getLatestPopupWindow returns the last
        // popup shown in the app.
        ListView prices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = prices.getAdapter().getView(0, null, prices);
        assertEquals("2026-12-20(1间)", ((TextView) row.findViewById(R.id.hotel_price_pop_date)).getText().toString());
        assertEquals("340.0", ((TextView) row.findViewById(R.id.hotel_price_pop_price)).getText().toString());
    }
}
