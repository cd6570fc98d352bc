package com.pelvovik.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tradplus.ads.fw;

/**
 * Adds nothing of its own: the context goes straight to the base class.
 */
public class AlertDialog extends fw {

    public AlertDialog(@NonNull Context context) {
        super(context);
    }
}
