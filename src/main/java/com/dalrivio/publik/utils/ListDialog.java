/*
 * Inflates its own layout and binds the given items to a ListView through an ArrayAdapter with the
 * platform's one-line row. The click handler is installed once in the constructor and reads the
 * optional callback field only when a row is clicked.
 */
package com.dalrivio.publik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivio.publik.R;

/**
 * A list of choices under an optional title; picking one tells the listener its index, then the
 * callback, and closes the dialog.
 */
public class ListDialog extends Dialog {
    /**
     * Null until setItemSelectedCallback; it is read at click time, so it may be set after
     * construction or after show.
     */
    private DialogToastHelper.ItemSelectedCallback itemSelectedCallback;

    public ListDialog(Context context, String title, CharSequence[] items, final DialogInterface.OnClickListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.vepub_list_dialog);
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(title);
        // Null or "" hides the title with GONE.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ListView listView = findViewById(R.id.lvItems);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position is the row's index, which is also the item's index in the items
                    // array given to the constructor.
                    listener.onClick(ListDialog.this, position);
                }
                if (itemSelectedCallback != null) {
                    itemSelectedCallback.onItemSelected();
                }
                // Runs even when both listener and callback are null, so picking any row closes
                // the dialog.
                dismiss();
            }
        });
    }

    public void setItemSelectedCallback(DialogToastHelper.ItemSelectedCallback callback) {
        this.itemSelectedCallback = callback;
    }
}
