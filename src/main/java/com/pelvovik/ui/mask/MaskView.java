/*
 * Draws one mask shape over the preview through a MaskRender and edits the view's own key frame by
 * touch. A first finger either grabs a quadrilateral corner near it or moves the whole shape. A
 * second finger turns the gesture into a pinch that scales and turns from values captured at that
 * moment. Each move changes the frame, redraws and passes the listener frame.copy(). A render and
 * a frame must both be set, and the mask must not be hidden, before anything is drawn or any touch
 * is taken.
 */
package com.pelvovik.ui.mask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MaskObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mask panel's layer over the preview: it draws the chosen shape (MaskRender) at the key
 * frame's place and edits it by touch: one finger moves it (its centre snaps to the preview's
 * centre lines), two fingers size and turn it, and a quadrilateral's corners are dragged one by
 * one. Each change goes to the listener as a new key frame.
 */
public class MaskView extends View {

    public interface OnMaskListener {
        void onChange(MaskObject.KeyFrame keyFrame);

        /**
         * Called on each first finger down, before the gesture's state is reset.
         */
        void onDown();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How many pixels a touch may be from a quadrilateral corner and still grab it (24 dp); a
     * quarter of it is the snap reach for the centre lines.
     */
    private final float touchSlop;
    private OnMaskListener listener;
    private MaskRender render;
    private MaskObject.KeyFrame frame;
    private boolean hide;
    private float lastX, lastY;
    /**
     * Finger distance, finger-line angle in degrees, and the frame's angle and size at the moment
     * the second finger went down. pinch sets each result from these start values, so moves do not
     * compound.
     */
    private float startDistance, startRotation, startAngle;
    private BaseVirtual.SizeF startSize;
    private final List<PointF> startCorners = new ArrayList<>();
    /**
     * Index of the grabbed quadrilateral corner, or -1 when the whole shape moves.
     */
    private int corner = -1;
    /**
     * True from the second finger down until the gesture ends; while it is true, single-finger
     * moves do not drag.
     */
    private boolean pinching;
    /**
     * The centre the drags give without snapping, in key frame units. Moves are added to this and
     * not to the snapped centre, so the shape leaves a centre line once the finger has gone far
     * enough. Starting from the snapped centre, each small step would be pulled back onto the
     * line.
     */
    private PointF rawCenter;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5F * density);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(density, 0, 0, Color.BLACK);
        touchSlop = 24 * density;
    }

    public void setListener(OnMaskListener listener) {
        this.listener = listener;
    }

    public void setMaskRender(MaskRender render) {
        this.render = render;
        invalidate();
    }

    public MaskRender getMaskRender() {
        return render;
    }

    /**
     * Shows the mask at this frame (a copy is kept).
     */
    public void setKeyframe(MaskObject.KeyFrame keyFrame) {
        frame = keyFrame == null ? null : keyFrame.copy();
        invalidate();
    }

    /**
     * @return a copy of the frame shown, or null before the first
     */
    public MaskObject.KeyFrame getKeyFrame() {
        return frame == null ? null : frame.copy();
    }

    /**
     * A hidden mask is not drawn and takes no touches (the playhead is outside the clip).
     */
    public void setHide(boolean hide) {
        if (this.hide != hide) {
            this.hide = hide;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hide && render != null && frame != null) {
            render.draw(canvas, frame, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touches pass to the views below.
        if (hide || render == null || frame == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onDown();
                }
                lastX = event.getX();
                lastY = event.getY();
                // Each gesture starts as a drag; rawCenter is seeded from the frame's current
                // centre on the first move.
                pinching = false;
                rawCenter = null;
                // Only a quadrilateral looks for a grabbed corner; a touch out of every corner's
                // reach gives -1 and moves the whole shape.
                corner = render.getShape() == MaskRender.QUADRILATERAL ? findCorner(lastX, lastY) : -1;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger changes nothing that was
                // captured.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    corner = -1;
                    startDistance = distance(event);
                    startRotation = rotation(event);
                    startAngle = frame.getAngle();
                    startSize = frame.getSize();
                    // The corners are captured so that pinch can scale and turn them from where
                    // they were at the start.
                    corners(startCorners);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // With pinching set but only one finger left, neither branch runs: the frame stays
                // as it is until every finger lifts, yet the listener is still called.
                if (pinching && event.getPointerCount() >= 2) {
                    pinch(event);
                } else if (!pinching) {
                    drag(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                if (listener != null) {
                    listener.onChange(frame.copy());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hides both centre guides the drag may have shown.
                render.showGuides(false, false);
                corner = -1;
                pinching = false;
                return true;
            default:
                return true;
        }
    }

    private void drag(float dx, float dy) {
        // The finger's pixel move, turned back by the clip's angle and divided by the preview
        // height: a 540 px move on a 1080 px-tall preview is 0.5 units.
        PointF move = render.toUnits(dx, dy);
        if (corner >= 0) {
            List<PointF> list = new ArrayList<>();
            corners(list);
            // Only the grabbed corner moves; the others stay where they are.
            list.get(corner).offset(move.x, move.y);
            frame.setPointFList(list);
            return;
        }
        PointF center = frame.getCenter();
        float oldX = center.x, oldY = center.y;
        // On the first move of this drag, seed the unsnapped centre from the frame.
        if (rawCenter == null) {
            rawCenter = new PointF(oldX, oldY);
        }
        rawCenter.offset(move.x, move.y);
        frame.setCenter(rawCenter.x, rawCenter.y);
        // The centre snaps to the preview's centre lines and shows the line it meets.
        PointF at = render.toView(frame.getCenter());
        // The snap reach is a quarter of touchSlop: at density 2 that is 48 / 4 = 12 px.
        float snap = touchSlop / 4;
        // vertical means the centre is near the vertical centre line (x close to half the width);
        // horizontal means it is near the horizontal one.
        boolean vertical = Math.abs(at.x - getWidth() / 2F) < snap;
        boolean horizontal = Math.abs(at.y - getHeight() / 2F) < snap;
        // The pixel gap to each line that was met goes back through toUnits, so the centre lands
        // exactly on the line even when the clip is turned. For example, a centre 8 px left of the
        // middle gets a fix worth +8 px in x.
        PointF fix = render.toUnits(vertical ? getWidth() / 2F - at.x : 0,
                horizontal ? getHeight() / 2F - at.y : 0);
        frame.setCenter(rawCenter.x + fix.x, rawCenter.y + fix.y);
        render.showGuides(horizontal, vertical);
        // A quadrilateral's corners move by the same change of centre, snap included, so the shape
        // keeps its form.
        if (render.getShape() == MaskRender.QUADRILATERAL) {
            float shiftX = frame.getCenter().x - oldX;
            float shiftY = frame.getCenter().y - oldY;
            List<PointF> list = new ArrayList<>();
            corners(list);
            for (PointF p : list) {
                p.offset(shiftX, shiftY);
            }
            frame.setPointFList(list);
        }
    }

    private void pinch(MotionEvent event) {
        // Scale is the current finger distance over the start distance, or 1 when the fingers
        // began at one point. For example, 300 px now against 200 px at the start gives 1.5, so a
        // box 0.4 wide becomes 0.6.
        float scale = startDistance > 0 ? distance(event) / startDistance : 1;
        float turn = rotation(event) - startRotation;
        // Width and height stay at 0.02 units or more, so a pinch cannot shrink the box to
        // nothing.
        float width = Math.max(0.02F, startSize.getWidth() * scale);
        float height = Math.max(0.02F, startSize.getHeight() * scale);
        frame.setSize(width, height);
        frame.setAngle(startAngle + turn);
        // The corners come from the captured set, scaled and then turned about the current centre
        // by the same amounts as the box.
        if (render.getShape() == MaskRender.QUADRILATERAL && startCorners.size() == 4) {
            PointF center = frame.getCenter();
            float[] p = new float[8];
            for (int i = 0; i < 4; i++) {
                p[i * 2] = startCorners.get(i).x;
                p[i * 2 + 1] = startCorners.get(i).y;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale, center.x, center.y);
            matrix.postRotate(turn, center.x, center.y);
            matrix.mapPoints(p);
            List<PointF> list = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                list.add(new PointF(p[i * 2], p[i * 2 + 1]));
            }
            frame.setPointFList(list);
        }
    }

    private void corners(List<PointF> list) {
        list.clear();
        list.addAll(frame.getPointFList());
        // A frame without four stored corners falls back to the corners of its box.
        if (list.size() < 4) {
            render.boxCorners(frame, list);
        }
    }

    private int findCorner(float x, float y) {
        List<PointF> list = new ArrayList<>();
        corners(list);
        // When corners overlap, the first one within touchSlop in list order is picked.
        for (int i = 0; i < list.size(); i++) {
            PointF p = render.toView(list.get(i));
            if (Math.hypot(p.x - x, p.y - y) < touchSlop) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pixel distance between the first two pointers.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        // Angle of the line from finger 0 to finger 1, in degrees, in view coordinates where y
        // grows downward.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
