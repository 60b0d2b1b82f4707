/*
 * Robolectric tests of the express address book, opened as when choosing the sender, with sender
 * EA1002 and receiver EA1003 passed in. address() parses a stored address into the bean the screen
 * expects, and ExpressTest reuses it. rows() lays the RecyclerView out at a fixed size so its
 * children exist, and leaves out the header that holds the default addresses. The store is not
 * snapshotted, so the delete tests add the removed address back themselves.
 */
package com.elrevex.enterprisehouse100.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.express.activity.ExpressAddressActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressAddressEditActivity;
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExpressAddressTest {
    private Store store;

    @Before
    public void setUp() {
        store = StandIn.server().store();
    }

    /**
     * The stored JSON goes through toString and JsonUtil, the same parsing the app uses for its
     * beans.
     */
    static ExpressAddressBean.DataBean address(String no) {
        return JsonUtil.fromJson(StandIn.server().store().find("express_addresses", "no", no).toString(),
                ExpressAddressBean.DataBean.class);
    }

    /** Opened as ExpressActivity opens it to pick the sender, with both sides already chosen. */
    private ExpressAddressActivity openForSender(String send, String receive) {
        Intent intent = new Intent().putExtra("sendOrReceive", "send")
                .putExtra("send_address", address(send)).putExtra("receive_address", address(receive));
        return Robolectric.buildActivity(ExpressAddressActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.express_address_recycle);
    }

    /** The rows of the main list (the header with the default addresses left out), after a layout pass. */
    private static List<View> rows(Activity a) {
        RecyclerView list = list(a);
        // A RecyclerView creates its child views only during a layout pass; exact 1080 by 4000
        // specs leave room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The header is the child that contains the nested default-address list; every other
            // child is a plain row.
            if (list.getChildAt(i).findViewById(R.id.express_address_recycle_default) == null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.express_address_tv_name)).getText().toString();
    }

    @Test
    public void listsDefaultAndOtherAddressesMarkingTheChosenAndHidingTheOtherSide() {
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        // Four items are the header plus three rows, and the header's own list must hold the one
        // default address before rows are read.
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4 && !rows(a).isEmpty()
                && ((RecyclerView) list(a).findViewById(R.id.express_address_recycle_default)).getAdapter().getItemCount() == 1);

        List<View> rows = rows(a);
        // Row 0 is the chosen sender and shows the choice mark; row 1 has none, and the receiver
        // passed in is not listed.
        assertEquals("李娜", name(rows.get(0)));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.express_address_iv_choice).getVisibility());
        assertEquals("赵敏", name(rows.get(1)));
        assertTrue(rows.get(1).findViewById(R.id.express_address_iv_choice).getVisibility() != View.VISIBLE);
        assertEquals("周杰", name(rows.get(2)));
    }

    @Test
    public void searchNarrowsTheList() {
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
        ((EditText) a.findViewById(R.id.et_search_address)).setText("北京");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 1 && rows(a).size() == 1);

        List<View> rows = rows(a);
        assertEquals(1, rows.size());
        assertEquals("赵敏", name(rows.get(0)));
    }

    @Test
    public void typingFastSearchesTheLastKeyword() {
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
        ((EditText) a.findViewById(R.id.et_search_address)).setText("13800000");
        // Its answer (the same rows again) lands first, so that it cannot overwrite the last one; the
        // clock stands still meanwhile, so the next edit still falls inside the 150 ms window.
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
        ((EditText) a.findViewById(R.id.et_search_address)).setText("13800000004");
        // Moving the clock past the 150 ms window lets the last keyword's search go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 1 && rows(a).size() == 1);
        assertEquals("赵敏", name(rows(a).get(0)));
    }

    @Test
    public void defaultsComeBackAfterASearchWithoutThem() {
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
        ((EditText) a.findViewById(R.id.et_search_address)).setText("北京");
        // The search clears the rows at once, so one item alone may still be the old header: wait
        // until the header is gone (the defaults answered) and one row came (the list answered).
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 1
                && ((BaseQuickAdapter<?, ?>) list(a).getAdapter()).getHeaderLayoutCount() == 0);
        ((EditText) a.findViewById(R.id.et_search_address)).setText("");
        // Clearing the keyword brings back the header and the three rows, four items again.
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
    }

    @Test
    public void pickingARowReturnsIt() {
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
        // Tapping a row's item view finishes the screen with RESULT_OK and that row's bean under
        // select_address.
        rows(a).get(1).findViewById(R.id.address_list_item).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ExpressAddressBean.DataBean picked = (ExpressAddressBean.DataBean)
                shadowOf(a).getResultIntent().getSerializableExtra("select_address");
        assertEquals("EA1004", picked.getNo());
    }

    @Test
    public void addAndEditOpenTheForm() {
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
        // Add opens the edit form with an Address that has no expressId; editing a row passes its
        // number and fields.
        a.findViewById(R.id.tbv_add_new_address).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpressAddressEditActivity.class.getName(), add.getComponent().getClassName());
        assertNull(((Address) add.getSerializableExtra("Address")).expressId);

        rows(a).get(1).findViewById(R.id.txt_edit_order).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        Address address = (Address) edit.getSerializableExtra("Address");
        assertEquals("EA1004", address.expressId);
        assertEquals("赵敏", address.name);
        assertEquals("建国路88号", address.address);
    }

    @Test
    public void deleteRemovesTheAddress() {
        // Captured before the delete so the address can be added back afterwards, since nothing
        // restores the store.
        JsonObject kept = store.find("express_addresses", "no", "EA1005");
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 4);
        rows(a).get(2).findViewById(R.id.txt_delete_order).performClick();
        StandIn.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // No stored address may still carry the deleted number.
        for (JsonObject o : store.list("express_addresses")) assertFalse("EA1005".equals(o.get("no").getAsString()));
        store.add("express_addresses", kept);
    }

    @Test
    public void deletingTheLastFoundAddressEmptiesTheList() {
        JsonObject kept = store.find("express_addresses", "no", "EA1005");
        ExpressAddressActivity a = openForSender("EA1002", "EA1003");
        ((EditText) a.findViewById(R.id.et_search_address)).setText("西藏");
        StandIn.await(() -> list(a).getAdapter().getItemCount() == 1 && rows(a).size() == 1);
        rows(a).get(0).findViewById(R.id.txt_delete_order).performClick();
        // The address is added back in finally, so later tests find it even if the wait fails.
        try {
            StandIn.await(() -> list(a).getAdapter().getItemCount() == 0);
        } finally {
            store.add("express_addresses", kept);
        }
    }
}
