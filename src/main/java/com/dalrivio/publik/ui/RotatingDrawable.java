/*
 * Wraps another drawable and turns it in fixed angle steps around a pivot, one step per scheduled
 * frame, to form a spinning indicator. The inner drawable, pivot, step count and frame delay live
 * in a RotatingDrawableState. createState builds a template state, and each RotatingDrawable
 * copies it, taking its own inner drawable from that drawable's constant state. Frames use this
 * object as the Runnable of scheduleSelf: run advances the angle, invalidates and reschedules
 * itself until stop or hiding unschedules it. Most Drawable calls pass straight through to the
 * inner drawable.
 */
package com.dalrivio.publik.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 转轮动画
 */
class RotatingDrawable extends Drawable implements Animatable, Drawable.Callback, Runnable {
    private RotatingDrawableState state;
    private Callback callback = null;
    private boolean mutated;
    private float angleStep;
    private float rotation;
    private boolean running;

    public RotatingDrawable(RotatingDrawableState state, Resources res) {
        // Requires the given state's drawable to have a non-null constant state, because the copy
        // constructor builds a fresh inner drawable from it.
        this.state = new RotatingDrawableState(state, this, res);
        init();
    }

    private void init() {
        // With createState's stepCount of 12, this gives 30 degrees per frame.
        angleStep = 360.0f / state.stepCount;
        // 抗锯齿
        Drawable drawable = state.drawable;
        if (drawable != null) {
            drawable.setFilterBitmap(true);
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmapDrawable.setAntiAlias(true);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restoreToCount keep the rotation from carrying over to whatever the canvas
        // draws next.
        int saveCount = canvas.save();
        final RotatingDrawableState state = this.state;
        final Drawable drawable = state.drawable;
        final Rect rect = drawable.getBounds();

        final float centerX;
        final float centerY;

        final int w = rect.right - rect.left;
        final int h = rect.bottom - rect.top;

        // A relative pivot is a fraction of the bounds size, so 0.5 of a 48-pixel-wide drawable
        // gives 24. It is measured from the canvas origin, not from rect.left or rect.top.
        centerX = (state.pivotXRelative ? (w * state.pivotX) : state.pivotX);
        centerY = (state.pivotYRelative ? (h * state.pivotY) : state.pivotY);

        canvas.rotate(rotation, centerX, centerY);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleNextFrame();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void scheduleNextFrame() {
        // Removing any pending run first keeps at most one frame queued, so repeated scheduling
        // cannot add extra frames.
        unscheduleSelf(RotatingDrawable.this);
        scheduleSelf(RotatingDrawable.this, SystemClock.uptimeMillis() + state.frameDelay);
    }

    @Override
    public void run() {
        // With 30-degree steps the angle runs 0, 30, …, 330. The next step reaches 360, which is
        // over 330, so it wraps to 0, giving 12 frames per turn, or 1.2 s per turn at
        // createState's 100 ms delay.
        rotation += angleStep;
        if (rotation > 360.0f - angleStep) {
            rotation = 0.0f;
        }
        invalidateSelf();
        scheduleNextFrame();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        state.drawable.setVisible(visible, restart);
        boolean changed = super.setVisible(visible, restart);
        // Becoming visible, or a restart request, resets the angle and schedules frames without
        // checking running; hiding only unschedules and leaves running as it was.
        if (visible) {
            if (changed || restart) {
                rotation = 0.0f;
                scheduleNextFrame();
            }
        } else {
            unscheduleSelf(RotatingDrawable.this);
        }
        return changed;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations()
                | state.changingConfigurations
                | state.drawable.getChangingConfigurations();
    }

    @Override
    public void setAlpha(int alpha) {
        state.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        state.drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return state.drawable.getOpacity();
    }

    /**
     * The inner drawable's callback is this object (set in the state copy), so its invalidate and
     * schedule requests are passed on to this drawable's own callback with this object as the
     * source.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(RotatingDrawable.this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(RotatingDrawable.this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(RotatingDrawable.this, what);
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        return state.drawable.getPadding(padding);
    }

    @Override
    public boolean isStateful() {
        return state.drawable.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        state.drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public int getIntrinsicWidth() {
        return state.drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.drawable.getIntrinsicHeight();
    }

    public ConstantState getConstantState() {
        // The changing-configuration mask is stored in the shared state before it is handed out,
        // so drawables made from that state report it.
        if (state.hasConstantState()) {
            state.changingConfigurations = super.getChangingConfigurations();
            return state;
        }
        return null;
    }

    public static RotatingDrawableState createState(Drawable drawable) {
        // Built with no copy, so the given drawable is used as is and the checked flag starts
        // false; a relative pivot of 0.5, 0.5 is the center of the bounds.
        RotatingDrawableState state = new RotatingDrawableState(null, null, null);
        state.drawable = drawable;
        state.pivotXRelative = true;
        state.pivotX = 0.5f;
        state.pivotYRelative = true;
        state.pivotY = 0.5f;
        state.stepCount = 12;
        state.frameDelay = 100;
        return state;
    }

    @Override
    public Drawable mutate() {
        // The inner drawable is mutated only on the first call.
        if (!mutated && super.mutate() == this) {
            state.drawable.mutate();
            mutated = true;
        }
        return this;
    }

    static final class RotatingDrawableState extends ConstantState {
        int changingConfigurations;

        Drawable drawable;
        /**
         * When a relative flag is true, its pivot is a fraction of the bounds width or height;
         * otherwise it is a pixel offset.
         */
        boolean pivotXRelative;
        float pivotX;
        boolean pivotYRelative;
        float pivotY;
        int stepCount;
        int frameDelay;

        private boolean constantStateAvailable;
        private boolean checked;

        public RotatingDrawableState(RotatingDrawableState copy, RotatingDrawable owner, Resources res) {
            if (copy != null) {
                if (res != null) {
                    drawable = copy.drawable.getConstantState().newDrawable(res);
                } else {
                    drawable = copy.drawable.getConstantState().newDrawable();
                }
                drawable.setCallback(owner);
                pivotXRelative = copy.pivotXRelative;
                pivotX = copy.pivotX;
                pivotYRelative = copy.pivotYRelative;
                pivotY = copy.pivotY;

                stepCount = copy.stepCount;
                frameDelay = copy.frameDelay;
                // A copy's drawable was itself made from a constant state, so availability is
                // marked as known and true without a check.
                checked = true;
                constantStateAvailable = true;
            }
        }

        @Override
        public Drawable newDrawable() {
            return new RotatingDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new RotatingDrawable(this, res);
        }

        public int getChangingConfigurations() {
            return changingConfigurations;
        }

        public boolean hasConstantState() {
            // Checks the inner drawable once and caches the answer in checked and
            // constantStateAvailable.
            if (!checked) {
                constantStateAvailable = (drawable.getConstantState() != null);
                checked = true;
            }
            return constantStateAvailable;
        }
    }
}
