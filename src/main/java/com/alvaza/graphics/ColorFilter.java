package com.alvaza.graphics;

/**
 * A colour filter of a paint of the engine's canvas ({@link Canvas}), as animated values hold it.
 */
public class ColorFilter extends android.graphics.ColorFilter {
}
