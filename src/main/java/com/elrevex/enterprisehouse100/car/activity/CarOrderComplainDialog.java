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
 * 投诉: a kind of complaint and a remark, handed to the detail screen's submitComplain.
 */
public class CarOrderComplainDialog extends Dialog {
    private static final String[] KINDS = {"司机迟到", "绕路", "服务态度差", "车辆与信息不符"};
    private final CarOrderDetailActivityKT activity;
    private final CarOrder order;

    public CarOrderComplainDialog(CarOrderDetailActivityKT activity, CarOrder order) {
        super(activity);
        this.activity = activity;
        this.order = order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_order_feedback);
        ((TextView) findViewById(R.id.car_feedback_tv_title)).setText("投诉 " + order.no);
        RadioGroup kinds = (RadioGroup) findViewById(R.id.car_feedback_rg);
        for (int i = 0; i < KINDS.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i + 1);
            button.setText(KINDS[i]);
            kinds.addView(button);
        }
        kinds.check(1);
        findViewById(R.id.car_feedback_tv_submit).setOnClickListener(v -> {
            dismiss();
            activity.submitComplain(KINDS[kinds.getCheckedRadioButtonId() - 1],
                    ((EditText) findViewById(R.id.car_feedback_et)).getText().toString());
        });
    }
}
