/*
 * Lists an insurance's child products with name, price and a check mark taken from each child's
 * isSelect flag. A tap clears every flag and then sets the tapped child's flag to the opposite of
 * its old value. The flags themselves hold the choice for whatever reads the insurance later.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;

/** The child products of an insurance; at most one is chosen, a second tap clears it. */
public class ChildInsuranceAdapter extends BaseListAdapter<PlaneInsurance.ChildProduct> {

    public ChildInsuranceAdapter(Context context, PlaneInsurance insurance) {
        super(context, insurance.child_product);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_flight_check;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        PlaneInsurance.ChildProduct child = lists.get(position);
        holder.<TextView>getView(R.id.flight_check_name).setText(child.name);
        holder.<TextView>getView(R.id.flight_check_price).setText("￥" + child.payment_amt);
        holder.<ImageView>getView(R.id.flight_check_image).setImageResource(child.isSelect ? R.mipmap.check_selected : R.mipmap.check_unselected);
    }

    @Override
    protected void bindClickListeners(BaseViewHolder2 holder, int position) {
        ((View) holder.getView(R.id.flight_check_name).getParent()).setOnClickListener(v -> {
            // The new state is read before the flags are cleared. Otherwise a second tap on a
            // chosen child would select it again instead of clearing it.
            boolean select = !lists.get(position).isSelect;
            for (PlaneInsurance.ChildProduct child : lists) {
                child.isSelect = false;
            }
            lists.get(position).isSelect = select;
            // Every row is redrawn, since another row may have just lost its check.
            notifyDataSetChanged();
        });
    }
}
