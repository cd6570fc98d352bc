package com.alvaza.graphics;

/**
 * A clip region of the engine's canvas ({@link Canvas}); its operations are {@code Region.Op}.
 */
public class Region extends android.graphics.Region {

    public Region() {
        super();
    }

    public Region(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }

    public Region(android.graphics.Rect r) {
        super(r);
    }
}
