/*
 * Drives a five-row star-level filter in which "不限" (no limit) excludes the specific levels. The
 * checked array holds each row's state, and checkItem and uncheckItem keep selectedKeys and
 * selectedLabels in step with it. refreshScreen joins the keys into a filter string and writes it
 * to the hosting activity's starFilter. getView reapplies checked to each row, and each user
 * change returns through ScreenCheckListener into onItemChecked. reset and setChecked replace the
 * state and redraw.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelScreenNewActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelServiceActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelScreenAdapter extends BaseAdapter {
    public static final String TAG = HotelScreenAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Row labels; keyOf maps each index to its filter key, and checked must have the same length,
     * five.
     */
    private String[] screenNames = {"不限", "经济型", "三星级/舒适", "四星级/高档", "五星级/豪华"};
    /**
     * Filter keys of the checked rows in the order they were checked, without duplicates.
     */
    private List<String> selectedKeys = new ArrayList<>();
    private List<String> selectedLabels = new ArrayList<>();

    //item是否被选中
    private boolean[] checked = new boolean[]{true, false, false, false, false};

    public HotelScreenAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return screenNames.length;
    }

    @Override
    public Object getItem(int position) {
        return screenNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScreenViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hotel_screen_item, null);
            viewHolder = new ScreenViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ScreenViewHolder) convertView.getTag();
        }

        viewHolder.checkBox.setText(screenNames[position]);
        // The listener is attached before setChecked, so changing a recycled box's state fires
        // onItemChecked for this row's position.
        viewHolder.checkBox.setOnCheckedChangeListener(new ScreenCheckListener(this, viewHolder, position));

        if (checked != null) {
            if (checked[position]) {
                // checkItem works on this row's holder, so the blue colour and the recorded label
                // both come from this row.
                viewHolder.checkBox.setChecked(checked[position]);
                checkItem(viewHolder, position);
            } else {
                viewHolder.checkBox.setChecked(checked[position]);
                uncheckItem(viewHolder, position);
            }

            //如果选择了所有分类，则同时选中不限
            if (!checked[0] && checked[1] && checked[2] && checked[3] && checked[4]) {
                checkItem(viewHolder, 0);
            }
            refreshScreen();
        }
        return convertView;
    }

    /**
     * Checking the no-limit row clears the four levels, and checking any level clears the no-limit
     * row; unchecking removes just that row. Only this holder is recoloured here, and the other
     * rows catch up when refreshScreen redraws the list.
     */
    void onItemChecked(ScreenViewHolder holder, int position, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The row is recognised by its text, not its position.
            if (buttonView.getText().toString().equals("不限")) {//如果选择了全部
                //将其他选项全部取消
                for (int i = 1; i < screenNames.length; i++) {
                    uncheckItem(holder, i);
                }
            } else if (checked[0]) {
                uncheckItem(holder, 0);
            }
            checkItem(holder, position);
        } else {
            uncheckItem(holder, position);
        }
        refreshScreen();
    }

    /**
     * Builds a string with a leading comma from selectedKeys. For example, 经济型 and 四星级 give
     * ",0,1,2,4". Any selection containing "-1" collapses to "-1", and an empty selection writes
     * an empty string.
     */
    private void refreshScreen() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < selectedKeys.size(); i++) {
            stringBuffer.append("," + selectedKeys.get(i));
        }
        Log.e(TAG, "cur_screen:" + stringBuffer.toString());
        if (stringBuffer.toString().contains("-1")) {
            if (context instanceof HotelScreenNewActivity) {
                Log.e(TAG, "context instanceof HotelScreenNewActivity");
                ((HotelScreenNewActivity) context).starFilter = "-1";
            } else if (context instanceof HotelServiceActivity) {
                Log.e(TAG, "context instanceof HotelServiceActivity");
                // HotelScreenNewActivity gets the value on its instance, HotelServiceActivity on a
                // static field, and any other context leaves both unchanged.
                HotelServiceActivity.starFilter = "-1";
            }
        } else {
            if (context instanceof HotelScreenNewActivity) {
                Log.e(TAG, "context instanceof HotelScreenNewActivity");
                ((HotelScreenNewActivity) context).starFilter = stringBuffer.toString();
            } else if (context instanceof HotelServiceActivity) {
                Log.e(TAG, "context instanceof HotelServiceActivity");
                HotelServiceActivity.starFilter = stringBuffer.toString();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes this row's key and its current checkbox text; List.remove(Object) drops the first
     * match.
     */
    private void uncheckItem(ScreenViewHolder viewHolder, int position) {
        viewHolder.checkBox.setTextColor(context.getResources().getColor(R.color.text_main_black));
        checked[position] = false;
        String key = keyOf(position);
        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
        }
        if (selectedLabels.contains(viewHolder.checkBox.getText().toString())) {
            selectedLabels.remove(viewHolder.checkBox.getText().toString());
        }
    }

    /**
     * Adds the key and label only when absent, which keeps both lists free of duplicates.
     */
    private void checkItem(ScreenViewHolder viewHolder, int position) {
        viewHolder.checkBox.setTextColor(context.getResources().getColor(R.color.text_main_blue));
        checked[position] = true;
        String key = keyOf(position);
        if (!selectedKeys.contains(key)) {
            selectedKeys.add(key);
        }
        if (!selectedLabels.contains(viewHolder.checkBox.getText().toString())) {
            selectedLabels.add(viewHolder.checkBox.getText().toString());
        }
    }

    /**
     * Joins the checked levels in fixed order, each followed by a slash, for example "经济型/高档型/"
     * for rows 1 and 3. The names for rows 2 to 4 differ from screenNames. Nothing checked gives
     * an empty string.
     */
    public String getSelectedNames() {
        StringBuilder builder = new StringBuilder();
        if (checked[0]) {
            builder.append("不限/");
        }
        if (checked[1]) {
            builder.append("经济型/");
        }
        if (checked[2]) {
            builder.append("舒适型/");
        }
        if (checked[3]) {
            builder.append("高档型/");
        }
        if (checked[4]) {
            builder.append("豪华型/");
        }
        return builder.toString();
    }

    /**
     * Returns the array itself, so changes made by the caller change this adapter's state.
     */
    public boolean[] getChecked() {
        return checked;
    }

    /**
     * A null argument keeps the current state. The key and label lists are not rebuilt here; the
     * redraw's getView calls checkItem or uncheckItem per row, which brings them in line.
     */
    public void setChecked(boolean[] aChecked) {
        if (aChecked != null) {
            this.checked = aChecked;
        }
        notifyDataSetChanged();
    }

    @NonNull
    private String keyOf(int position) {
        // Row 0 maps to "-1", row 1 to "0,1,2", and rows 2 to 4 to "3", "4" and "5".
        return position == 0 ? "-1" : position == 1 ? "0,1,2" : (position + 1) + "";
    }

    class ScreenViewHolder {
        private CheckBox checkBox;

        public ScreenViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.plane_screen_tbv_item);
        }
    }

    /**
     * Restores only the no-limit row as checked and writes "-1" straight to the host's starFilter
     * without going through refreshScreen.
     */
    public void reset() {
        checked = new boolean[]{true, false, false, false, false};
        selectedLabels.clear();
        selectedKeys.clear();
        if (context instanceof HotelScreenNewActivity) {
            Log.e(TAG, "context instanceof HotelScreenNewActivity");
            ((HotelScreenNewActivity) context).starFilter = "-1";
        } else if (context instanceof HotelServiceActivity) {
            Log.e(TAG, "context instanceof HotelServiceActivity");
            HotelServiceActivity.starFilter = "-1";
        }
        notifyDataSetChanged();
    }
}
