/*
 * Routes a click to HotelRoomTypeAdapter2.onRoomTypeClick after VdsAgent records it. It carries no
 * row data, so the adapter receives only the clicked view.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class RoomTypeClickListener implements View.OnClickListener {
  private final HotelRoomTypeAdapter2 owner;

  RoomTypeClickListener(HotelRoomTypeAdapter2 owner) {
    this.owner = owner;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    owner.onRoomTypeClick(v);
  }
}
