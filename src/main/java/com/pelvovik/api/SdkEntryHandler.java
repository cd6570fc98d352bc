package com.pelvovik.api;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the host app what the SDK's screens leave to it: the export button when the host shows
 * its own export guide, the album when the host has its own, and each finished export. Each is
 * sent as a local broadcast the host listens to.
 */
public class SdkEntryHandler {
    /** The user pressed export; the host answers with SdkEntry.onContinueExport. */
    public static final String ACTION_EXPORT_CLICK = "sdk_entry_export_click";
    /** The user wants media added; the host opens its album. */
    public static final String ACTION_SELECT_VIDEO = "sdk_entry_select_video";
    /** An export finished; the file is under {@link #EXTRA_PATH}. */
    public static final String ACTION_EXPORT = "sdk_entry_export";
    public static final String EXTRA_PATH = "sdk_entry_path";

    private static SdkEntryHandler instance;

    public static synchronized SdkEntryHandler getInstance() {
        if (instance == null) {
            instance = new SdkEntryHandler();
        }
        return instance;
    }

    private SdkEntryHandler() {
    }

    public void onExportClick(Context context) {
        send(context, new Intent(ACTION_EXPORT_CLICK));
    }

    public void onSelectVideo(Context context) {
        send(context, new Intent(ACTION_SELECT_VIDEO));
    }

    public void onExport(Context context, String path) {
        send(context, new Intent(ACTION_EXPORT).putExtra(EXTRA_PATH, path));
    }

    private static void send(Context context, Intent intent) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
