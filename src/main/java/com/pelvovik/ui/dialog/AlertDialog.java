/*
 * Exposes CameraAlertDialog under this package's name and adds nothing beyond passing the context
 * to its constructor.
 */
package com.pelvovik.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tradplus.ads.CameraAlertDialog;

public class AlertDialog extends CameraAlertDialog {

    public AlertDialog(@NonNull Context context) {
        super(context);
    }
}
