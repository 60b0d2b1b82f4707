/*
 * Sends a click on an order row's content area to HotelOrderListAdapter.onDetailClick with the
 * position fixed at bind time, after VdsAgent has recorded the click.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class OrderItemClickListener implements View.OnClickListener {
  private final HotelOrderListAdapter owner;
  private final int position;

  OrderItemClickListener(HotelOrderListAdapter owner, int position) {
    this.owner = owner;
    this.position = position;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    owner.onDetailClick(position, v);
  }
}
