/*
 * Shows the four rule texts of one Rule as labelled lines in a single TextView, wrapped in a
 * ScrollView so long rule text can scroll; the padding values are in pixels.
 */
package com.elrevex.enterprisehouse100.flight.international.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;

/** The fare rules of a verified price: change, refund, luggage and the rest. */
public class FlightRuleDialog extends Dialog {

    public FlightRuleDialog(Context context, FlightServiceVerifyBean.Rule rule) {
        super(context);
        setTitle("退改签及行李规定");
        TextView text = new TextView(context);
        text.setPadding(40, 20, 40, 20);
        text.setText("改签：" + rule.rebook + "\n退票：" + rule.refund + "\n行李：" + rule.baggage + "\n其他：" + rule.other);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);
        setContentView(scroll);
    }
}
