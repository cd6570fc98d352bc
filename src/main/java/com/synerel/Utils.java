package com.synerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

/**
 * Checks the device can sell through Google Play.
 */
public class Utils {
    private static final String PLAY_STORE = "com.android.vending";

    /**
     * @return null when the Play Store is on the device; otherwise the dialog now showing that it
     * is not, which closes with its button
     */
    public static Dialog isSupportGooglePlay(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            builder.setMessage(R.string.device_un_support_gp);
            builder.setNegativeButton(R.string.exit, (dialog, which) -> dialog.dismiss());
            return builder.show();
        }
    }
}
