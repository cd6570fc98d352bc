/*
 * Mirrors a set of android's Porter-Duff blend modes as the engine's own enum, each constant
 * holding the android mode of the same name. Canvas.drawColor converts through toAndroid, so a
 * constant added here must name an existing android mode.
 */
package com.alvaza.graphics;

/**
 * Blend modes of the engine's canvas.
 */
public class PorterDuff {

    public enum Mode {
        CLEAR(android.graphics.PorterDuff.Mode.CLEAR),
        SRC(android.graphics.PorterDuff.Mode.SRC),
        DST(android.graphics.PorterDuff.Mode.DST),
        SRC_OVER(android.graphics.PorterDuff.Mode.SRC_OVER),
        DST_OVER(android.graphics.PorterDuff.Mode.DST_OVER),
        SRC_IN(android.graphics.PorterDuff.Mode.SRC_IN),
        DST_IN(android.graphics.PorterDuff.Mode.DST_IN),
        SRC_OUT(android.graphics.PorterDuff.Mode.SRC_OUT),
        DST_OUT(android.graphics.PorterDuff.Mode.DST_OUT),
        SRC_ATOP(android.graphics.PorterDuff.Mode.SRC_ATOP),
        DST_ATOP(android.graphics.PorterDuff.Mode.DST_ATOP),
        XOR(android.graphics.PorterDuff.Mode.XOR),
        DARKEN(android.graphics.PorterDuff.Mode.DARKEN),
        LIGHTEN(android.graphics.PorterDuff.Mode.LIGHTEN),
        MULTIPLY(android.graphics.PorterDuff.Mode.MULTIPLY),
        SCREEN(android.graphics.PorterDuff.Mode.SCREEN),
        ADD(android.graphics.PorterDuff.Mode.ADD),
        OVERLAY(android.graphics.PorterDuff.Mode.OVERLAY);

        /**
         * Fixed per constant when the enum is loaded; package-private, so code in
         * com.alvaza.graphics may read it directly as well as through toAndroid.
         */
        final android.graphics.PorterDuff.Mode mode;

        Mode(android.graphics.PorterDuff.Mode mode) {
            this.mode = mode;
        }

        /** @return the same mode of android.graphics */
        public android.graphics.PorterDuff.Mode toAndroid() {
            return mode;
        }
    }
}
