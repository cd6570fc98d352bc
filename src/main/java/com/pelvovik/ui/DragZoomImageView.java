/*
 * Holds a picture under a Matrix that maps it into the view. setDefaultMatrix centres and scales
 * it to cover the view, one-finger drags and pinches post translations and scales onto that same
 * matrix, and keepCovering pulls it back over the whole view when a moved gesture ends. The
 * picture is drawn only while a finger is down, clipped to the pointFList outline, mirrored about
 * its own centre and cut by the shape mask. The dim veil and the checked frame are drawn in the
 * same clip.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * A cell's picture that the finger moves (one finger) and zooms (two) inside the cell. The video
 * plays under it: the picture shows only while it is being moved; the cell's frame shows when
 * the cell is checked. A tap is a click.
 */
public class DragZoomImageView extends View {

    public interface Callback {
        void onTouchBegin();

        /**
         * The picture moved or zoomed.
         */
        void onTouchMove();

        void onTouchUp();
    }

    private Bitmap bitmap;
    private Bitmap shape;
    private List<PointF> pointFList;
    private final Matrix matrix = new Matrix();
    private float rotateAngle = 0;
    private boolean mirrorH = false;
    private boolean mirrorV = false;
    private boolean checked = false;
    private boolean shadowMode = false;
    private boolean touching = false;
    private boolean moved = false;
    private float lastX, lastY;
    private Callback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    public DragZoomImageView(Context context) {
        super(context);
        // DST_IN keeps the picture's pixels in proportion to the mask's alpha, so the parts where
        // the mask is transparent are cut away.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFC107);
        borderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus keeps the point between the fingers still; moved is set
                // so the gesture ends with keepCovering and no click.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                moved = true;
                onChanged();
                return true;
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param angle the picture's turn in degrees
     * @param shape a grey mask of the cell's shape (white shows), or null
     */
    public void setBitmap(Bitmap bitmap, int angle, Bitmap shape) {
        this.bitmap = bitmap;
        this.shape = shape;
        this.rotateAngle = angle;
        setDefaultMatrix();
    }

    /**
     * The cell's outline, as fractions of the view (three points or more), or null for the whole
     * view.
     */
    public void setPointFList(List<PointF> points) {
        pointFList = points;
        invalidate();
    }

    /**
     * Puts the turned picture in the middle, just covering the cell.
     */
    public void setDefaultMatrix() {
        matrix.reset();
        // Before layout the size is zero and the matrix stays identity; onSizeChanged calls this
        // again once the view has a size.
        if (null != bitmap && getWidth() > 0 && getHeight() > 0) {
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            // At 90 or 270 degrees the turned picture's width and height swap, so bh and bw are
            // matched against the view the other way round.
            boolean onSide = ((int) rotateAngle) % 180 != 0;
            // The larger ratio makes the picture cover the view: a 400 by 200 picture in a 300 by
            // 300 view gets max(0.75, 1.5) = 1.5 and shows 600 by 300; turned 90 degrees it gets
            // max(1.5, 0.75) = 1.5 and shows 300 by 600.
            float scale = Math.max(getWidth() / (onSide ? bh : bw), getHeight() / (onSide ? bw : bh));
            // The order of steps matters: centre the picture on the origin, turn it there, scale
            // it, then move it to the view's centre.
            matrix.postTranslate(-bw / 2, -bh / 2);
            matrix.postRotate(rotateAngle);
            matrix.postScale(scale, scale);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        invalidate();
    }

    /**
     * @return where the turned picture lies, in this view's coordinates (empty without one)
     */
    public RectF getClip() {
        RectF rect = new RectF();
        if (null != bitmap) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // mapRect gives the bounds of the mapped rect, so for a turned picture this is the box
            // around it.
            matrix.mapRect(rect);
        }
        return rect;
    }

    public float[] getMatrixValue() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    /**
     * Turns the picture to the angle, back in the middle of the cell.
     */
    public void setRotateAngle(float angle) {
        rotateAngle = angle;
        setDefaultMatrix();
    }

    public void onMirrorH(boolean mirror) {
        mirrorH = mirror;
        invalidate();
    }

    public boolean getMirrorH() {
        return mirrorH;
    }

    public void onMirrorV(boolean mirror) {
        mirrorV = mirror;
        invalidate();
    }

    public boolean getMirrorV() {
        return mirrorV;
    }

    public void setCheckBox(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Dims the cell.
     */
    public void setShadowMode(boolean shadow) {
        shadowMode = shadow;
        invalidate();
    }

    private void onChanged() {
        invalidate();
        if (null != callback) {
            callback.onTouchMove();
        }
    }

    /**
     * After a move the picture still covers the whole cell: zoomed up if it became smaller, pushed
     * back over a side that shows.
     */
    private void keepCovering() {
        RectF rect = getClip();
        if (rect.isEmpty()) {
            return;
        }
        // A scale above 1 means a side is shorter than the view; zooming about the picture's own
        // centre first makes it long enough before it is shifted.
        float scale = Math.max(getWidth() / rect.width(), getHeight() / rect.height());
        if (scale > 1) {
            matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
            rect = getClip();
        }
        // A gap on the left or top is closed first, otherwise one on the right or bottom: in a
        // view 300 wide, a picture at 50..650 gets dx = -50, and one at -400..200 gets dx = 100.
        float dx = rect.left > 0 ? -rect.left : (rect.right < getWidth() ? getWidth() - rect.right : 0);
        float dy = rect.top > 0 ? -rect.top : (rect.bottom < getHeight() ? getHeight() - rect.bottom : 0);
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The detector sees every event first, so isInProgress below is up to date for this move.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                if (null != callback) {
                    callback.onTouchBegin();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with more than one finger, or during a pinch, are left to the scale
                // detector.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // lastX and lastY stay at the down point until the slop is passed, so the
                    // first shift carries the whole distance moved so far, and a tap never shifts
                    // the picture.
                    if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        matrix.postTranslate(dx, dy);
                        lastX = event.getX();
                        lastY = event.getY();
                        moved = true;
                        onChanged();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen goes on from where it is
                int left = event.getActionIndex() == 0 ? 1 : 0;
                // Without this, the next one-finger move would measure from the lifted finger's
                // last point and jump.
                lastX = event.getX(left);
                lastY = event.getY(left);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Only a moved picture is pulled back to cover the view; after a tap it stays
                // where it was.
                if (moved) {
                    keepCovering();
                }
                invalidate();
                if (null != callback) {
                    callback.onTouchUp();
                }
                // A tap that did not move counts as a click; a cancel never does.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setDefaultMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.save();
        // With fewer than three points the whole view is left unclipped; the points are fractions,
        // scaled by the view's size.
        if (null != pointFList && pointFList.size() >= 3) {
            Path path = new Path();
            for (int i = 0; i < pointFList.size(); i++) {
                PointF p = pointFList.get(i);
                if (i == 0) {
                    path.moveTo(p.x * getWidth(), p.y * getHeight());
                } else {
                    path.lineTo(p.x * getWidth(), p.y * getHeight());
                }
            }
            path.close();
            canvas.clipPath(path);
        }
        if (touching && null != bitmap && !bitmap.isRecycled()) {
            // A layer of its own keeps the DST_IN mask to the picture, so the mask cuts only what
            // is drawn into this layer.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            RectF rect = getClip();
            canvas.save();
            // The canvas is flipped about the centre of the picture's box, so the picture flips in
            // place and getClip is unchanged.
            canvas.scale(mirrorH ? -1 : 1, mirrorV ? -1 : 1, rect.centerX(), rect.centerY());
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
            if (null != shape && !shape.isRecycled()) {
                canvas.drawBitmap(shape, null, new RectF(0, 0, getWidth(), getHeight()), maskPaint);
            }
            canvas.restoreToCount(layer);
        }
        if (shadowMode) {
            // The veil and the frame are drawn inside the outline clip, so they follow the cell's
            // shape even when no picture is shown.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
        }
        if (checked) {
            // Insetting by half the stroke width keeps the frame's full width inside the view.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
        canvas.restoreToCount(save);
    }
}
