/*
 * Shows the order passed under "order" as text: its number, its route, and the driver's name and
 * car card.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.os.Bundle;

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;

/**
 * 安全中心: the order it is handed.
 */
public class CarSafeCallActivity extends PlainTargetActivity {

    public CarSafeCallActivity() {
        super("安全中心");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is fetched, so the order appears as it was when sent. The order and its
        // service_order must both be present.
        CarOrder order = (CarOrder) getIntent().getSerializableExtra("order");
        show(order.no + "\n" + order.service_order.from + " - " + order.service_order.to + "\n"
                + order.service_order.driver_name + " " + order.service_order.driver_card);
    }
}
