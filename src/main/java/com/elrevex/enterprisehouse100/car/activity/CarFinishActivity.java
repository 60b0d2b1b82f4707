/*
 * A titled screen with a static start helper. Callers pass an order number and whether to show a
 * dialog, which travel as the "order_no" and "show_dialog" extras.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Activity;
import android.content.Intent;

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity;

/**
 * 行程结束: the paid order it is handed.
 */
public class CarFinishActivity extends PlainTargetActivity {

    public CarFinishActivity() {
        super("行程结束");
    }

    public static void start(Activity activity, String orderNo, boolean showDialog) {
        Intent intent = new Intent(activity, CarFinishActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("show_dialog", showDialog);
        activity.startActivity(intent);
    }
}
