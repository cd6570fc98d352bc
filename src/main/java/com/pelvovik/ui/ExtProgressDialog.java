package com.pelvovik.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's blocking progress dialog: a spinner with a message, not cancelled by a touch
 * outside unless asked.
 */
public class ExtProgressDialog extends ProgressDialog {

    public ExtProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setCanceledOnTouchOutside(false);
    }

    public ExtProgressDialog(Context context, int theme) {
        super(context, theme);
        setProgressStyle(STYLE_SPINNER);
        setCanceledOnTouchOutside(false);
    }
}
