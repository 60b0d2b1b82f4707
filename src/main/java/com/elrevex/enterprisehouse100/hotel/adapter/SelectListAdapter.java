/*
 * Shows a string array as rows and highlights at most one, chosen through setSelection. getView
 * compares each row with the stored position and text. The clearSelect flag lets a setSelection
 * call on an already highlighted row turn it off once.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.wight.SelectView;

public class SelectListAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    //是否需要清除上次的勾选状态
    private boolean clearSelect;
    /**
     * A single field reused by every getView call, so it always refers to the row bound most
     * recently.
     */
    SelectViewHolder holder;

    public SelectListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With no items set, the list is empty; getItem would throw NullPointerException in that
        // state.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_classify_morelist2, null);
            holder = new SelectViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectViewHolder) convertView.getTag();
        }

        holder.selectView.setText(items[position]);
        // Only the row at selectedPosition can be highlighted. If it is already highlighted and
        // clearing was requested, it is turned off; otherwise it is on only when its text equals
        // selectedText. For example, setSelection(true, 2, "x") on a highlighted row 2 turns it
        // off.
        if (position == selectedPosition) {
            if (holder.selectView.getSelect() && clearSelect) {
                holder.selectView.setItemSelect(false);
            }else {
                if (holder.selectView.getText().equals(selectedText)) {
                    holder.selectView.setItemSelect(true);
                }else {
                    holder.selectView.setItemSelect(false);
                }
            }
            // The clear request is used up after one bind, so later redraws do not toggle the row
            // again.
            clearSelect = false;
        }else {
            holder.selectView.setItemSelect(false);
        }
        return convertView;
    }

    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public String[] getItems() {
        return items;
    }

    private String selectedText;
    /**
     * Stores the clear flag, position and text together, then redraws so getView applies them.
     */
    public void setSelection(boolean clear, int position, String text) {
        clearSelect = clear;
        selectedPosition = position;
        this.selectedText = text;
        notifyDataSetChanged();
    }

    private static class SelectViewHolder {
        SelectView selectView;

        public SelectViewHolder(View convertView) {
            selectView = (SelectView) convertView.findViewById(R.id.moreitem_txt);
        }
    }
}
