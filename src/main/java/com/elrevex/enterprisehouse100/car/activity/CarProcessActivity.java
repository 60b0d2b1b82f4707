/*
 * Reads an order number from the launching intent and fetches that order's detail from the server.
 * It then shows the number, state, route and driver as lines of text through the base class's
 * show. Nothing is shown until the request succeeds.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.os.Bundle;

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;

/**
 * The trip under way: the order it is handed, as the server has it now.
 */
public class CarProcessActivity extends PlainTargetActivity {

    public CarProcessActivity() {
        super("行程中");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "order_no" must match the one the launching screen puts in. A missing extra
        // leaves orderNo null.
        String orderNo = getIntent().getStringExtra("order_no");
        HttpRequests.get(ApiUrls.carOrderDetail(false, orderNo))
                .execute(new JsonCallback<ResultResponse<CarOrder>>(this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<CarOrder>> response) {
                        CarOrder order = response.body().data;
                        // An order without service_order is skipped entirely, because every line
                        // after the number reads from it.
                        if (order != null && order.service_order != null) {
                            // The layout is the number, then the state name, then "from - to",
                            // then the driver's name, plate and phone separated by spaces, each
                            // group on its own line.
                            show(order.no + "\n" + order.state_name + "\n" + order.service_order.from + " - "
                                    + order.service_order.to + "\n" + order.service_order.driver_name + " "
                                    + order.service_order.driver_card + " " + order.service_order.driver_phone);
                        }
                    }
                });
    }
}
