package com.synerel;

/**
 * What the app's edition and the user's purchases allow.
 */
public class AppConfig {
    /**
     * This edition sells through Google Play and shares to the international apps.
     */
    private static final boolean INTERNATIONAL = true;

    public static boolean isVip() {
        return VipManager.getInstance().isVip();
    }

    public static boolean isInternational() {
        return INTERNATIONAL;
    }
}
