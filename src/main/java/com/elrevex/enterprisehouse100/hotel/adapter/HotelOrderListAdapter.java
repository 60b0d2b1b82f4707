/*
 * Renders hotel orders for BaseListAdapter, which supplies the row layout and calls convert and
 * bindClickListeners for each row. Inside InvoiceOrderListActivity, the first row with a positive
 * service amount becomes a service-fee block. Every other row shows the hotel, pay type,
 * colour-coded status, nights and rooms, the stay dates and the amount. Clicks go through
 * OrderItemClickListener and OrderDeleteClickListener back to onDetailClick and onDeleteClick.
 * Both of those require the context to be a BaseOrderActivity.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderListBean;
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceOrderListActivity;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HotelOrderListAdapter extends BaseListAdapter<HotelOrderListBean.DataBean> {
    public HotelOrderListAdapter(Context context, List<HotelOrderListBean.DataBean> data) {
        super(context, data);
    }

    @Override
    public int getItemLayoutId(int position) {
        return R.layout.item_lv_hotel_order_list;
    }

    @Override
    public void convert(BaseViewHolder2 holder, int position) {
        HotelOrderListBean.DataBean.ServiceOrderBean serviceOrderModel = getItem(position).getService_order();
        // Only position 0, in the invoice list, with service_amount above zero takes this branch.
        // It sets just the fee and the date range; the name, status and amount fields are not
        // written for that row.
        if (context instanceof InvoiceOrderListActivity && position==0 && getItem(position).service_amount>0) {
            holder.setVisibility(R.id.hotel_order_list_rl_invoice, View.VISIBLE);
            ((TextView) holder.getView(R.id.hotel_order_list_tv_server_amount)).
                    setText("¥ "+StringUtils.formatAmount(getItem(position).service_amount));
            ((TextView) holder.getView(R.id.hotel_order_list_tv_duration)).
                    setText(serviceOrderModel.getArrival_date() + " 至 " + serviceOrderModel.getDeparture_date());
        } else {
            holder.setVisibility(R.id.hotel_order_list_rl_invoice, View.GONE);
            ((TextView) holder.getView(R.id.hotel_order_list_tv_name)).setText(serviceOrderModel.getHotel_name());
            ((TextView) holder.getView(R.id.hotel_order_list_tv_pay_type)).setText(getItem(position).getPay_type_name());
            ((TextView) holder.getView(R.id.hotel_order_list_tv_status)).setText(getItem(position).getState_name());
            // The literal-first equals tolerates a null state. wait_pay and wait_confirmed use the
            // waiting colour, paid, confirmed and completed use the paid colour, and anything
            // else, null included, uses the failed colour.
            if ("wait_pay".equals(getItem(position).getState()) || "wait_confirmed".equals(getItem(position).getState())) {
                ((TextView) holder.getView(R.id.hotel_order_list_tv_status)).
                        setTextColor(context.getResources().getColor(R.color.order_status_wait));
            } else if ("paid".equals(getItem(position).getState()) || "confirmed".equals(getItem(position).getState())
                    || "completed".equals(getItem(position).getState())) {
                ((TextView) holder.getView(R.id.hotel_order_list_tv_status)).
                        setTextColor(context.getResources().getColor(R.color.order_status_paid));
            } else {
                ((TextView) holder.getView(R.id.hotel_order_list_tv_status)).
                        setTextColor(context.getResources().getColor(R.color.order_status_failed));
            }

            //预定的晚数
            int check_days = 1;
            // Nights stay at 1 when either date fails CalendarDate.parseDate or the reformatted
            // string cannot be parsed.
            CalendarDate checkOutCalendar = CalendarDate.parseDate(serviceOrderModel.getDeparture_date());
            CalendarDate checkInCalendar = CalendarDate.parseDate(serviceOrderModel.getArrival_date());
            if (checkInCalendar != null && checkOutCalendar != null) {
                try {
                    // The pattern must match CalendarDate.year_month_day exactly; a mismatch
                    // throws ParseException, which is caught and leaves the count at 1.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                    long timeIn = format.parse(checkInCalendar.year_month_day).getTime();
                    long timeOut = format.parse(checkOutCalendar.year_month_day).getTime();
                    // Whole days between the two midnights, for example 172,800,000 ms / 1000 / 60
                    // / 60 / 24 = 2 nights. Integer division drops any partial day.
                    check_days = (int) ((timeOut - timeIn) / 1000 / 60 / 60 / 24);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            ((TextView) holder.getView(R.id.hotel_order_list_tv_info)).setText(check_days + "晚 " + serviceOrderModel.getRoom_nums() + "间");
            ((TextView) holder.getView(R.id.hotel_order_list_tv_duration)).
                    setText(serviceOrderModel.getArrival_date() + " 至 " + serviceOrderModel.getDeparture_date());
            ((TextView) holder.getView(R.id.hotel_order_list_tv_amount)).setText("￥" + getItem(position).getAmount());

            // The swipe delete action appears only for orders that can be disabled, and never
            // inside the invoice list.
            if (getItem(position).isCan_disable()) {
                if (context instanceof InvoiceOrderListActivity) {
                    holder.setVisibility(R.id.ll_swipe_delete, View.GONE);
                } else {
                    holder.setVisibility(R.id.ll_swipe_delete, View.VISIBLE);
                }
            } else {
                holder.setVisibility(R.id.ll_swipe_delete, View.GONE);
            }
        }
    }

    @Override
    public void bindClickListeners(BaseViewHolder2 holder, int position) {
        // The delete listener is attached only outside the invoice list, matching convert, which
        // hides the delete action there.
        holder.getView(R.id.hotel_order_list_ll_content).setOnClickListener(new OrderItemClickListener(this, position));
        if (!(context instanceof InvoiceOrderListActivity)) {
            holder.getView(R.id.hotel_order_tv_delete).setOnClickListener(new OrderDeleteClickListener(this, holder, position));
        }
    }

    /**
     * Requires the hosting context to be a BaseOrderActivity; any other host throws
     * ClassCastException on click.
     */
    void onDetailClick(int position, View v) {
        ((BaseOrderActivity) context).openOrderDetail(getItem(position));
    }

    /**
     * Closes the swipe menu before asking the activity to delete the order by its number.
     */
    void onDeleteClick(BaseViewHolder2 holder, int position, View v) {
        ((SwipeMenuLayout) holder.getView(R.id.hotel_list_item)).smoothClose();
        ((BaseOrderActivity) context).deleteOrder(getItem(position).getNo());
    }
}
