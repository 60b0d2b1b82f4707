package com.elrevex.enterprisehouse100.car.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * The trip under way: the order it is handed, as the server has it now.
 */
public class CarProcessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_target);
        new TitleBar(this).setTitle("行程中", this);
        String orderNo = getIntent().getStringExtra("order_no");
        TextView infoView = (TextView) findViewById(R.id.car_target_tv_info);
        infoView.setText(orderNo);
        HttpRequests.get(ApiUrls.carOrderDetail(false, orderNo))
                .execute(new JsonCallback<ResultResponse<CarOrder>>(this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<CarOrder>> response) {
                        CarOrder order = response.body().data;
                        if (order != null && order.service_order != null) {
                            infoView.setText(order.no + "\n" + order.state_name + "\n" + order.service_order.from + " - "
                                    + order.service_order.to + "\n" + order.service_order.driver_name + " "
                                    + order.service_order.driver_card + " " + order.service_order.driver_phone);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_iv_left) {
            finish();
        }
    }
}
