/*
 * Binds group-room orders into the hotel order row layout, hiding its invoice and swipe-delete
 * parts and filling in the hotel name, room count, stay dates, amount and state. A tap on a row's
 * content hands that order to the host's openOrderDetail.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.hotel.bean.TuanFangBean;

import java.util.List;

/**
 * Group-room orders in the hotel order row; a tap opens the order.
 */
public class TuanFangOrderAdapter extends BaseListAdapter<TuanFangBean.DataBean> {
    public TuanFangOrderAdapter(Context context, List<TuanFangBean.DataBean> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_lv_hotel_order_list;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        TuanFangBean.DataBean item = getItem(position);
        // Both parts are hidden on each bind, so a reused row never shows them.
        holder.setVisibility(R.id.hotel_order_list_rl_invoice, View.GONE);
        holder.setVisibility(R.id.ll_swipe_delete, View.GONE);
        holder.<TextView>getView(R.id.hotel_order_list_tv_name).setText(item.hotel_name);
        holder.<TextView>getView(R.id.hotel_order_list_tv_info).setText(item.room_nums + "间");
        holder.<TextView>getView(R.id.hotel_order_list_tv_duration).setText(item.arrival_date + " 至 " + item.departure_date);
        holder.<TextView>getView(R.id.hotel_order_list_tv_amount).setText("￥" + item.amount);
        holder.<TextView>getView(R.id.hotel_order_list_tv_status).setText(item.state_name);
    }

    @Override
    protected void bindClickListeners(BaseViewHolder2 holder, final int position) {
        holder.getView(R.id.hotel_order_list_ll_content).setOnClickListener(
                v -> ((BaseOrderActivity<TuanFangBean.DataBean>) context).openOrderDetail(getItem(position)));
    }
}
