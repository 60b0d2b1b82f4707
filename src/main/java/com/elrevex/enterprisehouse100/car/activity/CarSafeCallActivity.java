package com.elrevex.enterprisehouse100.car.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 安全中心: the order it is handed.
 */
public class CarSafeCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_target);
        new TitleBar(this).setTitle("安全中心", this);
        CarOrder order = (CarOrder) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.car_target_tv_info)).setText(order.no + "\n" + order.service_order.from
                + " - " + order.service_order.to + "\n" + order.service_order.driver_name + " " + order.service_order.driver_card);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_iv_left) {
            finish();
        }
    }
}
