package com.elrevex.enterprisehouse100.hotel.adapter;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;

/**
 * Same captured product as the click listener, but routed to onProductSelect, a separate entry
 * point.
 */
final class RoomProductSelectListener implements View.OnClickListener {
  private final HotelRoomTypeAdapter2 owner;
  private final HotelDetailBean.DataBean.RoomsBean.ProductsBean products;

  RoomProductSelectListener(HotelRoomTypeAdapter2 owner, HotelDetailBean.DataBean.RoomsBean.ProductsBean products) {
    this.owner = owner;
    this.products = products;
  }

  @Override
  @Instrumented
  public void onClick(View p1) {
    VdsAgent.onClick(this, p1);
    owner.onProductSelect(products, p1);
  }
}
