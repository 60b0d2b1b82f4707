/*
 * Holds one row's view and the layout it came from. It caches each child lookup by id, so repeated
 * binds of a reused row skip findViewById.
 */
package com.elrevex.enterprisehouse100.adapter;

import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder2 {
    final View itemView;
    final int layoutId;
    private final SparseArray<View> views = new SparseArray<>();

    BaseViewHolder2(View itemView, int layoutId) {
        this.itemView = itemView;
        this.layoutId = layoutId;
    }

    /**
     * The cast is unchecked; a wrong type fails where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }
}
