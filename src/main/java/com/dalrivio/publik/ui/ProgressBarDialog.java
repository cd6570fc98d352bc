package com.dalrivio.publik.ui;

import android.content.Context;

/**
 * The round progress dialog of downloads: a CircleProgressDialog of its own, so that callers can
 * keep it apart from the shared loading dialog.
 */
public class ProgressBarDialog extends CircleProgressDialog {

    public ProgressBarDialog(Context context) {
        super(context);
    }
}
