/*
 * Assembles a two-button AlertDialog from a title, message, button labels and their click
 * listeners. createAlertDialog only configures the dialog, while showAlertDialog builds one
 * through it and then shows it.
 */
package com.ve.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SysAlertDialog {
    static final int DEFAULT_COLOR = -1;

    /**
     * The color argument reaches only the negative button, and showClose is passed to
     * setCancelable.
     */
    public static Dialog createAlertDialog(Context context, String title,
                                           CharSequence msg, String positive,
                                           DialogInterface.OnClickListener clickListener, String negative,
                                           DialogInterface.OnClickListener clickListener1, boolean showClose,
                                           DialogInterface.OnCancelListener onCancelListener, int color) {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(positive, clickListener);
        dialog.setNegativeButton(negative, clickListener1, color);
        dialog.setCancelable(showClose);
        dialog.setOnCancelListener(onCancelListener);
        return dialog;
    }

    public static Dialog showAlertDialog(Context context, String title,
                                         CharSequence msg, String positive,
                                         DialogInterface.OnClickListener clickListener, String negative,
                                         DialogInterface.OnClickListener clickListener1, int color) {
        // title must be non-null because equals is called on it; cancelling is always enabled here
        // and no cancel listener is attached.
        Dialog dialog = createAlertDialog(context, title.equals("") ? "" : title,
                msg, positive, clickListener, negative, clickListener1, true,
                null,
                color);
        // An exception from show is printed and swallowed, so the caller still gets the dialog
        // object instead of a crash.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

}
