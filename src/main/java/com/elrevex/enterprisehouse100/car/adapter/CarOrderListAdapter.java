/*
 * Binds car orders to list rows and routes taps to the hosting activity. An ordinary order row
 * shows the route, time and passenger, state and amount. An invoice row, marked by
 * isAddInvoiceOrder, reuses the same views for the invoice amount and time. The operate button is
 * hidden first on every bind. It is shown only when the host is the car order list and the order's
 * state yields an action. Its text is later handed back to the host as the action name.
 */
package com.elrevex.enterprisehouse100.car.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.car.activity.CarOrderListActivityKT;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.util.StringUtils;

import java.util.List;

/**
 * Rows of car orders: the trip, its state and price, and the action its state allows (only in the
 * car order list). In the invoice list an added first row shows the invoice amount.
 */
public class CarOrderListAdapter extends BaseListAdapter<CarOrder> {

    public CarOrderListAdapter(Context context, List<CarOrder> lists) {
        super(context, lists);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_car_order_list;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        CarOrder order = lists.get(position);
        TextView operate = holder.getView(R.id.car_order_item_tv_operate);
        // Reset on every bind, so only the action branch below can make the button visible.
        operate.setVisibility(View.GONE);
        // Invoice rows read no service_order fields, so they need not carry one. Their state and
        // price views are blanked.
        if (order.isAddInvoiceOrder) {
            ((TextView) holder.getView(R.id.car_order_item_tv_trip)).setText("¥ " + StringUtils.formatPrice(order.invoice_amount));
            ((TextView) holder.getView(R.id.car_order_item_tv_info)).setText(order.created_at);
            ((TextView) holder.getView(R.id.car_order_item_tv_state)).setText("");
            ((TextView) holder.getView(R.id.car_order_item_tv_price)).setText("");
            return;
        }
        ((TextView) holder.getView(R.id.car_order_item_tv_trip)).setText(order.service_order.from + " - " + order.service_order.to);
        ((TextView) holder.getView(R.id.car_order_item_tv_info)).setText(order.created_at + " " + order.service_order.passenger_name);
        ((TextView) holder.getView(R.id.car_order_item_tv_state)).setText(order.state_name);
        ((TextView) holder.getView(R.id.car_order_item_tv_price)).setText("¥ " + StringUtils.formatPrice(order.amount));
        // Only the car order list shows actions. Under any other host the button stays hidden.
        if (context instanceof CarOrderListActivityKT) {
            String state = order.service_order.state;
            // Reads service_order.state, not order.state. "pending" wins first, then
            // "pending_pay", and reimbursement only when neither matches. Any other state with
            // can_reimburse false gives an empty string.
            String action = "pending".equals(state) ? "取消订单" : "pending_pay".equals(state) ? "去支付"
                    : order.can_reimburse ? "报销" : "";
            operate.setText(action);
            // An empty action hides the button, so no blank button is shown.
            operate.setVisibility(action.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindClickListeners(BaseViewHolder2 holder, int position) {
        CarOrder order = lists.get(position);
        // The cast means any host of this adapter must extend BaseOrderActivity.
        holder.getView(R.id.car_order_item_content).setOnClickListener(v ->
                ((BaseOrderActivity<CarOrder>) context).openOrderDetail(order));
        // The button's text is the action key, so handleOrderAction receives exactly the string
        // set in convert. A GONE view takes no clicks, so this cast is only reached when convert
        // made the button visible, which happens only under CarOrderListActivityKT.
        holder.getView(R.id.car_order_item_tv_operate).setOnClickListener(v ->
                ((CarOrderListActivityKT) context).handleOrderAction(((TextView) v).getText().toString(), order));
    }
}
