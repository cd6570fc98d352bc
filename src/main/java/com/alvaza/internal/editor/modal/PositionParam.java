/*
 * Base for position parameters that serialize as ints and compute a point from a source rect.
 * toBytes writes the animation type and interpolator ordinals, then lets a subclass append its own
 * ints through writeParams. GravityPosition is always of type EXPAND. It appends a gravity ordinal
 * and a snap flag, and for LEFT or RIGHT it sets y to the source rect's vertical middle and
 * derives x from the gravity.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.internal.editor.utils.ParcelBuffer;

public abstract class PositionParam {
    protected final VisualM.AnimationType animationType;
    protected final VisualM.Interpolator2 interpolator;
    protected int state;

    protected PositionParam(VisualM.AnimationType positionType, VisualM.Interpolator2 interpolator) {
        this.animationType = positionType;
        this.interpolator = interpolator;
        this.state = 0;
    }

    public VisualM.Interpolator2 getInterpolator() {
        return interpolator;
    }

    protected abstract void writeParams(ParcelBuffer buffer);

    /**
     * Bytes are the animation type ordinal, the interpolator ordinal, then the writeParams output;
     * finally gives the pooled buffer back through recycle, even if writeParams throws.
     */
    public byte[] toBytes() {
        ParcelBuffer buffer = null;
        try {
            buffer = ParcelBuffer.obtain();
            buffer.writeInt(animationType.ordinal());
            buffer.writeInt(interpolator.ordinal());
            writeParams(buffer);
            return buffer.toByteArray();
        } finally {
            if (buffer != null) {
                buffer.recycle();
            }
        }
    }

    protected abstract boolean computePosition(PointF point, Rect srcRect, Rect dstRect);

    public enum Gravity2 {
        LEFT, UP, RIGHT, DOWN, CENTER;

        public static Gravity2 valueOf(int i) {
            // Indexes outside 0..4, e.g. -1 or 5, fall back to RIGHT.
            if (i < 0 || i >= values().length) {
                i = RIGHT.ordinal();
            }
            return values()[i];
        }
    }

    public static final class GravityPosition extends PositionParam {
        private Gravity2 gravity;
        private int flag;

        protected GravityPosition(VisualM.Interpolator2 interpolator) {
            super(VisualM.AnimationType.EXPAND, interpolator);
        }

        public GravityPosition(Gravity2 gravity, boolean haveSnap) {
            this(VisualM.Interpolator2.LINER, gravity, haveSnap);
        }

        public GravityPosition(VisualM.Interpolator2 interpolator, Gravity2 gravity, boolean haveSnap) {
            this(interpolator);
            this.gravity = gravity;
            // Snap is kept as 1 or 0 and written as an int right after the gravity ordinal.
            this.flag = haveSnap ? 1 : 0;
        }

        @Override
        protected void writeParams(ParcelBuffer buffer) {
            buffer.writeInt(gravity.ordinal());
            buffer.writeInt(flag);
        }

        @Override
        public boolean computePosition(PointF center, Rect srcRect, Rect dstRect) {
            // An empty source rect returns false and leaves center unchanged.
            if (srcRect.isEmpty()) {
                return false;
            }
            if (gravity == Gravity2.LEFT) {
                center.x = srcRect.left + srcRect.width() / 2f;
            } else if (gravity == Gravity2.RIGHT) {
                // RIGHT puts x half a width beyond the right edge: for rect (0,0,100,50), LEFT
                // gives x 50 and RIGHT gives 150, and y is 25 for both.
                center.x = srcRect.right + srcRect.width() / 2f;
            } else {
                // UP, DOWN and CENTER return true without touching center.
                return true;
            }
            center.y = srcRect.top + srcRect.height() / 2f;
            return true;
        }

    }
}
