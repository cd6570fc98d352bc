package com.alvaza.graphics;

/**
 * A path drawn or clipped on the engine's canvas ({@link Canvas}).
 */
public class Path extends android.graphics.Path {

    public Path() {
        super();
    }

    public Path(android.graphics.Path src) {
        super(src);
    }
}
