/*
 * Binds collected addresses to rows: a label picked by address_type goes before the name, and the
 * address goes below. Tap and long-press listeners are wired per row to the owning
 * CollectAddressActivity. The adapter therefore works only when that activity is its context.
 */
package com.elrevex.enterprisehouse100.car.adapter;

import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.car.activity.CollectAddressActivity;
import com.elrevex.enterprisehouse100.car.bean.CarCollect;

import java.util.List;

/**
 * Collected addresses: a tap picks one, a long press opens its menu.
 */
public class CarCollectAdapter extends BaseListAdapter<CarCollect> {
    /**
     * Indexed by address_type, which must be 0, 1 or 2. Type 0 adds no prefix, so type 2 with the
     * name X shows "家 X".
     */
    private static final String[] TYPE_NAMES = {"", "公司 ", "家 "};

    public CarCollectAdapter(CollectAddressActivity activity, List<CarCollect> lists) {
        super(activity, lists);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_car_collect;
    }

    @Override
    protected void convert(BaseViewHolder2 holder, int position) {
        CarCollect collect = lists.get(position);
        ((TextView) holder.getView(R.id.car_collect_tv_name)).setText(TYPE_NAMES[collect.address_type] + collect.name);
        ((TextView) holder.getView(R.id.car_collect_tv_address)).setText(collect.address);
    }

    @Override
    protected void bindClickListeners(BaseViewHolder2 holder, int position) {
        CarCollect collect = lists.get(position);
        // The cast requires context to be the CollectAddressActivity passed to the constructor.
        CollectAddressActivity activity = (CollectAddressActivity) context;
        holder.getView(R.id.car_collect_content).setOnClickListener(v -> activity.returnAddress(collect));
        holder.getView(R.id.car_collect_content).setOnLongClickListener(v -> {
            activity.showItemMenu(collect);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }
}
