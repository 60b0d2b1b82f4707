/*
 * Robolectric tests for the purchase-order list screen, run against the orders that the StandIn
 * server keeps under "jd_orders". Each test first reads that list, starts the list activity and
 * waits for its first load. The tests then either act on the screen or edit the shared list in
 * place and check what the screen shows next. Helpers render single rows, report a scroll to the
 * last row, and tap an entry in the overflow popup. They cover paging, a failed page, hiding void
 * orders, deleting an order, and opening a detail screen or an empty-list prompt.
 */
package com.elrevex.enterprisehouse100.jd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderDetailActivity;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderListActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JDOrderListTest {
    /**
     * Same list object the server pages from; adding, removing or clearing entries here changes
     * what the next request returns.
     */
    private List<JsonObject> orders;
    private JDOrderListActivity list;
    private ListView rows;

    @Before
    public void openList() {
        orders = StandIn.server().store().list("jd_orders");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        list = Robolectric.buildActivity(JDOrderListActivity.class).setup().get();
        rows = list.findViewById(R.id.base_order_lv);
        // canLoad is used as the settled signal: the assertions must not run until the first page
        // has arrived.
        StandIn.await(list::canLoad);
    }

    /**
     * Passing a null convertView makes the adapter inflate a new, detached row each call, so views
     * are never shared between calls.
     */
    private View row(int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private void scrollToEnd() {
        int count = rows.getAdapter().getCount();
        // Reports first visible 0 with every row visible, for example (0, 20, 20) after page one,
        // which the refresh layout treats as reaching the end and so requests the next page.
        list.getRefreshLayout().onScroll(rows, 0, count, count);
        StandIn.await(list::canLoad);
    }

    private void tapMenu(int position) {
        list.getMoreIcon().performClick();
        // The popup is not in the activity's view tree, so it is taken from the application shadow
        // as the most recent popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void listsPagesUntilAShortPageEndsLoadMore() {
        assertEquals("采购订单", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(20, rows.getAdapter().getCount());
        assertEquals(orders.get(0).get("state_name").getAsString(),
                ((TextView) row(0).findViewById(R.id.order_list_tv_state)).getText().toString());

        // With 20 rows per page, the second page holds the rest of the orders, since the count
        // then equals orders.size().
        scrollToEnd();
        assertEquals(2, list.getPage());
        assertEquals(orders.size(), rows.getAdapter().getCount());

        // After a page shorter than 20, scrolling again must leave the page number and the row
        // count unchanged.
        scrollToEnd();
        assertEquals(2, list.getPage());
        assertEquals(orders.size(), rows.getAdapter().getCount());
    }

    @Test
    public void aFailedPageKeepsThePageAndIsAskedForAgain() {
        // The malformed copy becomes the first entry of page two, and the test expects that page
        // to be rejected while page 1 and its 20 rows stay.
        JsonObject broken = orders.get(20).deepCopy();
        broken.addProperty("amount", "unknown");
        orders.add(20, broken);
        scrollToEnd();
        assertEquals(1, list.getPage());
        assertEquals(20, rows.getAdapter().getCount());

        orders.remove(broken);
        scrollToEnd();
        assertEquals(2, list.getPage());
        assertEquals(orders.size(), rows.getAdapter().getCount());
    }

    @Test
    public void hideToggleAsksTheStandInForNoVoidOrders() {
        // Entry 0 switches on hiding; only orders whose state is neither canceled nor failed
        // should come back.
        tapMenu(0);
        StandIn.await(list::canLoad);
        int live = 0;
        for (JsonObject o : orders) {
            if (!o.get("state").getAsString().matches("canceled|failed")) live++;
        }
        assertEquals(live, rows.getAdapter().getCount());
        for (int i = 0; i < live; i++) {
            assertFalse(((TextView) row(i).findViewById(R.id.order_list_tv_state)).getText().toString().matches("已取消|下单失败"));
        }

        // Entry 1 opens the contact dialog, and entry 0 now carries the un-hide label.
        tapMenu(1);
        assertEquals("取消隐藏", list.getMenuItems().get(0).text);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServerContactDialog);
    }

    @Test
    public void swipeDeleteRemovesTheOrderOnTheStandInAndOnScreen() {
        int deletable = 0;
        while (!orders.get(deletable).get("can_disable").getAsBoolean()) deletable++;
        String no = orders.get(deletable).get("no").getAsString();
        int before = orders.size();
        assertEquals(View.GONE, row(0).findViewById(R.id.rl_swipe_delete).getVisibility());

        row(deletable).findViewById(R.id.rl_swipe_delete).performClick();
        // Waits both for the reload and for the order number to vanish from the data list, since
        // the delete and refresh finish asynchronously.
        StandIn.await(() -> list.canLoad() && list.getDataList().stream().noneMatch(o -> no.equals(o.no)));
        assertEquals(before - 1, orders.size());
        // The first page is still full after one removal, so the count stays at 20.
        assertEquals(20, rows.getAdapter().getCount());
    }

    @Test
    public void rowOpensTheOrderDetailAndEmptyListOffersToOrder() {
        row(0).findViewById(R.id.jd_order_list_ll_content).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(JDOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        String no = orders.get(0).get("no").getAsString();
        assertEquals(no, detail.getStringExtra("order_no"));
        JDOrderDetailActivity shown = Robolectric.buildActivity(JDOrderDetailActivity.class, detail).setup().get();
        TextView info = shown.findViewById(R.id.plain_target_tv_info);
        StandIn.await(() -> info.getText().toString().contains("订单号：" + no));

        // The list is emptied only for this refresh and then restored, so that later requests and
        // assertions see the full data again.
        List<JsonObject> saved = new ArrayList<>(orders);
        orders.clear();
        list.onRefresh();
        StandIn.await(list::canLoad);
        orders.addAll(saved);
        // Empty-list layout button: tapping it starts the JD activity and finishes the list.
        TextView button = list.findViewById(R.id.layout_empty_tv_sure);
        assertEquals("立即下单", button.getText().toString());
        button.performClick();
        assertEquals(JDActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
