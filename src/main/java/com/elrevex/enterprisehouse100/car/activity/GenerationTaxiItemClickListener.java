/*
 * Relays list item clicks to the taxi activity's handleItemClick, passing all four arguments
 * through unchanged; VdsAgent is told of each click before the activity handles it.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class GenerationTaxiItemClickListener implements AdapterView.OnItemClickListener {

    private final GenerationTaxiActivity activity;

    GenerationTaxiItemClickListener(GenerationTaxiActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        activity.handleItemClick(parent, view, position, id);
    }

}
