/*
 * Wraps an AlertDialog holding a single-choice list. The dialog is built once in the constructor
 * and shown by show.
 */
package com.sr.uisdk.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A list of choices with the current one checked; picking one closes the list and tells the
 * listener its position.
 */
public class ListDialog {
    private final AlertDialog dialog;

    public ListDialog(Context context, String title, CharSequence[] items, int checkedItem,
                      final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The dialog closes before the listener runs, and the listener gets the picked
                // position as which. With a null listener, a pick only closes the list.
                d.dismiss();
                if (listener != null) {
                    listener.onClick(d, which);
                }
            }
        });
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
