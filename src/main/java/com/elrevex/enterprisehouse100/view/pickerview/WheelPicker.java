/*
 * Uses NumberPicker values as indices 0..size−1 into a list of strings shown as its displayed
 * values. Each value change is forwarded as an index to an optional listener. Wrapping is off, and
 * blocking descendant focus keeps the picker's inner text field from taking focus.
 */
package com.elrevex.enterprisehouse100.view.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel of texts (the framework's NumberPicker) that reports the index it stops on.
 */
public class WheelPicker extends NumberPicker implements NumberPicker.OnValueChangeListener {

    public interface OnScrollItemIndexListener {
        void onScrollItemIndex(View view, int index);
    }

    private OnScrollItemIndexListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(this);
    }

    /** Shows the texts, keeping the current index when it is still in range. */
    public void setData(List<String> data) {
        // Clamps the current value into the new range. Example: value 7 with a 5-item list becomes
        // 4, and an empty list gives 0.
        setData(data, Math.min(getValue(), Math.max(data.size() - 1, 0)));
    }

    public void setData(List<String> data, int index) {
        // Clearing the displayed values before the range changes means the picker never pairs the
        // old array with the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(data.size() - 1, 0));
        // An empty list leaves a range of 0..0 with no displayed texts, so the picker shows its
        // numeric value 0.
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
        setValue(index);
    }

    public int getDataIndex() {
        return getValue();
    }

    public void setOnScrollItemIndexListener(OnScrollItemIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (listener != null) {
            listener.onScrollItemIndex(this, newVal);
        }
    }
}
