/*
 * A single shared, stateless dialog click listener: it reports the click to VdsAgent, then passes
 * the dialog and button index to CarWaitActivity's static dismissDialog.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DismissListener implements DialogInterface.OnClickListener {

    static final DialogInterface.OnClickListener instance = new DismissListener();

    private DismissListener() {
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        CarWaitActivity.dismissDialog(dialog, which);
    }

}
