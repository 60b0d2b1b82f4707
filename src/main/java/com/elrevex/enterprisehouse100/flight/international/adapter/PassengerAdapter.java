/*
 * Lists the passengers chosen on an international order form, each with name, default certificate
 * and a close icon. The close icon calls the host with the row position:
 * FlightOrderActivity.removeContact when isSingle is set, otherwise
 * FlightDoubleOrderActivity.removePassenger.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDateFormatter;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleOrderActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightOrderActivity;
import com.elrevex.enterprisehouse100.unified.personal.bean.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;

import java.util.ArrayList;

/** The chosen passengers of an order form (isSingle: the one-way form), each removable. */
public class PassengerAdapter extends BaseListAdapter<CommonContact> {
    private final boolean isSingle;

    public PassengerAdapter(Context context, ArrayList<CommonContact> passengers, boolean isSingle) {
        super(context, passengers);
        this.isSingle = isSingle;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_flight_check;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        CommonContact passenger = lists.get(position);
        // A passenger without a default certificate gets an empty second line.
        Certificate certificate = passenger.getDefaultCertificate();
        holder.<TextView>getView(R.id.flight_check_name).setText(passenger.surname + " " + passenger.given_name);
        holder.<TextView>getView(R.id.flight_check_price).setText(certificate == null ? ""
                : FlightDateFormatter.getCertificateTypeName(certificate.international_flight_id_type) + " " + certificate.no);
        holder.<ImageView>getView(R.id.flight_check_image).setImageResource(R.mipmap.train_book_icon_close);
    }

    @Override
    protected void bindClickListeners(BaseViewHolder2 holder, int position) {
        holder.getView(R.id.flight_check_image).setOnClickListener(v -> {
            // isSingle must match the host activity, because the context is cast to that class and
            // a mismatch throws ClassCastException.
            if (isSingle) {
                ((FlightOrderActivity) context).removeContact(position);
            } else {
                ((FlightDoubleOrderActivity) context).removePassenger(position);
            }
        });
    }
}
