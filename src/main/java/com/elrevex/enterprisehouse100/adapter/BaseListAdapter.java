/*
 * Adapts a List to a ListView. Subclasses give a layout per position and fill a BaseViewHolder2 in
 * convert. getView reuses a recycled row only when its holder was built for the same layout, then
 * calls convert and then bindClickListeners.
 */
package com.elrevex.enterprisehouse100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * The caller's list itself, so clear() also empties the caller's list.
     */
    protected List<T> lists;

    public BaseListAdapter(Context context, List<T> lists) {
        this.context = context;
        this.lists = lists;
    }

    protected abstract int getItemLayoutId(int position);

    protected abstract void convert(BaseViewHolder2 holder, int position);

    protected void bindClickListeners(BaseViewHolder2 holder, int position) {
    }

    public void clear() {
        lists.clear();
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        // Replaces the reference, so later changes to the old list no longer show here.
        lists = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public T getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an id changes whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = getItemLayoutId(position);
        BaseViewHolder2 holder = convertView == null ? null : (BaseViewHolder2) convertView.getTag();
        // A row recycled from a different layout is inflated again instead of being refilled.
        if (holder == null || holder.layoutId != layoutId) {
            holder = new BaseViewHolder2(LayoutInflater.from(context).inflate(layoutId, parent, false), layoutId);
            holder.itemView.setTag(holder);
        }
        convert(holder, position);
        bindClickListeners(holder, position);
        return holder.itemView;
    }
}
