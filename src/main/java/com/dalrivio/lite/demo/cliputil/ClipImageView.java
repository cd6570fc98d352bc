/*
 * Shows an image behind a fixed clipping frame that the user can pan, pinch-zoom and
 * double-tap-zoom. A translucent mask with a hole (a circle, or a rounded rectangle with a white
 * outline) and optional tip text is drawn on top. Every transform goes through imageMatrix. The
 * frame is laid out from the padding and aspect ratio on each layout, and fitImageToClip sets a
 * base scale that covers the frame, from which the minimum, double-tap and maximum scales (1x, 2x
 * and 4x) are derived. After each pan or zoom, keepImageInBounds pulls the image edges back to the
 * frame. Callers read the matrix values and the frame to work out a crop, and a ZoomListener hears
 * down, move and up.
 */
package com.dalrivio.lite.demo.cliputil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.dalrivio.lite.R;

@SuppressLint("AppCompatCustomView")
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * Scratch buffer reused by getScale so that reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    private GestureDetector gestureDetector;
    /**
     * True while a double-tap animation runs; further double taps are swallowed until it finishes.
     */
    private boolean zooming;
    /**
     * These three limits are only defaults; fitImageToClip replaces them with multiples of the
     * fitted scale.
     */
    private float maxScale = 4f;
    private float doubleTapScale = 2f;
    private float minScale = 1f;
    private ScaleGestureDetector scaleDetector = null;
    private ZoomListener zoomListener;

    /**
     * The single transform for the drawable. Each change must be followed by setImageMatrix to
     * become visible, which works because the scale type is MATRIX.
     */
    private final Matrix imageMatrix = new Matrix();
    private int aspectWidth;
    private int aspectHeight;
    private String tipText;
    /**
     * The frame in view coordinates, recomputed in every onLayout.
     */
    private Rect clipBorder = new Rect();
    private final Paint maskPaint;
    private final int clipPadding;
    private final int maskColor;
    private int maxOutputWidth = 0;

    /**
     * The previous centroid of all pointers, used to turn each move into a pan delta.
     */
    private float lastX, lastY;
    /**
     * When the pointer count changes, the reference point is reset so that adding or lifting a
     * finger does not make the image jump.
     */
    private int lastPointerCount;
    private boolean dragging;
    private boolean clipCircle;
    private float roundCorner;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (zooming)
                    return true;

                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Toggles the zoom: below the double-tap scale it animates up to that scale,
                // otherwise back to the minimum. With a fitted scale of 0.5, a tap at 0.5 zooms to
                // 1.0 and a tap at 1.2 returns to 0.5.
                if (getScale() < doubleTapScale) {
                    postDelayed(new DoubleTapZoomRunnable(doubleTapScale, x, y), 16);
                } else {
                    postDelayed(new DoubleTapZoomRunnable(minScale, x, y), 16);
                }
                zooming = true;
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);

        // Default attributes: a 1:1 aspect, no padding, a translucent black mask, no circle, no
        // corner radius and 24 px tip text.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.veliteuisdk_ClipImageView);
        aspectWidth = ta.getInteger(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civWidth, 1);
        aspectHeight = ta.getInteger(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civHeight, 1);
        clipPadding = ta.getDimensionPixelSize(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civClipPadding, 0);
        tipText = ta.getString(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civTipText);
        maskColor = ta.getColor(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civMaskColor, 0xB2000000);
        clipCircle = ta.getBoolean(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civClipCircle, false);
        roundCorner = ta.getDimension(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civClipRoundCorner, 0f);
        maskPaint.setTextSize(ta.getDimensionPixelSize(R.styleable.veliteuisdk_ClipImageView_veliteuisdk_civTipTextSize, 24));
        ta.recycle();
        maskPaint.setDither(true);
    }

    private void drawClipMask(Canvas canvas) {
        // The mask is drawn into its own bitmap so that the CLEAR hole erases only the mask and
        // not the image beneath it; a new bitmap is created on every draw.
        Bitmap overlay = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlay);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setColor(Color.TRANSPARENT);

        overlayCanvas.drawRect(0f, 0f, overlayCanvas.getWidth(), overlayCanvas.getHeight(), maskPaint);
        paint.setXfermode(clearMode);

        if (clipCircle) {
            // The circle's diameter is the frame height; in circle mode the frame is a square as
            // wide as the frame's width.
            overlayCanvas.drawCircle(clipBorder.left + clipBorder.width() / 2f, clipBorder.top + clipBorder.height()/2f, clipBorder.height()/2f, paint);
        } else {
            RectF drawRect = new RectF(clipBorder.left, clipBorder.top, clipBorder.right, clipBorder.bottom);
            //画白边
            Paint outlinePaint = new Paint();
            // The hole uses roundCorner as its radius, but the white outline is a plain rectangle
            // inset 3 px on each side.
            overlayCanvas.drawRoundRect(drawRect, roundCorner, roundCorner, paint);
            int white = getResources().getColor(R.color.veliteuisdk_white);
            outlinePaint.setColor(white);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(((int) getResources().getDimension(R.dimen.dp_2)));
             overlayCanvas.drawRect(new RectF(clipBorder.left + 3, clipBorder.top + 3,
                    clipBorder.right - 3, clipBorder.bottom - 3), outlinePaint);
        }
        if (!overlay.isRecycled())
            canvas.drawBitmap(overlay, 0, 0, null);
    }

    private boolean isBeyondSlop(float dx, float dy) {
        int slop = 0;
        return Math.sqrt(dx * dx + dy * dy) >= slop;
    }

    /**
     * Works out the shift that moves an image edge back onto the frame edge, only on an axis where
     * the image is at least as large as the frame. With the frame's left at 40 and the image's
     * left at 60, deltaX is -20. It changes only the matrix, so callers apply it with
     * setImageMatrix.
     */
    private void keepImageInBounds() {
        float deltaX = 0;
        float deltaY = 0;
        RectF imageRect = getMatrixRectF();
        if (imageRect.width() >= clipBorder.width()) {
            if (imageRect.left > clipBorder.left) {
                deltaX = -imageRect.left + clipBorder.left;
            }
            if (imageRect.right < clipBorder.right) {
                deltaX = clipBorder.right - imageRect.right;
            }
        }
        if (imageRect.height() >= clipBorder.height()) {
            if (imageRect.top > clipBorder.top) {
                deltaY = -imageRect.top + clipBorder.top;
            }
            if (imageRect.bottom < clipBorder.bottom) {
                deltaY = clipBorder.bottom - imageRect.bottom;
            }
        }
        imageMatrix.postTranslate(deltaX, deltaY);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();

        // The mask paint is reset on every draw because the tip text below leaves it set to white.
        maskPaint.setColor(maskColor);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(1);
        drawClipMask(canvas);
        if (tipText != null) {
            float textWidth = maskPaint.measureText(tipText);
            // The tip is centred horizontally. Its baseline is the frame bottom plus half the
            // frame top, minus half the text height: with top 200, bottom 800 and a text height of
            // 40, y is 880.
            float baseline = (viewWidth - textWidth) / 2;
            Paint.FontMetrics fontMetrics = maskPaint.getFontMetrics();
            float textY = clipBorder.bottom + clipBorder.top / 2 -
                    (fontMetrics.descent - fontMetrics.ascent) / 2;
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(Color.WHITE);
            canvas.drawText(tipText, baseline, textY, maskPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The frame follows the view size, so it is rebuilt after every layout pass.
        layoutClipBorder();
    }

    private void layoutClipBorder() {
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        clipBorder.left = clipPadding;
        clipBorder.right = canvasWidth - clipPadding;
        // Integer arithmetic: a width of 1000 with a 16:9 aspect gives a height of 562. Circle
        // mode ignores the aspect, and the frame is centred vertically either way.
        int height = clipBorder.width() * aspectHeight / aspectWidth;
        if (clipCircle) {
            int diamater = clipBorder.width() * 1 / 1;
            clipBorder.top = (canvasHeight - diamater) / 2;
            clipBorder.bottom = clipBorder.top + diamater;
        } else {
            clipBorder.top = (canvasHeight - height) / 2;
            clipBorder.bottom = clipBorder.top + height;
        }
    }

    public float[] getClipMatrixValues() {
        float[] values = new float[9];
        // Returns a new array, so callers can keep it without it changing under them.
        imageMatrix.getValues(values);
        return values;
    }

    public Rect getClipBorder() {
        // Returns the view's own Rect, which is overwritten on each layout.
        return clipBorder;
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to give the image's on-screen
     * rectangle; with no drawable the rectangle is empty.
     */
    public RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0f, 0f, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        // Only the X scale is read; every scale call here is uniform, so it also stands for Y.
        return matrixValues[Matrix.MSCALE_X];
    }

    public void fitImageToClip() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        int imageWidth = d.getIntrinsicWidth();
        int imageHeight = d.getIntrinsicHeight();
        int boundsWidth = clipBorder.width();
        int boundsHeight = clipBorder.height();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Compares aspect ratios by cross-multiplying and picks the larger scale so that the image
        // covers the frame. A 2000x1000 image in a 1000x1000 frame is wider, so the scale is
        // 1000/1000 = 1.0, giving a 2000x1000 image that fills the frame's height.
        float scale = imageWidth * boundsHeight > boundsWidth * imageHeight
                ? boundsHeight / (float) imageHeight
                : boundsWidth / (float) imageWidth;
        float scaleWidth = imageWidth * scale;
        float scaleHeight = imageHeight * scale;
        float translateX = (viewWidth - scaleWidth) * 0.5f;
        float translateY = (viewHeight - scaleHeight) * 0.5f;
        imageMatrix.setScale(scale, scale);
        // Centres the scaled image in the view, rounding to whole pixels.
        imageMatrix.postTranslate((int) (translateX + 0.5f), (int) (translateY + 0.5f));
        setImageMatrix(imageMatrix);
        // The zoom limits become relative to the fitted scale, so a pinch can never go below the
        // cover scale.
        minScale = scale;
        doubleTapScale = scale * 2;
        maxScale = scale * 4;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        if (getDrawable() == null) {
            return true;
        }
        // Scaling happens only when it moves toward the allowed range, and the factor is clamped
        // to the limit. At scale 3.8 with max 4, a factor of 1.1 would give 4.18, so it becomes
        // 4/3.8, about 1.053.
        if ((scale < maxScale && scaleFactor > 1f) ||
                (scale > minScale && scaleFactor < 1f)) {
            if (scaleFactor * scale < minScale) {
                scaleFactor = minScale / scale;
            }
            if (scaleFactor * scale > maxScale) {
                scaleFactor = maxScale / scale;
            }
            imageMatrix.postScale(
                    scaleFactor,
                    scaleFactor,
                    detector.getFocusX(),
                    detector.getFocusY());
            keepImageInBounds();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A double tap consumes the event; otherwise each event feeds both the scale detector and
        // the pan code below.
        if (gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        scaleDetector.onTouchEvent(motionEvent);
        int pointerCount = motionEvent.getPointerCount();
        float x = 0, y = 0;
        // Averaging all pointers gives one centroid, so a two-finger pinch also pans by the
        // movement of its midpoint.
        for (int i = 0; i < pointerCount; i++) {
            x += motionEvent.getX(i);
            y += motionEvent.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // With a slop of 0 any movement passes, so panning starts on the first move
                    // event.
                    dragging = isBeyondSlop(dx, dy);
                }
                if (dragging) {
                    if (getDrawable() != null) {
                        RectF rect = getMatrixRectF();
                        // On an axis where the image is no larger than the frame, that axis is not
                        // panned.
                        if (rect.width() <= clipBorder.width()) {
                            dx = 0;
                        }
                        if (rect.height() <= clipBorder.height()) {
                            dy = 0;
                        }
                        imageMatrix.postTranslate(dx, dy);
                        keepImageInBounds();
                        setImageMatrix(imageMatrix);
                    }
                }
                if (null != zoomListener) {
                    zoomListener.onMove();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_DOWN:
                if (null != zoomListener) {
                    zoomListener.onDown();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting the count makes the next gesture start from a fresh reference point;
                // onUp receives the image rectangle and the frame so the caller can react.
                lastPointerCount = 0;
                if (null != zoomListener) {
                    zoomListener.onUp(getMatrixRectF(), getClipBorder());
                }
                break;
        }
        return true;
    }

    /**
     * Only stores the ratio; the frame changes at the next layout pass.
     */
    public void setAspect(int aspectX, int aspectY) {
        aspectWidth = aspectX;
        aspectHeight = aspectY;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitWhenLaidOut();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitWhenLaidOut();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitWhenLaidOut();
    }

    public void setMaxOutputWidth(int width) {
        maxOutputWidth = width;
    }

    private void fitWhenLaidOut() {
        // Before the first layout the width is 0 and the frame is empty, so the fit is posted to
        // the UI thread's queue and run later.
        if (getWidth() != 0) {
            fitImageToClip();
        } else {
            post(() -> refitImage());
        }
    }

    private void refitImage() {
        fitImageToClip();
    }

    public void setTip(String text) {
        tipText = text;
    }

    public void setZoomImgListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * Animates a double-tap zoom in 7% steps every 16 ms, then corrects to the exact target. From
     * 1.0 toward 2.0, eleven steps reach about 2.105, which passes the target, so a final scale of
     * 2/2.105 lands on 2.0.
     */
    private class DoubleTapZoomRunnable implements Runnable {
        private float targetScale;
        private float focusX, focusY;
        private float zoomStep;

        public DoubleTapZoomRunnable(float scale, float x, float y) {
            targetScale = scale;
            focusX = x;
            focusY = y;
            if (getScale() < scale) {
                zoomStep = 1.07f;
            } else {
                zoomStep = 0.93f;
            }
        }

        @Override
        public void run() {
            imageMatrix.postScale(zoomStep, zoomStep, focusX, focusY);
            keepImageInBounds();
            setImageMatrix(imageMatrix);
            float currentScale = getScale();
            if ((zoomStep > 1f && currentScale < targetScale) ||
                    (zoomStep < 1f && targetScale < currentScale)) {
                postDelayed(this, 16);
            } else {
                float deltaScale = targetScale / currentScale;
                imageMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                keepImageInBounds();
                setImageMatrix(imageMatrix);
                // Clearing the flag lets the next double tap start a new animation.
                zooming = false;
            }
        }
    }

    public interface ZoomListener {

        void onMove();

        void onUp(RectF matrixRect, Rect clipRect);

        void onDown();
    }

}
