package com.elrevex.enterprisehouse100.hotel.adapter;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;

/**
 * Holds the product bound at creation. A tap reports to VdsAgent, then calls onProductClick.
 */
final class RoomProductClickListener implements View.OnClickListener {
  private final HotelRoomTypeAdapter2 owner;
  private final HotelDetailBean.DataBean.RoomsBean.ProductsBean products;

  RoomProductClickListener(HotelRoomTypeAdapter2 owner, HotelDetailBean.DataBean.RoomsBean.ProductsBean products) {
    this.owner = owner;
    this.products = products;
  }

  @Override
  @Instrumented
  public void onClick(View p1) {
    VdsAgent.onClick(this, p1);
    owner.onProductClick(products, p1);
  }
}
