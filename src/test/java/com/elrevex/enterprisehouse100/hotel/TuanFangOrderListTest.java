/*
 * Checks that the group-room order list shows one row per order in the store. It then checks that
 * tapping a row opens the info screen with that order as a serialized bean, and that the info
 * screen built from that intent shows its title.
 */
package com.elrevex.enterprisehouse100.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderInfoActivity;
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderListActivity;
import com.elrevex.enterprisehouse100.hotel.bean.TuanFangBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuanFangOrderListTest {
    @Test
    public void listsGroupRoomOrdersAndOpensOne() {
        // The expected row count is read from the store before the list is built, and is compared
        // after the load.
        int count = StandIn.server().store().list("tuanfang_orders").size();
        TuanFangOrderListActivity list = Robolectric.buildActivity(TuanFangOrderListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.base_order_lv);
        // canLoad turning true marks the end of the list's load.
        StandIn.await(list::canLoad);
        assertEquals(count, rows.getAdapter().getCount());

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.hotel_order_list_ll_content).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TuanFangOrderInfoActivity.class.getName(), next.getComponent().getClassName());
        TuanFangBean.DataBean order = (TuanFangBean.DataBean) next.getSerializableExtra("dataBean");
        // Row 1 carries the order numbered T2026121502 in its "dataBean" extra.
        assertEquals("T2026121502", order.no);

        TuanFangOrderInfoActivity info = Robolectric.buildActivity(TuanFangOrderInfoActivity.class, next).setup().get();
        assertEquals("团房订单详情", ((TextView) info.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
