/*
 * Lets the user pick one text from a list that slides up from the bottom of the screen. The
 * constructor builds the whole view: a ListView over the given strings inside a full-width,
 * bottom-aligned window. The first tap on an item closes the dialog and passes the caller the row
 * index and its text. Callers only construct it and call show().
 */
package com.elrevex.enterprisehouse100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;

import java.util.List;

/**
 * A list of texts at the bottom of the screen; tapping one closes it and reports the choice.
 */
public class ListSelectDialog extends Dialog {

    /**
     * Receives the dialog, the tapped row's index and the text at that index.
     */
    public interface OnItemSelectListener {
        void onItemSelected(ListSelectDialog dialog, int index, String item);
    }

    /**
     * The items list feeds both the adapter and the callback, so it must not change while the
     * dialog is open.
     */
    public ListSelectDialog(Context context, final OnItemSelectListener listener, final List<String> items) {
        super(context, R.style.dialog);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closing. Position indexes items directly because the adapter shows them in the same
            // order.
            dismiss();
            listener.onItemSelected(this, position, items.get(position));
        });
        setContentView(listView);
        // The window layout is set after setContentView: it spans the full width, is as tall as
        // the list, and is pinned to the bottom with a slide animation style.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);
    }
}
