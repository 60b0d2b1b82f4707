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
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity;
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AllOrderActivityKTTest {

    private AllOrderActivityKT openFromHome() {
        StandIn.server();
        MainActivityKT home = Robolectric.buildActivity(MainActivityKT.class).setup().get();
        StandIn.signIn(home);
        home.findViewById(R.id.main_tv_order).performClick();
        return Robolectric.buildActivity(AllOrderActivityKT.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private View cell(AllOrderActivityKT grid, String name) {
        GridView cells = grid.findViewById(R.id.all_order_gv);
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            View cell = cells.getAdapter().getView(i, null, cells);
            if (name.equals(((TextView) cell.findViewById(R.id.item_service_tv)).getText().toString())) return cell;
        }
        throw new AssertionError(name);
    }

    @Test
    public void aDisabledServiceOnlyShowsTheMessageAndTheSpecialKindsOpenAtOnce() {
        AllOrderActivityKT grid = openFromHome();
        assertEquals(ServiceItem.getServiceItem(grid).size() - 1 + 2, ((GridView) grid.findViewById(R.id.all_order_gv)).getCount());
        cell(grid, "酒店订单").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(grid).getNextStartedActivity());

        cell(grid, "团房订单").performClick();
        assertEquals(TuanFangOrderListActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEnabledServiceShowsItsPromptOrOpensItsList() {
        ServiceItem.saveServiceItem(RuntimeEnvironment.getApplication(), Arrays.asList(
                new ServiceItem("酒店", R.mipmap.service_icon_hotel, false, false),
                new ServiceItem("采购", R.mipmap.service_icon_buy, false, false)));
        AllOrderActivityKT grid = openFromHome();
        Dialog before = ShadowDialog.getLatestDialog();
        cell(grid, "采购订单").performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != before);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("采购服务暂停使用"));
        prompt.dismiss();

        cell(grid, "酒店订单").performClick();
        StandIn.await(() -> shadowOf(grid).peekNextStartedActivity() != null);
        assertEquals(HotelOrderListActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }
}
