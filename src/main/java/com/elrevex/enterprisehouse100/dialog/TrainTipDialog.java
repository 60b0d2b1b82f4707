package com.elrevex.enterprisehouse100.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The rob-ticket explanation opened from the booking screen's title bar.
 */
public class TrainTipDialog extends AlertDialog {

    public TrainTipDialog(Context context) {
        super(context);
        setTitle("抢票说明");
        setButton(BUTTON_POSITIVE, "我知道了", (OnClickListener) null);
    }
}
