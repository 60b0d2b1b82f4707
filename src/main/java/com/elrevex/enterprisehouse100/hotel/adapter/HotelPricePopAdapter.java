/*
 * Lists the per-night price lines of an order. Each row shows the plan date with the room count
 * and that night's price multiplied by the room count. Rows are reused through a holder kept in
 * the view tag.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean;

import java.util.List;

public class HotelPricePopAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> items;
    /**
     * The room count, shown with 间 and also used as the price multiplier. It must parse as a number.
     */
    private String roomCount;

    public HotelPricePopAdapter(Context context, List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> orderItems, String roomCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = orderItems;
        this.roomCount = roomCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PricePopViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_hotel_price_pop, null);
            viewHolder = new PricePopViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PricePopViewHolder) convertView.getTag();
        }

        HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean itemModel = items.get(position);
        // The label takes the form plan date followed by the room count in brackets with 间, for
        // example "(2间)".
        viewHolder.dateView.setText(itemModel.getPlan_date() + "(" + roomCount + "间)");
        // Float.valueOf throws NumberFormatException if either the price or roomCount is not
        // numeric. For example, price "300.5" times roomCount "2" gives 601.0.
        Float price = Float.valueOf(itemModel.getPrice())*Float.valueOf(roomCount);
        // Float's string form is shown as is: 601.0 shows as "601.0", and values of 10^7 or more
        // switch to forms such as "1.0E7".
        viewHolder.priceView.setText(price + "");
        return convertView;
    }

    /**
     * Looks up the date and price views once per inflated row.
     */
    class PricePopViewHolder {
        private final TextView dateView;
        private final TextView priceView;

        public PricePopViewHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.hotel_price_pop_date);
            priceView = (TextView) view.findViewById(R.id.hotel_price_pop_price);
        }
    }
}
