package com.galvezo.util;

import android.os.Build;

/**
 * Small helpers shared by the media classes.
 */
public final class Util {
    /**
     * The device's API level.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /**
     * Throws any throwable, checked or not, without declaring it.
     */
    public static void sneakThrow(Throwable t) {
        Util.<RuntimeException>sneakThrowInternal(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakThrowInternal(Throwable t) throws T {
        throw (T) t;
    }
}
