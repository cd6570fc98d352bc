package com.alvaza.base.auth;

import android.content.Context;

/**
 * Stand-in for the SDK's licence check. It always refuses: no key, secret, setting, date or start
 * makes it pass. Its answers are the refusal codes the callers already handle (0 allowed,
 * 1 expired, -1 not available): every check answers -1, and export is never enabled.
 */
public final class AlvaZaAuth {
    /**
     * The feature is not available under this licence.
     */
    private static final int NOT_AVAILABLE = -1;

    private static boolean initialized;
    private static boolean exportEnabled;

    private AlvaZaAuth() {
    }

    /**
     * Takes the app key and secret the SDK is started with; the stand-in grants nothing for them.
     */
    public static void init(Context context, String appKey, String appSecret, String source) {
        initialized = context != null;
        exportEnabled = false;
    }

    public static int enableEditorBase() {
        return NOT_AVAILABLE;
    }

    public static int enableScreenBase() {
        return NOT_AVAILABLE;
    }

    /**
     * Export is enabled only for a licensed editor, which this stand-in never grants.
     */
    public static void checkExport() {
        exportEnabled = enableEditorBase() == 0;
    }

    public static boolean exportEnable() {
        return exportEnabled;
    }

    public static String exportFailedMsg() {
        return initialized ? "Export is not licensed for this app key."
                : "Licence check is not initialized.";
    }
}
