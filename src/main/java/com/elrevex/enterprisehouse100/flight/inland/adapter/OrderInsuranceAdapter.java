/*
 * Lists an order form's insurance products, each with a name, a per-person price and a check mark.
 * The adapter works on the same PlaneInsurance objects the hosting order activity holds, toggling
 * isSelect on them directly. Name and check taps are forwarded to that activity, which must be
 * FlightOrderActivity or FlightDoubleOrderActivity. A product with child products is not toggled
 * here but handed to the activity with its position.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleOrderActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightOrderActivity;

import java.util.ArrayList;

/**
 * The insurances of an order form: the name opens its terms, the check chooses it (a product with
 * child products through ChildInsuranceActivity) and the form's total is recalculated.
 */
public class OrderInsuranceAdapter extends RecyclerView.Adapter<OrderInsuranceAdapter.Holder> {
    private final Context context;
    /**
     * Shared with the hosting activity, not copied, so a toggle here is what the activity sees
     * when it recalculates.
     */
    private final ArrayList<PlaneInsurance> insurances;

    public OrderInsuranceAdapter(Context context, ArrayList<PlaneInsurance> insurances, boolean inland) {
        this.context = context;
        this.insurances = insurances;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_flight_check, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PlaneInsurance insurance = insurances.get(position);
        holder.name.setText(insurance.name);
        // For example, a payment_amt of 30 shows "￥30/人".
        holder.price.setText("￥" + insurance.payment_amt + "/人");
        holder.check.setImageResource(insurance.isSelect ? R.mipmap.check_selected : R.mipmap.check_unselected);
        holder.name.setOnClickListener(v -> {
            // Any context other than FlightOrderActivity is cast to FlightDoubleOrderActivity, so
            // no third kind of host works.
            if (context instanceof FlightOrderActivity) {
                ((FlightOrderActivity) context).openInsuranceDetail(insurance);
            } else {
                ((FlightDoubleOrderActivity) context).openInsuranceDetail(insurance);
            }
        });
        holder.check.setOnClickListener(v -> {
            // Null and empty child lists both count as no children.
            boolean hasChildren = insurance.child_product != null && !insurance.child_product.isEmpty();
            if (context instanceof FlightOrderActivity) {
                // With children, the activity handles the choice by position and the row is not
                // toggled or redrawn here.
                if (hasChildren) {
                    ((FlightOrderActivity) context).openChildInsurance(insurance, position);
                    return;
                }
                // The flag flips before the total is recalculated, so the recalculation sees the
                // new state.
                insurance.isSelect = !insurance.isSelect;
                ((FlightOrderActivity) context).recalcInsurance();
            } else {
                // The same flow for the double order form, whose total refresh has its own name.
                if (hasChildren) {
                    ((FlightDoubleOrderActivity) context).openChildInsurance(insurance, position);
                    return;
                }
                insurance.isSelect = !insurance.isSelect;
                ((FlightDoubleOrderActivity) context).refreshInsuranceTotal();
            }
            // Only reached after a toggle. It redraws every row so the check images match
            // isSelect.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return insurances.size();
    }

    /**
     * Holds the row's three views, looked up once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final ImageView check;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.flight_check_name);
            price = view.findViewById(R.id.flight_check_price);
            check = view.findViewById(R.id.flight_check_image);
        }
    }
}
