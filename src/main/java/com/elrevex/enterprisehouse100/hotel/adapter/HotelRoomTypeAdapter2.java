/*
 * convert builds each room row: a name line marked 满房 when sold out, and a hidden block of product
 * rows. Each product row has an info line and a book button that can_book enables. The click
 * listeners receive this adapter and, for products, the product itself. onRoomTypeClick toggles
 * the block, onProductClick opens a dialog of the product's details, and onProductSelect hands the
 * product to HotelDetailActivity.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.hotel.activity.HotelDetailActivity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.helper.PlanHelper;

import java.util.List;

/**
 * The rooms of a hotel: a tap on a room shows or hides its products, a tap on a product shows what it
 * includes, and its book button selects it on the detail screen.
 */
public class HotelRoomTypeAdapter2 extends BaseListAdapter<HotelDetailBean.DataBean.RoomsBean> {

    public HotelRoomTypeAdapter2(Context context, List<HotelDetailBean.DataBean.RoomsBean> rooms) {
        super(context, rooms);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_hotel_room_type;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        HotelDetailBean.DataBean.RoomsBean room = lists.get(position);
        TextView name = holder.getView(R.id.hotel_room_type_tv_name);
        name.setText(room.name + "  ￥" + room.min_price + (room.sale_out ? "  满房" : ""));
        name.setOnClickListener(new RoomTypeClickListener(this));
        LinearLayout products = holder.getView(R.id.hotel_room_type_ll_products);
        // Old product views are removed before this room's products are added. The block also
        // starts hidden again on every bind, so an open room closes when its row is rebound.
        products.removeAllViews();
        products.setVisibility(View.GONE);
        for (HotelDetailBean.DataBean.RoomsBean.ProductsBean product : room.getProducts()) {
            View row = LayoutInflater.from(context).inflate(R.layout.item_hotel_room_product, products, false);
            TextView info = row.findViewById(R.id.hotel_room_product_tv_info);
            info.setText(product.name + " " + product.bed_type + "  ￥" + product.price);
            info.setOnClickListener(new RoomProductClickListener(this, product));
            View book = row.findViewById(R.id.hotel_room_product_tv_book);
            book.setEnabled(product.can_book);
            book.setOnClickListener(new RoomProductSelectListener(this, product));
            products.addView(row);
        }
    }

    void onRoomTypeClick(View v) {
        // The products block is found through the tapped view's parent, so the name view and the
        // block must share one parent in item_hotel_room_type.
        View products = ((View) v.getParent()).findViewById(R.id.hotel_room_type_ll_products);
        products.setVisibility(products.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void onProductClick(HotelDetailBean.DataBean.RoomsBean.ProductsBean product, View v) {
        // The plans are turned into text by PlanHelper and placed after the meal, bed and network
        // lines.
        new AlertDialog.Builder(context).setTitle(product.name)
                .setMessage(product.meal + "\n" + product.bed_type + "\nWiFi：" + product.wifi + "\n宽带：" + product.broadnet
                        + "\n" + PlanHelper.getPlanText(product.getPlans()))
                .show();
    }

    /**
     * The cast ties this adapter to HotelDetailActivity, and any other host throws
     * ClassCastException.
     */
    void onProductSelect(HotelDetailBean.DataBean.RoomsBean.ProductsBean product, View v) {
        ((HotelDetailActivity) context).onProductSelect(product);
    }
}
