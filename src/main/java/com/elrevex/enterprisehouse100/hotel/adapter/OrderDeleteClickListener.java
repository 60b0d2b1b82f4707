/*
 * Forwards a click on an order row's delete button to HotelOrderListAdapter.onDeleteClick, passing
 * the holder and position captured when the row was bound.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;

final class OrderDeleteClickListener implements View.OnClickListener {
  private final HotelOrderListAdapter owner;
  private final BaseViewHolder2 holder;
  private final int position;

  OrderDeleteClickListener(HotelOrderListAdapter owner, BaseViewHolder2 holder, int position) {
    this.owner = owner;
    this.holder = holder;
    this.position = position;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    // Reports the click to the GrowingIO agent before the adapter handles it.
    VdsAgent.onClick(this, v);
    owner.onDeleteClick(holder, position, v);
  }
}
