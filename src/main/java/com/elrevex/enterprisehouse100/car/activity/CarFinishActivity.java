package com.elrevex.enterprisehouse100.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 行程结束: the paid order it is handed.
 */
public class CarFinishActivity extends BaseActivity {

    public static void start(Activity activity, String orderNo, boolean showDialog) {
        Intent intent = new Intent(activity, CarFinishActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("show_dialog", showDialog);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_target);
        new TitleBar(this).setTitle("行程结束", this);
        ((TextView) findViewById(R.id.car_target_tv_info)).setText(getIntent().getStringExtra("order_no"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_iv_left) {
            finish();
        }
    }
}
