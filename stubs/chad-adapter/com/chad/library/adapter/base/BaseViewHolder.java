// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), written for this app: a RecyclerView adapter with header views; a/b are the obfuscated names the app calls.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        this.<TextView>getView(viewId).setText(text);
        return this;
    }

    /** getView(viewId). */
    public View a(int viewId) {
        return getView(viewId);
    }

    /** setGone: VISIBLE or GONE. */
    public BaseViewHolder a(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** setImageResource. */
    public BaseViewHolder a(int viewId, int imageRes) {
        this.<ImageView>getView(viewId).setImageResource(imageRes);
        return this;
    }

    /** setTextColor. */
    public BaseViewHolder b(int viewId, int color) {
        this.<TextView>getView(viewId).setTextColor(color);
        return this;
    }

    /** setVisible: VISIBLE or INVISIBLE. */
    public BaseViewHolder b(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }
}
