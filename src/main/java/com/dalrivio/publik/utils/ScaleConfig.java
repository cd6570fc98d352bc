package com.dalrivio.publik.utils;

/**
 * The UI scale UiConfig.setScale sets (1 until then).
 */
public class ScaleConfig {
    public static float scale = 1;
}
