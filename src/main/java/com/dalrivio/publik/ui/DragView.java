/*
 * Draws one decoded image inside an area of fixed pixel size. Its state is the centre (as
 * fractions of the area), the size factor disf and the angle, and boxPx rebuilds the pixel rect
 * from these each time the view draws or hit-tests. onDraw turns the canvas about the rect's
 * centre and mirrors the image per flipType; while control is on it also adds a frame and circular
 * buttons at three corners, the bottom-left one only when a mirror listener is set. onTouchEvent
 * picks a mode with hit on the first finger and records a starting distance and angle with
 * startGesture. Each move then either shifts the centre or rescales and turns through turn, and
 * changed repaints and tells the touch callback.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.FlipType;

/**
 * An image (a watermark) over the preview that is dragged to move, and turned and scaled by its
 * corner handle or two fingers; buttons delete it (top left) and mirror it (bottom left). Its
 * place is read as fractions of the area it lies in, its angle in degrees and its size (disf) as
 * the image's width against half the area's width.
 */
public class DragView extends View {

    public interface DelListener {
        void onDelete(DragView view);
    }

    public interface MirrorListener {
        void onMirror(DragView view, FlipType flipType);
    }

    public interface TouchCallback {
        /**
         * The place, size or angle changed under the finger.
         */
        void onTouchChanged(DragView view);

        void onTouchFinished(DragView view);
    }

    /**
     * Gesture modes; DELETE, MIRROR and HANDLE also tell drawButton which glyph to draw, and NONE
     * means no gesture is running.
     */
    private static final int NONE = 0, MOVE = 1, HANDLE = 2, PINCH = 3, DELETE = 4, MIRROR = 5;

    /**
     * Area size in pixels, floored at 1 so the fraction conversions in boxPx, getShowRectF and the
     * move step never divide by zero.
     */
    private final int areaWidth;
    private final int areaHeight;
    /**
     * Centre as fractions of the area; moves are not clamped, so the image can be dragged partly
     * or wholly off the area.
     */
    private final PointF center = new PointF();
    /**
     * Size factor: the image is areaWidth / 2 * disf pixels wide; the constructor, setImageStyle,
     * setSize and turn all raise it to at least getMinScale.
     */
    private float disf;
    /**
     * Degrees clockwise, kept within (-360, 360) by the % 360 at each write.
     */
    private float angle;
    private FlipType flipType;
    private Bitmap bitmap;
    /**
     * Width over height of the bitmap; 1 when there is no bitmap, so the box is then square.
     */
    private float aspect = 1;
    private boolean control = true;
    private DelListener delListener;
    private MirrorListener mirrorListener;
    private TouchCallback touchCallback;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the corner buttons; hit accepts a square of 1.5 times this on each side of a
     * corner.
     */
    private final float buttonRadius = CoreUtils.dpToPixel(11);
    private final float minSide = CoreUtils.dpToPixel(20);
    /**
     * Reused by every boxPx call, so a returned rect holds only until the next call.
     */
    private final RectF box = new RectF();

    private int mode = NONE;
    /**
     * Last finger position, so MOVE shifts the centre by the step since the previous event.
     */
    private float lastX, lastY;
    /**
     * Captured by startGesture: the distance and direction between the two reference points, plus
     * disf and angle at that moment; turn works from these, not from the previous event.
     */
    private float startDistance, startAngle, startDisf, startRotation;

    /**
     * @param angle    degrees, clockwise
     * @param disf     size (1: the image as wide as half the area)
     * @param areaSize width and height of the area, in pixels
     * @param center   the image's centre as fractions of the area
     * @param path     the image file
     */
    public DragView(Context context, float angle, float disf, int[] areaSize, PointF center, String path, FlipType flipType) {
        super(context);
        // Java's % keeps the sign, e.g. -400 becomes -40 and 370 becomes 10.
        this.angle = angle % 360;
        // A non-positive size would give an empty or inverted box, so it falls back to 1.
        this.disf = disf > 0 ? disf : 1;
        areaWidth = Math.max(1, areaSize[0]);
        areaHeight = Math.max(1, areaSize[1]);
        // Copies the point's values, so later changes to the caller's PointF don't move the image.
        this.center.set(center);
        this.flipType = flipType != null ? flipType : FlipType.FLIP_TYPE_NONE;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        framePaint.setColor(Color.WHITE);
        glyphPaint.setStyle(Paint.Style.STROKE);
        glyphPaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        glyphPaint.setColor(Color.WHITE);
        // Decodes the image and raises disf to the minimum for its aspect, keeping the size passed
        // in.
        setImageStyle(path, true);
    }

    /**
     * Shows another image; with keepSize the size stays, otherwise it goes back to 1. The centre
     * stays.
     */
    public void setImageStyle(String path, boolean keepSize) {
        // The old bitmap is recycled before the new one replaces it; onDraw skips a null or
        // recycled bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // A null path or a file decodeFile can't read leaves no bitmap; the frame and buttons
        // still draw.
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        // An 800x400 image gives aspect 2, a 400x800 one 0.5.
        aspect = bitmap != null && bitmap.getHeight() > 0 ? bitmap.getWidth() / (float) bitmap.getHeight() : 1;
        if (!keepSize) {
            disf = 1;
        }
        // Applied even with keepSize, since a new aspect can raise the minimum.
        disf = Math.max(disf, getMinScale());
        invalidate();
    }

    public void setDelListener(DelListener listener) {
        delListener = listener;
    }

    public void setMirrorListener(MirrorListener listener) {
        mirrorListener = listener;
        // The mirror button is drawn and hit-tested only while a listener is set, so the view
        // repaints.
        invalidate();
    }

    public void setTouchListener(TouchCallback callback) {
        touchCallback = callback;
    }

    /**
     * Whether the image follows the fingers and its frame and buttons show.
     */
    public void setControl(boolean control) {
        this.control = control;
        invalidate();
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType != null ? flipType : FlipType.FLIP_TYPE_NONE;
        invalidate();
    }

    public int getRotateAngle() {
        // The cast drops the fraction toward zero, e.g. 45.7 gives 45 and -45.7 gives -45.
        return (int) angle;
    }

    public void setAngle(float angle) {
        this.angle = angle % 360;
        invalidate();
    }

    public float getDisf() {
        return disf;
    }

    /**
     * The smallest size, at which the image's shorter side is 20 dp.
     */
    public float getMinScale() {
        // Example: an area 1080 wide gives widthAtOne 540; with aspect 2 the height at size 1 is
        // 270, the shorter side, so with minSide at 60 px the minimum is 60 / 270, about 0.22. The
        // result is capped at 1, so a tiny area never forces a size above 1.
        float widthAtOne = areaWidth / 2f;
        float shorter = Math.min(widthAtOne, widthAtOne / aspect);
        return Math.min(1, minSide / Math.max(1f, shorter));
    }

    public void setSize(float disf) {
        this.disf = Math.max(disf, getMinScale());
        invalidate();
    }

    /**
     * Moves the image's centre to the point (fractions of the area).
     */
    public void setCenter(PointF point) {
        center.set(point);
        invalidate();
    }

    private RectF boxPx() {
        // Example: area 1000x800, disf 1, aspect 2, centre (0.5, 0.5) gives w 500, h 250 and the
        // box (250, 275, 750, 525).
        float w = areaWidth / 2f * disf;
        float h = w / aspect;
        float cx = center.x * areaWidth;
        float cy = center.y * areaHeight;
        box.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        return box;
    }

    /**
     * The image's unturned rect as fractions of the area, e.g. (0.25, 0.4, 0.75, 0.6).
     */
    public RectF getShowRectF() {
        RectF r = boxPx();
        // Built from the unturned box, so the angle is not part of the result.
        return new RectF(r.left / areaWidth, r.top / areaHeight, r.right / areaWidth, r.bottom / areaHeight);
    }

    /**
     * The rect the media is shown in (fractions of the area), the same as getShowRectF.
     */
    public RectF getSrcRectF() {
        return getShowRectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = boxPx();
        canvas.save();
        // Drawing and the inverse rotation in hit share this pivot, the box centre.
        canvas.rotate(angle, r.centerX(), r.centerY());
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            boolean h = flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            boolean v = flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            // A negative scale about the centre mirrors the image in place; the inner save and
            // restore keep the frame and buttons unmirrored.
            canvas.scale(h ? -1 : 1, v ? -1 : 1, r.centerX(), r.centerY());
            canvas.drawBitmap(bitmap, null, r, imagePaint);
            canvas.restore();
        }
        if (control) {
            canvas.drawRect(r, framePaint);
            // The buttons are drawn on the turned canvas, so they stay on the image's corners.
            drawButton(canvas, r.left, r.top, Color.rgb(0xe5, 0x39, 0x35), DELETE);
            if (mirrorListener != null) {
                drawButton(canvas, r.left, r.bottom, Color.rgb(0x43, 0xa0, 0x47), MIRROR);
            }
            drawButton(canvas, r.right, r.bottom, Color.rgb(0x75, 0x75, 0x75), HANDLE);
        }
        canvas.restore();
    }

    private void drawButton(Canvas canvas, float x, float y, int color, int kind) {
        buttonPaint.setColor(color);
        canvas.drawCircle(x, y, buttonRadius, buttonPaint);
        // Glyph strokes reach half the radius from the button centre.
        float r = buttonRadius / 2;
        if (kind == DELETE) {
            canvas.drawLine(x - r, y - r, x + r, y + r, glyphPaint);
            canvas.drawLine(x - r, y + r, x + r, y - r, glyphPaint);
        } else if (kind == MIRROR) {
            canvas.drawLine(x, y - r, x, y + r, glyphPaint);
            canvas.drawLine(x - r, y, x - r / 3, y - r / 2, glyphPaint);
            canvas.drawLine(x + r, y, x + r / 3, y - r / 2, glyphPaint);
        } else {
            canvas.drawCircle(x, y, r, glyphPaint);
        }
    }

    private int hit(float x, float y) {
        RectF r = boxPx();
        float[] p = {x, y};
        Matrix matrix = new Matrix();
        // Turns the touch point by -angle about the box centre, so it can be tested against the
        // unturned box.
        matrix.setRotate(-angle, r.centerX(), r.centerY());
        matrix.mapPoints(p);
        // The corners are tested before the body and in this order, so where corners overlap on a
        // small box, delete wins, then mirror, then the handle.
        float slop = buttonRadius * 1.5f;
        if (Math.abs(p[0] - r.left) <= slop && Math.abs(p[1] - r.top) <= slop) {
            return DELETE;
        }
        if (mirrorListener != null && Math.abs(p[0] - r.left) <= slop && Math.abs(p[1] - r.bottom) <= slop) {
            return MIRROR;
        }
        if (Math.abs(p[0] - r.right) <= slop && Math.abs(p[1] - r.bottom) <= slop) {
            return HANDLE;
        }
        return r.contains(p[0], p[1]) ? MOVE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed while control is off.
        if (!control) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hit(event.getX(), event.getY());
                // A down that misses is not consumed, so this view gets no further events of that
                // gesture.
                if (mode == NONE) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                RectF r = boxPx();
                // For HANDLE the reference pair is the box centre and the finger; MOVE and the
                // button modes record it too but never read it.
                startGesture(r.centerX(), r.centerY(), lastX, lastY);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during any gesture switches to pinch, measured between the first
                // two pointers; a third finger changes nothing.
                if (event.getPointerCount() == 2 && mode != NONE) {
                    mode = PINCH;
                    startGesture(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // The pixel step becomes fractions, e.g. 54 px on a 1080-px area moves the
                    // centre by 0.05.
                    center.offset((event.getX() - lastX) / areaWidth, (event.getY() - lastY) / areaHeight);
                    lastX = event.getX();
                    lastY = event.getY();
                    changed();
                } else if (mode == HANDLE) {
                    RectF b = boxPx();
                    // Only MOVE shifts the box centre, so here it stays put while the finger's
                    // distance and direction from it set size and angle.
                    turn(b.centerX(), b.centerY(), event.getX(), event.getY());
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    turn(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The mode is cleared before any listener is called.
                int tapped = mode;
                mode = NONE;
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                // The up must still hit the same button, so sliding off cancels the tap, and a
                // cancel never deletes or mirrors.
                if (up && tapped == DELETE && hit(event.getX(), event.getY()) == DELETE) {
                    if (delListener != null) {
                        delListener.onDelete(this);
                    }
                } else if (up && tapped == MIRROR && hit(event.getX(), event.getY()) == MIRROR) {
                    mirror();
                }
                invalidate();
                // Sent on every up or cancel, including taps on the buttons.
                if (touchCallback != null) {
                    touchCallback.onTouchFinished(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void startGesture(float x0, float y0, float x1, float y1) {
        // Floored at 1 so turn never divides by zero.
        startDistance = Math.max(1f, (float) Math.hypot(x1 - x0, y1 - y0));
        startAngle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        startDisf = disf;
        startRotation = angle;
    }

    private void turn(float x0, float y0, float x1, float y1) {
        // The size follows the distance ratio, e.g. start disf 1 and a distance going from 100 to
        // 150 gives 1.5; the angle adds the change in direction, e.g. 0 to 30 degrees adds 30.
        disf = Math.max(getMinScale(), startDisf * (float) Math.hypot(x1 - x0, y1 - y0) / startDistance);
        float now = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        angle = (startRotation + now - startAngle) % 360;
        changed();
    }

    private void mirror() {
        // Toggles only the horizontal part: none and horizontal swap, vertical and both swap, so a
        // vertical flip set elsewhere is kept.
        if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            flipType = FlipType.FLIP_TYPE_NONE;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            flipType = FlipType.FLIP_TYPE_VERTICAL;
        } else {
            flipType = FlipType.FLIP_TYPE_HORIZONTAL;
        }
        invalidate();
        if (mirrorListener != null) {
            mirrorListener.onMirror(this, flipType);
        }
    }

    private void changed() {
        invalidate();
        if (touchCallback != null) {
            touchCallback.onTouchChanged(this);
        }
    }

    /**
     * Frees the image and lets go of the listeners; the view is not used after this.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        delListener = null;
        mirrorListener = null;
        touchCallback = null;
    }
}
