/*
 * Builds one child per adapter item. Each child gets a click handler that toggles its position in
 * a set of selected positions and marks the view selected to match. The handler then passes a copy
 * of the set to the select listener and calls the click listener. Setting a new adapter removes
 * all children and clears the selection.
 */
package com.elrevex.enterprisehouse100.view.tagflowlayoutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A flow of tags made by a TagAdapter; tapping a tag toggles it in the selected set.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private final Set<Integer> selected = new HashSet<>();
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.data.size(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.data.get(i));
            tag.setOnClickListener(v -> onTagClick(tag, position));
            addView(tag);
        }
    }

    private void onTagClick(View tag, int position) {
        // remove returns false when the position was absent, so one call decides the toggle: an
        // absent position is added, a present one is dropped.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        tag.setSelected(selected.contains(position));
        if (onSelectListener != null) {
            // A copy is passed so a listener that keeps the set does not see later toggles.
            onSelectListener.onSelected(new HashSet<>(selected));
        }
        if (onTagClickListener != null) {
            // The boolean returned by the listener is not read.
            onTagClickListener.onTagClick(tag, position, this);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }
}
