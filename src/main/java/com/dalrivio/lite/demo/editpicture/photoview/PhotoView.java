package com.dalrivio.lite.demo.editpicture.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture fitted into the view (centred, whole) that the user can zoom with two fingers and move
 * while zoomed; a single tap goes to the {@link OnViewTapListener}. The picture editors read where
 * the picture is drawn through {@link #getDisplayRect()}.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private float minScale = 1f;
    private boolean zoomable = true;
    private OnViewTapListener tapListener;
    private ValueAnimator animator;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = getScale() * detector.getScaleFactor();
                if (target < minScale || target > MAX_SCALE) {
                    return true;
                }
                suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || getScale() <= 1f) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return tapListener != null;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /**
     * The smallest zoom the fingers may reach (1 is the fitted picture).
     */
    public void setMinimumScale(float scale) {
        minScale = scale;
    }

    /**
     * Off: the picture goes back to its fitted size and gestures no longer move it (taps still
     * reach the listener).
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            setScale(1f, false);
        }
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms about the view's centre to the scale (1 is the fitted picture), at once or in a short
     * animation.
     */
    public void setScale(float scale, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        if (!animate) {
            suppMatrix.reset();
            suppMatrix.postScale(scale, scale, cx, cy);
            applyMatrix();
            return;
        }
        final Matrix from = new Matrix(suppMatrix);
        final float fromScale = getScale();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            float s = fromScale + (scale - fromScale) * f;
            suppMatrix.set(from);
            suppMatrix.postScale(s / fromScale, s / fromScale, cx, cy);
            if (f >= 1f) {
                suppMatrix.reset();
                suppMatrix.postScale(scale, scale, cx, cy);
            }
            applyMatrix();
        });
        animator.start();
    }

    /**
     * Where the picture is drawn in the view, or null without a picture.
     */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return new RectF(displayRect);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor sets an XML picture before the matrices exist
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        return zoomable || handled || tapListener != null;
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Fits the whole picture into the view, centred, and drops the user's zoom.
     */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        setImageMatrix(getDrawMatrix());
    }
}
