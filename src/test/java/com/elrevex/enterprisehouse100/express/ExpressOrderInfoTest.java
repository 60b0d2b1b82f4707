package com.elrevex.enterprisehouse100.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressOrderInfoTest {

    @Test
    public void showsTheOrderHandedIn() {
        StandIn.server();
        Intent intent = new Intent().putExtra("orderNo", "KD2026121000002");
        ExpressOrderInfoActivity a = Robolectric.buildActivity(ExpressOrderInfoActivity.class, intent).setup().get();
        TextView info = a.findViewById(R.id.tv_express_order_info);
        StandIn.await(() -> info.getText().toString().contains("待取件"));

        assertEquals("快递订单详情", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        String text = info.getText().toString();
        assertTrue(text, text.contains("王强 13800000003 示例贸易公司"));
        assertTrue(text, text.contains("广东省广州市天河区体育西路1号"));
        assertTrue(text, text.contains("2件/样品"));
        assertTrue(text, text.contains("￥38.50"));
    }
}
