/*
 * Builds one radio button per option and checks a default. When submit is tapped, it dismisses
 * itself and passes the checked button's id and the typed remark to submit. The public constructor
 * builds the title from the driver's name and offers five star options. The package constructor
 * takes any title, options and default. The base submit sends the choice to the detail activity,
 * and a subclass overrides it to send the choice elsewhere.
 */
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
 * 评价: one to five stars and a remark, handed to the detail screen's submitAppraise. The
 * options (ids from 1), the one checked first and submit are what CarOrderComplainDialog changes.
 */
public class CarOrderAppraiseDialog extends Dialog {
    protected final CarOrderDetailActivityKT activity;
    private final String title;
    private final String[] options;
    private final int checked;

    public CarOrderAppraiseDialog(CarOrderDetailActivityKT activity, CarOrder order) {
        // The default of 5 checks the last star, because ids run from 1. The order's service_order
        // must be non-null, or the title cannot be built.
        this(activity, "评价司机 " + order.service_order.driver_name, new String[]{"1星", "2星", "3星", "4星", "5星"}, 5);
    }

    CarOrderAppraiseDialog(CarOrderDetailActivityKT activity, String title, String[] options, int checked) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.options = options;
        this.checked = checked;
    }

    protected void submit(int option, String remark) {
        activity.submitAppraise(option, remark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_order_feedback);
        ((TextView) findViewById(R.id.car_feedback_tv_title)).setText(title);
        RadioGroup group = (RadioGroup) findViewById(R.id.car_feedback_rg);
        for (int i = 0; i < options.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // A button's id equals its option's 1-based position, so "3星" gets id 3. Subclasses
            // turn the id back into an option by subtracting one.
            button.setId(i + 1);
            button.setText(options[i]);
            group.addView(button);
        }
        // check takes an id, not an index, so checked must lie in 1..options.length to select
        // anything.
        group.check(checked);
        findViewById(R.id.car_feedback_tv_submit).setOnClickListener(v -> {
            dismiss();
            // Both values are read at tap time, so the remark is whatever was typed last and the
            // option is the button checked then.
            submit(group.getCheckedRadioButtonId(), ((EditText) findViewById(R.id.car_feedback_et)).getText().toString());
        });
    }
}
