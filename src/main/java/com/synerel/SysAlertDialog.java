package com.synerel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's question dialogs: a message with one or two buttons, shown at once. A label id of 0
 * leaves its button out.
 */
public class SysAlertDialog {

    /**
     * Two buttons under the message; pressing one calls its listener and closes the dialog.
     */
    public static Dialog showHLAlertDialog(Context context, int msg, int positive,
                                           DialogInterface.OnClickListener positiveListener, int negative,
                                           DialogInterface.OnClickListener negativeListener) {
        return showHLAlertDialog(context, msg, positive, positiveListener, negative, negativeListener, 0);
    }

    /**
     * @param msgColor the message's text colour; 0 keeps the theme's
     */
    public static Dialog showHLAlertDialog(Context context, int msg, int positive,
                                           DialogInterface.OnClickListener positiveListener, int negative,
                                           DialogInterface.OnClickListener negativeListener, int msgColor) {
        AlertDialog dialog = build(context, 0, msg, positive, positiveListener, negative, negativeListener);
        dialog.show();
        if (msgColor != 0) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setTextColor(msgColor);
            }
        }
        return dialog;
    }

    private static AlertDialog build(Context context, int title, int msg, int positive,
                                     DialogInterface.OnClickListener positiveListener, int negative,
                                     DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        if (positive != 0) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != 0) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.create();
    }

    /**
     * The dialog with a title (0 for none) and the cancel rules given.
     */
    public static class StaticParams {
        public static Dialog showAlertDialog(Context context, int title, int msg, int positive,
                                             DialogInterface.OnClickListener positiveListener, int negative,
                                             DialogInterface.OnClickListener negativeListener,
                                             boolean cancelable, boolean cancelOnTouchOutside) {
            AlertDialog dialog = build(context, title, msg, positive, positiveListener, negative, negativeListener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
            return dialog;
        }
    }
}
