/*
 * Forwards a dialog button click to the wait screen's cancelOrder with the dialog and button index
 * unchanged, after first reporting the click to the GrowingIO VdsAgent.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CarWaitDialogListener implements DialogInterface.OnClickListener {

    private final CarWaitActivity activity;

    CarWaitDialogListener(CarWaitActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        activity.cancelOrder(dialog, which);
    }

}
