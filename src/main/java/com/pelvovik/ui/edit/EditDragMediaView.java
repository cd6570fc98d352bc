/*
 * Keeps one frame, either a rect with a rotation angle or four free corners, draws it over the
 * preview, and turns touches into moves, turns, resizes, corner drags, taps and deletes. Geometry
 * is stored in container pixels: drawing translates by tranX/tranY and touch handling subtracts
 * it, so only onClick and getCenter speak in this view's pixels. Touch down picks a mode by
 * hit-testing the handles, moves beyond a small slop apply that mode, and an up without movement
 * becomes a tap or a delete. Rect changes are offered to the listener, which decides whether
 * showRect takes them. Point changes are applied here first and then reported as copies.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The frame over a clip of the preview (a scene's media or a picture-in-picture): dragging inside
 * moves it, the corner handle turns and sizes it, the other corner's cross deletes it, and, with
 * the shape change on, each corner moves on its own (a four-point shape). Rects and points are in
 * pixels of the preview container, which lies at the offset given by setTranX inside this view.
 */
public class EditDragMediaView extends View {

    /** The owner of the frame: the container's size and what to do on a change or a tap. */
    public interface OnDragListener {
        float getWidth();

        float getHeight();

        void onDown();

        void onClick(float x, float y);

        void onDelete();

        /**
         * @param points the four corners: top left, top right, bottom left, bottom right
         */
        boolean onPointFChange(ArrayList<PointF> points, float angle);

        /**
         * @return true when the frame takes the rect itself; false when the owner placed it
         * (setMoveShowRect), for example snapped to the centre
         */
        boolean onRectChange(RectF rect, float angle);

        void onTouchUp();
    }

    /**
     * Touch modes, chosen on down by hitTest and cleared on up, cancel or reset.
     */
    private static final int NONE = 0, MOVE = 1, ROTATE = 2, DELETE = 3, CORNER = 4;
    /**
     * Distance in view pixels a finger must travel before a press counts as a drag. Below it, an
     * up counts as a tap.
     */
    private static final float TOUCH_SLOP = 12f;

    private final RectF showRect = new RectF();
    /**
     * The four corners in the order top left, top right, bottom left, bottom right. They are used
     * only while usePoints is set.
     */
    private final ArrayList<PointF> points = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Radius of the drawn handle dots. Hit areas use twice this radius.
     */
    private final float buttonRadius;
    private OnDragListener listener;
    private float angle;
    private float tranX;
    private float tranY;
    /**
     * False until setData is called and again after reset. While false, nothing is drawn and
     * touches pass through.
     */
    private boolean hasData;
    private boolean usePoints;
    private boolean drawButton = true;
    private boolean morphEnabled;
    private boolean importMorph;
    private boolean lockAngle;
    private boolean lockSize;
    private boolean limitArea;
    private int mode = NONE;
    /**
     * Index into points of the corner being dragged in CORNER mode.
     */
    private int corner = -1;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set once the finger leaves the slop circle, and stays set for the rest of the gesture.
     */
    private boolean moved;

    public EditDragMediaView(Context context) {
        this(context, null);
    }

    public EditDragMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        buttonRadius = 10 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        buttonPaint.setColor(Color.WHITE);
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }

    /**
     * @param rect  the frame in container pixels
     * @param angle its rotation in degrees
     */
    public void setData(RectF rect, float angle) {
        showRect.set(rect);
        this.angle = angle;
        // A rect switches the frame out of corner mode.
        usePoints = false;
        hasData = true;
        invalidate();
    }

    public void setData(RectF rect, int angle) {
        setData(rect, (float) angle);
    }

    /**
     * @param corners top left, top right, bottom left, bottom right, in container pixels
     */
    public void setData(ArrayList<PointF> corners, float angle) {
        points.clear();
        for (PointF p : corners) {
            // Each point is copied, so later changes to the caller's list do not move the frame,
            // and corner drags here do not change the caller's points.
            points.add(new PointF(p.x, p.y));
        }
        this.angle = angle;
        // With fewer than four corners the frame stays in rect mode and keeps its previous
        // showRect.
        usePoints = points.size() >= 4;
        if (usePoints) {
            // showRect becomes the corners' bounding box, which hit tests, moves and centre limits
            // use.
            setBoundsOfPoints(showRect);
        }
        hasData = true;
        invalidate();
    }

    public void setData(ArrayList<PointF> corners, int angle) {
        setData(corners, (float) angle);
    }

    /**
     * Puts the frame at a rect (container pixels) while it is dragged.
     */
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        showRect.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * @return the frame's centre in this view's pixels
     */
    public PointF getCenter() {
        // Adds the container offset back, so the result is in this view's pixels, unlike the rects
        // kept here.
        return new PointF(showRect.centerX() + tranX, showRect.centerY() + tranY);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Where the preview container lies in this view.
     */
    public void setTranX(float x, float y) {
        tranX = x;
        tranY = y;
        invalidate();
    }

    /**
     * No frame.
     */
    public void reset() {
        hasData = false;
        usePoints = false;
        points.clear();
        showRect.setEmpty();
        angle = 0;
        mode = NONE;
        invalidate();
    }

    public void recycler() {
        reset();
        // Also drops the listener, after which touches are refused.
        listener = null;
    }

    public void setDrawButton(boolean drawButton) {
        this.drawButton = drawButton;
        invalidate();
    }

    public void setFrameColor(int color) {
        framePaint.setColor(color);
        buttonPaint.setColor(color);
        invalidate();
    }

    /**
     * Corners moved one by one (a four-point shape).
     */
    public void setMorphEnabled(boolean enabled) {
        morphEnabled = enabled;
        invalidate();
    }

    /**
     * Whether the clip follows an imported face track: its frame is drawn dashed and its corners
     * stay together.
     */
    public void setImportMorph(boolean importMorph) {
        this.importMorph = importMorph;
        // Dashes 12 px long with 8 px gaps.
        framePaint.setPathEffect(importMorph ? new DashPathEffect(new float[]{12, 8}, 0) : null);
        invalidate();
    }

    public boolean isLockAngle() {
        return lockAngle;
    }

    public void setLockAngle(boolean lockAngle) {
        this.lockAngle = lockAngle;
    }

    public boolean isLockSize() {
        return lockSize;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    /**
     * Keeps the frame's centre inside the container.
     */
    public void setLimitArea(boolean limitArea) {
        this.limitArea = limitArea;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData) {
            return;
        }
        canvas.save();
        // From here on everything is drawn in container pixels.
        canvas.translate(tranX, tranY);
        path.reset();
        if (usePoints) {
            path.moveTo(points.get(0).x, points.get(0).y);
            path.lineTo(points.get(1).x, points.get(1).y);
            // Corners are stored row by row, so the outline runs 0, 1, 3, 2 to follow the edge
            // instead of crossing the shape.
            path.lineTo(points.get(3).x, points.get(3).y);
            path.lineTo(points.get(2).x, points.get(2).y);
            path.close();
            canvas.drawPath(path, framePaint);
            if (morphEnabled && !importMorph) {
                for (PointF p : points) {
                    canvas.drawCircle(p.x, p.y, buttonRadius / 2, buttonPaint);
                }
            }
        } else {
            // Rotating the canvas about the rect's centre draws the rect turned by angle while
            // showRect itself stays unrotated.
            canvas.rotate(angle, showRect.centerX(), showRect.centerY());
            canvas.drawRect(showRect, framePaint);
            if (drawButton) {
                // The top-left dot is the delete handle. The bottom-right dot is the turn-and-size
                // handle, hidden when both angle and size are locked.
                canvas.drawCircle(showRect.left, showRect.top, buttonRadius, buttonPaint);
                if (!lockAngle || !lockSize) {
                    canvas.drawCircle(showRect.right, showRect.bottom, buttonRadius, buttonPaint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData || listener == null) {
            return false;
        }
        // Touches are converted to container pixels to match showRect and points.
        float x = event.getX() - tranX;
        float y = event.getY() - tranY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                mode = hitTest(x, y);
                listener.onDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Inside the slop nothing changes and lastX/lastY stay at the down point, so the
                // first real step also includes the distance already travelled.
                if (!moved && Math.hypot(x - downX, y - downY) < TOUCH_SLOP) {
                    return true;
                }
                moved = true;
                if (mode == MOVE) {
                    move(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    rotateAndScale(lastX, lastY, x, y);
                } else if (mode == CORNER) {
                    // Only the grabbed corner moves. The bounding box follows, and the listener
                    // receives copies; its return value is not used.
                    points.get(corner).offset(x - lastX, y - lastY);
                    setBoundsOfPoints(showRect);
                    listener.onPointFChange(copyPoints(), angle);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A press that did not move deletes on the delete handle and anywhere else
                    // reports a click in view pixels, including outside the frame.
                    if (mode == DELETE) {
                        listener.onDelete();
                    } else {
                        listener.onClick(event.getX(), event.getY());
                    }
                }
                mode = NONE;
                listener.onTouchUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture without a click or a delete.
                mode = NONE;
                listener.onTouchUp();
                return true;
            default:
                return true;
        }
    }

    /**
     * Handles are tested before the body, so a handle overlapping the frame wins. In corner mode
     * the corners are tested while editable, then the unrotated bounding box.
     */
    private int hitTest(float x, float y) {
        if (usePoints) {
            if (morphEnabled && !importMorph) {
                for (int i = 0; i < points.size(); i++) {
                    if (Math.hypot(x - points.get(i).x, y - points.get(i).y) <= buttonRadius * 2) {
                        corner = i;
                        return CORNER;
                    }
                }
            }
            return showRect.contains(x, y) ? MOVE : NONE;
        }
        float[] local = {x, y};
        Matrix matrix = new Matrix();
        // Turns the touch back by -angle about the centre so it can be compared with the unrotated
        // showRect. For example, with angle 90 a touch to the right of the centre maps to a point
        // above it.
        matrix.setRotate(-angle, showRect.centerX(), showRect.centerY());
        matrix.mapPoints(local);
        // A hit reaches twice the drawn radius from the handle's centre.
        if (drawButton && Math.hypot(local[0] - showRect.left, local[1] - showRect.top) <= buttonRadius * 2) {
            return DELETE;
        }
        if (drawButton && (!lockAngle || !lockSize)
                && Math.hypot(local[0] - showRect.right, local[1] - showRect.bottom) <= buttonRadius * 2) {
            return ROTATE;
        }
        return showRect.contains(local[0], local[1]) ? MOVE : NONE;
    }

    private void move(float dx, float dy) {
        RectF next = new RectF(showRect);
        next.offset(dx, dy);
        if (limitArea) {
            // The new centre is clamped into 0..width and 0..height of the container, and the rect
            // shifts by the same amount, so its edges may still lie outside.
            float cx = Math.max(0, Math.min(listener.getWidth(), next.centerX()));
            float cy = Math.max(0, Math.min(listener.getHeight(), next.centerY()));
            next.offset(cx - next.centerX(), cy - next.centerY());
        }
        if (usePoints) {
            // Uses the actual shift after clamping and applies it to every corner, so the shape
            // keeps its form.
            float ox = next.left - showRect.left;
            float oy = next.top - showRect.top;
            for (PointF p : points) {
                p.offset(ox, oy);
            }
            showRect.set(next);
            listener.onPointFChange(copyPoints(), angle);
        } else if (listener.onRectChange(next, angle)) {
            showRect.set(next);
        }
    }

    private void rotateAndScale(float fromX, float fromY, float toX, float toY) {
        float cx = showRect.centerX();
        float cy = showRect.centerY();
        RectF next = new RectF(showRect);
        if (!lockSize) {
            // Scale is the ratio of the finger's distance from the centre after and before this
            // step. For example, going from 100 px to 110 px grows the frame by 1.1 about its
            // centre.
            double before = Math.hypot(fromX - cx, fromY - cy);
            double after = Math.hypot(toX - cx, toY - cy);
            // A step starting exactly at the centre would divide by zero, so in that case the size
            // is left as it is.
            if (before > 0) {
                float scale = (float) (after / before);
                float halfW = showRect.width() * scale / 2;
                float halfH = showRect.height() * scale / 2;
                next.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
            }
        }
        if (!lockAngle) {
            double a0 = Math.toDegrees(Math.atan2(fromY - cy, fromX - cx));
            double a1 = Math.toDegrees(Math.atan2(toY - cy, toX - cx));
            // The angle grows by the change in the finger's direction around the centre. The
            // remainder keeps it within -360..360.
            angle = (float) ((angle + (a1 - a0)) % 360);
        }
        // Size and angle are offered to the listener together in one call.
        if (listener.onRectChange(next, angle)) {
            showRect.set(next);
        }
    }

    private ArrayList<PointF> copyPoints() {
        ArrayList<PointF> list = new ArrayList<>();
        for (PointF p : points) {
            list.add(new PointF(p.x, p.y));
        }
        return list;
    }

    /** The corners' bounding box. */
    private void setBoundsOfPoints(RectF rect) {
        // Starts inverted, so the first point sets every side and each later point only widens the
        // box.
        rect.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (PointF p : points) {
            rect.set(Math.min(rect.left, p.x), Math.min(rect.top, p.y), Math.max(rect.right, p.x), Math.max(rect.bottom, p.y));
        }
    }
}
