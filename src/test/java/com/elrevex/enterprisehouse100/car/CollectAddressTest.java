/*
 * Robolectric tests of the collected address list. setUp signs in, snapshots the car collections
 * and waits for the first rows; tearDown restores them. rows() builds the row views and reads each
 * name label. menu() long-clicks a row and picks a position in the list shown by the resulting
 * dialog. rows() must run before getChildAt is used, because child views exist only after
 * populateItems.
 */
package com.elrevex.enterprisehouse100.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.car.activity.CollectAddressActivity;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectAddressTest {
    private CarStore store;
    private CollectAddressActivity collect;
    private ListView list;

    @Before
    public void setUp() {
        StandIn.signIn(RuntimeEnvironment.getApplication());
        store = new CarStore();
        collect = Robolectric.buildActivity(CollectAddressActivity.class).setup().get();
        list = collect.findViewById(R.id.collect_address_lv);
        StandIn.await(() -> list.getAdapter().getCount() > 0);
    }

    @After
    public void tearDown() {
        store.restore();
    }

    private List<String> rows() {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.car_collect_tv_name)).getText().toString());
        }
        return rows;
    }

    private void menu(int row, int item) {
        list.getChildAt(row).performLongClick();
        // The item menu is a dialog whose content view holds a ListView as its first child;
        // performItemClick selects by position.
        ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(items).performItemClick(item);
    }

    @Test
    public void listsCompanyAndHomeFirstAndHandsBackThePick() {
        // The company and home entries come first, with their type shown before the name; the
        // other addresses follow.
        assertEquals(Arrays.asList("公司 公司", "家 家", "国家图书馆", "北京南站", "天津站"), rows());
        list.getChildAt(4).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(collect).getResultCode());
        CarAddress address = (CarAddress) shadowOf(collect).getResultIntent().getSerializableExtra("CarAddress");
        assertEquals("天津站", address.name);
        // Picking a row sets RESULT_OK and returns a CarAddress under the key CarAddress; this one
        // carries city_id 6.
        assertEquals(6, address.city_id);
    }

    @Test
    public void unsetsAndDeletesThroughTheItemMenu() {
        rows();
        // On the company row, item 0 unsets its type: the label drops the prefix and collect 4 has
        // address_type 0 in the store.
        menu(0, 0);
        StandIn.await(() -> "公司".equals(rows().get(0)));
        assertEquals(0, StandIn.server().store().find("car_collects", "id", 4).get("address_type").getAsInt());
        // On a plain row, item 0 deletes the address, leaving four rows on screen and four entries
        // in the store.
        menu(3, 0);
        StandIn.await(() -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("公司", "家 家", "国家图书馆", "天津站"), rows());
        assertEquals(4, StandIn.server().store().list("car_collects").size());
        // Back without a pick returns an intent whose cancel flag is true.
        collect.onBackPressed();
        assertTrue(shadowOf(collect).getResultIntent().getBooleanExtra("cancel", false));
    }
}
