package com.elrevex.enterprisehouse100.car.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;

/**
 * 评价: one to five stars and a remark, handed to the detail screen's submitAppraise.
 */
public class CarOrderAppraiseDialog extends Dialog {
    private final CarOrderDetailActivityKT activity;
    private final CarOrder order;

    public CarOrderAppraiseDialog(CarOrderDetailActivityKT activity, CarOrder order) {
        super(activity);
        this.activity = activity;
        this.order = order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_order_feedback);
        ((TextView) findViewById(R.id.car_feedback_tv_title)).setText("评价司机 " + order.service_order.driver_name);
        RadioGroup levels = (RadioGroup) findViewById(R.id.car_feedback_rg);
        for (int level = 1; level <= 5; level++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(level);
            button.setText(level + "星");
            levels.addView(button);
        }
        levels.check(5);
        findViewById(R.id.car_feedback_tv_submit).setOnClickListener(v -> {
            dismiss();
            activity.submitAppraise(levels.getCheckedRadioButtonId(),
                    ((EditText) findViewById(R.id.car_feedback_et)).getText().toString());
        });
    }
}
