/*
 * Relays checkbox state changes from a star-filter row to HotelScreenAdapter.onItemChecked, with
 * that row's holder and position, after VdsAgent has recorded the change. Android fires this
 * callback for programmatic setChecked calls that change state as well as for user taps.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.widget.CompoundButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ScreenCheckListener implements CompoundButton.OnCheckedChangeListener {
  private final HotelScreenAdapter adapter;
  private final HotelScreenAdapter.ScreenViewHolder holder;
  private final int position;

  ScreenCheckListener(HotelScreenAdapter adapter, HotelScreenAdapter.ScreenViewHolder holder, int position) {
    this.adapter = adapter;
    this.holder = holder;
    this.position = position;
  }

  @Override
  @Instrumented
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    VdsAgent.onCheckedChanged(this, buttonView, isChecked);
    adapter.onItemChecked(holder, position, buttonView, isChecked);
  }
}
