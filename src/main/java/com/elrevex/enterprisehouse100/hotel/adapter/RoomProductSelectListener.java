/*
 * Passes a product's select click to HotelRoomTypeAdapter2.onProductSelect after VdsAgent has
 * recorded it. The product object captured at construction is what gets handed over, not a row
 * position.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;

final class RoomProductSelectListener implements View.OnClickListener {
  private final HotelRoomTypeAdapter2 owner;
  private final HotelDetailBean.DataBean.RoomsBean.ProductsBean product;

  RoomProductSelectListener(HotelRoomTypeAdapter2 owner, HotelDetailBean.DataBean.RoomsBean.ProductsBean product) {
    this.owner = owner;
    this.product = product;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    owner.onProductSelect(product, v);
  }
}
