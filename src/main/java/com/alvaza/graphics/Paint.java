package com.alvaza.graphics;

/**
 * The paint of the engine's canvas ({@link Canvas}).
 */
public class Paint extends android.graphics.Paint {

    public Paint() {
        super();
    }

    public Paint(int flags) {
        super(flags);
    }

    public Paint(android.graphics.Paint paint) {
        super(paint);
    }
}
