/*
 * Looks up the empty-state views once in the given root, then shows or hides the block, sets its
 * message and wires its button. Only the overloads that take a button text make the button
 * visible. No method hides it, so otherwise it keeps whatever visibility it already had.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * Binds the empty-state include (layout_empty): a message and an optional button.
 */
public class EmptyLayout {
    public View empty;
    public TextView layout_empty_tv_sure;
    private TextView emptyText;

    public EmptyLayout(Activity activity) {
        // The decor view is the window's root, so the include can sit anywhere in the activity's
        // layout.
        this(activity, activity.getWindow().getDecorView());
    }

    public EmptyLayout(Context context, View contentView) {
        // contentView must contain the include, or these lookups give null and the later setters
        // throw.
        empty = contentView.findViewById(R.id.layout_empty);
        emptyText = contentView.findViewById(R.id.layout_empty_tv_text);
        layout_empty_tv_sure = contentView.findViewById(R.id.layout_empty_tv_sure);
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setEmptyVisibility(int visibility) {
        empty.setVisibility(visibility);
    }

    public void setEmptyInfo(String text, View.OnClickListener listener) {
        setEmptyText(text);
        layout_empty_tv_sure.setOnClickListener(listener);
    }

    public void setEmptyInfo(String text, String button, View.OnClickListener listener) {
        setEmptyInfo(text, listener);
        layout_empty_tv_sure.setText(button);
        layout_empty_tv_sure.setVisibility(View.VISIBLE);
    }

    public void showMessage(int visibility, String text) {
        setEmptyText(text);
        setEmptyVisibility(visibility);
    }

    public void showMessage(int visibility, String text, String button) {
        showMessage(visibility, text);
        layout_empty_tv_sure.setText(button);
        layout_empty_tv_sure.setVisibility(View.VISIBLE);
    }
}
