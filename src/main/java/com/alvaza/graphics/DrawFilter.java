package com.alvaza.graphics;

/**
 * Changes the paint of everything drawn on the engine's canvas while it is set
 * ({@link Canvas#setDrawFilter(DrawFilter)}).
 */
public class DrawFilter extends android.graphics.DrawFilter {

    public DrawFilter() {
        super();
    }
}
