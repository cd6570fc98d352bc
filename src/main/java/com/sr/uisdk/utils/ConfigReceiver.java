package com.sr.uisdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the device's configuration change (rotation, screen size) while registered for
 * android.intent.action.CONFIGURATION_CHANGED.
 */
public abstract class ConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            onConfigChanged();
        }
    }

    public abstract void onConfigChanged();
}
