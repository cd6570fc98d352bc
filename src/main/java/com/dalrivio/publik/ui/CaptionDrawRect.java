/*
 * Keeps the selected caption's frame as four corner points plus an angle, draws the outline and
 * corner buttons, and turns touches into delete, edit, alignment steps, clicks, moves and
 * scale-and-turn drags. Each drag step turns the corners back into an unturned rect about the
 * frame's centre, changes that rect, rebuilds the corners with setFrame, and sends the new rect
 * and angle to the rect-change listener. A drag starts with onBeginTouch and, once it has moved,
 * ends with onEndTouch; a cancel reports onTouchCancel instead. Nothing is drawn or handled until
 * setVisibleUI(true) and at least four corners are given.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame drawn over the preview around the selected subtitle: its four corners (top-left,
 * bottom-left, bottom-right, top-right, turned by the caption's angle) with buttons on them —
 * delete at the top-left, alignment at the bottom-left, scale and turn at the bottom-right and, on
 * the canvas, edit at the top-right. Dragging the body moves the caption, the bottom-right button
 * scales and turns it about its centre; each change is handed to the {@link OnRectChangeListener}
 * as the unturned rect in this view's pixels and the angle. A tap on the body is a click.
 */
public class CaptionDrawRect extends View {
    /**
     * Touch states: NONE between gestures, MOVE for a drag on the body, SCALE_ROTATE for a drag on
     * the bottom-right button.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int SCALE_ROTATE = 2;
    /** alignments the align button steps through (left, centre, right) */
    private static final int ALIGN_COUNT = 3;

    /** set while the caption's text is being edited (from the edit button on) */
    public boolean inEdit = false;

    /**
     * Corners in the order top-left, bottom-left, bottom-right, top-right. The list is always
     * replaced as a whole and never edited in place.
     */
    private List<PointF> points;
    /**
     * In degrees; the frame is turned by this about its centre. Drags keep it within (-360, 360).
     */
    private float angle;
    /**
     * Bounds for the caption's centre during moves; null means no bound.
     */
    private RectF showRect;
    private boolean canvasEditBtn = false;
    private boolean showControl = false;
    private boolean visibleUI = false;
    /**
     * Starts at centre (1), so the first align tap gives 2 (right), then 0, then 1 again.
     */
    private int alignType = 1;

    private Paint framePaint;
    private Paint buttonPaint;
    private Paint textPaint;
    private float buttonRadius;
    /**
     * The distance a finger must travel before a press becomes a drag: 4 dp.
     */
    private float touchSlop;

    private int mode = NONE;
    private boolean moved = false;
    /**
     * downX/downY mark the press for the slop test; lastX/lastY hold the previous handled point,
     * so each move applies only the step since then.
     */
    private float downX, downY, lastX, lastY;

    private OnCaptionClickListener clickListener;
    private OnEditListener editListener;
    private OnRectChangeListener rectChangeListener;

    public CaptionDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        float density = getResources().getDisplayMetrics().density;
        buttonRadius = 12 * density;
        touchSlop = 4 * density;
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The area the caption may be moved in (its centre stays inside). */
    public void setShowRect(RectF rect) {
        // Copied, so later changes to the caller's rect don't shift the bounds.
        showRect = rect == null ? null : new RectF(rect);
    }

    /** The caption's four corners: top-left, bottom-left, bottom-right, top-right. */
    public void setDrawRect(List<PointF> list) {
        // The list is copied but its PointF objects are shared. Drags build new points, so they
        // never alter the caller's points.
        points = list == null ? null : new ArrayList<>(list);
        invalidate();
    }

    public List<PointF> getList() {
        // Returns the live list, which a later drag replaces rather than edits.
        return points;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setIsCanvasEditBtn(boolean show) {
        canvasEditBtn = show;
        invalidate();
    }

    public void setShowControl(boolean show) {
        showControl = show;
        invalidate();
    }

    public boolean isControlShowing() {
        return showControl;
    }

    public void setVisibleUI(boolean visible) {
        visibleUI = visible;
        invalidate();
    }

    public boolean isUIVisible() {
        return visibleUI;
    }

    public void setClickListener(OnCaptionClickListener listener) {
        clickListener = listener;
    }

    public void setOnEditListener(OnEditListener listener) {
        editListener = listener;
    }

    public void setOnRectChangeListener(OnRectChangeListener listener) {
        rectChangeListener = listener;
    }

    /** Drops the frame and the listeners (the panel is closing). */
    public void recycle() {
        points = null;
        inEdit = false;
        visibleUI = false;
        showControl = false;
        editListener = null;
        rectChangeListener = null;
        invalidate();
    }

    private boolean hasFrame() {
        // Only the first four points are ever used.
        return points != null && points.size() >= 4;
    }

    private PointF center() {
        PointF tl = points.get(0), br = points.get(2);
        // The midpoint of the top-left to bottom-right diagonal is the rect's centre at any angle.
        return new PointF((tl.x + br.x) / 2, (tl.y + br.y) / 2);
    }

    /** The frame's unturned rect (its corners turned back by the angle about the centre). */
    private RectF unturnedRect() {
        PointF c = center();
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[i * 2] = points.get(i).x;
            pts[i * 2 + 1] = points.get(i).y;
        }
        Matrix m = new Matrix();
        m.setRotate(-angle, c.x, c.y);
        m.mapPoints(pts);
        // The bounding box of the turned-back corners. For corners that form the frame at this
        // angle, this is the frame's own rect: a 100 by 40 box turned 30° comes back as 100 by 40.
        RectF r = new RectF(pts[0], pts[1], pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            r.union(pts[i * 2], pts[i * 2 + 1]);
        }
        return r;
    }

    /** Sets the corners from an unturned rect and the angle. */
    private void setFrame(RectF r) {
        // Same corner order that setDrawRect expects, so index 2 remains the scale-and-turn
        // button.
        float[] pts = {r.left, r.top, r.left, r.bottom, r.right, r.bottom, r.right, r.top};
        Matrix m = new Matrix();
        m.setRotate(angle, r.centerX(), r.centerY());
        m.mapPoints(pts);
        points = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            points.add(new PointF(pts[i * 2], pts[i * 2 + 1]));
        }
    }

    private boolean onButton(int corner, float x, float y) {
        PointF p = points.get(corner);
        float dx = x - p.x, dy = y - p.y;
        // The hit circle is 1.5 times the drawn radius (1.5² = 2.25), e.g. 36 px against a 24 px
        // button at density 2.
        return dx * dx + dy * dy <= buttonRadius * buttonRadius * 2.25f;
    }

    private boolean inside(float x, float y) {
        Path path = framePath();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        android.graphics.Region region = new android.graphics.Region();
        // The clip region is the path's bounds grown by one pixel, so pixels on the edge are not
        // cut off.
        region.setPath(path, new android.graphics.Region((int) bounds.left - 1, (int) bounds.top - 1,
                (int) bounds.right + 1, (int) bounds.bottom + 1));
        return region.contains((int) x, (int) y);
    }

    private Path framePath() {
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < 4; i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visibleUI || !hasFrame()) {
            return;
        }
        canvas.drawPath(framePath(), framePaint);
        // When controls are hidden, the outline is drawn without buttons; the edit button also
        // needs canvasEditBtn.
        if (!showControl) {
            return;
        }
        drawButton(canvas, 0, 0xFFE05050, "\u00d7");
        drawButton(canvas, 1, 0xFF4F9DDE, "\u2261");
        drawButton(canvas, 2, 0xFFFFB300, "\u21bb");
        if (canvasEditBtn) {
            drawButton(canvas, 3, 0xFF50B070, "\u270e");
        }
    }

    private void drawButton(Canvas canvas, int corner, int color, String label) {
        PointF p = points.get(corner);
        buttonPaint.setColor(color);
        canvas.drawCircle(p.x, p.y, buttonRadius, buttonPaint);
        // Moving the baseline by half of ascent plus descent centres the glyph on the corner.
        canvas.drawText(label, p.x, p.y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!visibleUI || !hasFrame()) {
            // Returning false lets the touch pass to the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                mode = NONE;
                // Buttons are tested in this order, so where two overlap the earlier one wins.
                // Delete, edit and align act at once on the press and start no drag.
                if (showControl && onButton(0, x, y)) {
                    if (editListener != null) {
                        editListener.onDeleteClick();
                    }
                    return true;
                }
                if (showControl && canvasEditBtn && onButton(3, x, y)) {
                    inEdit = true;
                    if (editListener != null) {
                        editListener.onEditClick();
                    }
                    return true;
                }
                if (showControl && onButton(1, x, y)) {
                    alignType = (alignType + 1) % ALIGN_COUNT;
                    if (editListener != null) {
                        editListener.onAlignClick(alignType);
                    }
                    return true;
                }
                if (showControl && onButton(2, x, y)) {
                    mode = SCALE_ROTATE;
                } else if (inside(x, y)) {
                    mode = MOVE;
                } else {
                    // A press outside the frame and its buttons is declined, so the rest of that
                    // gesture goes elsewhere.
                    return false;
                }
                if (rectChangeListener != null) {
                    rectChangeListener.onBeginTouch();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    return false;
                }
                // Nothing changes until the finger leaves the slop circle. lastX/lastY still hold
                // the press point then, so the first real step covers the whole distance from it.
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                if (mode == MOVE) {
                    move(x - lastX, y - lastY);
                } else {
                    scaleRotate(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A body press released inside the slop is a tap. A press on the bottom-right
                // button released without moving gives neither a click nor onEndTouch.
                if (mode == MOVE && !moved) {
                    if (clickListener != null) {
                        clickListener.onClick(x, y);
                    }
                } else if (moved && rectChangeListener != null) {
                    rectChangeListener.onEndTouch();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Sent only when a drag had begun, whether or not it moved.
                if (mode != NONE && rectChangeListener != null) {
                    rectChangeListener.onTouchCancel();
                }
                mode = NONE;
                return true;
            default:
                // Other actions, such as extra fingers, are claimed only while a drag is running.
                return mode != NONE;
        }
    }

    private void move(float dx, float dy) {
        RectF r = unturnedRect();
        if (showRect != null) {
            // Clamps the new centre into showRect and turns the clamped position back into a step:
            // with showRect.right 500, centre x 490 and dx 30, dx becomes 10.
            dx = Math.max(showRect.left, Math.min(showRect.right, r.centerX() + dx)) - r.centerX();
            dy = Math.max(showRect.top, Math.min(showRect.bottom, r.centerY() + dy)) - r.centerY();
        }
        // The rect moves in unturned space; the angle is unchanged, so setFrame turns it about its
        // new centre.
        r.offset(dx, dy);
        setFrame(r);
        notifyChange(r);
    }

    /** The bottom-right button follows the finger: the distance to the centre scales, the turn turns. */
    private void scaleRotate(float x, float y) {
        RectF r = unturnedRect();
        float cx = r.centerX(), cy = r.centerY();
        double before = Math.hypot(lastX - cx, lastY - cy);
        double after = Math.hypot(x - cx, y - cy);
        // Steps within a pixel of the centre are skipped, because the ratio and the direction
        // become unstable there; lastX/lastY still advance.
        if (before < 1 || after < 1) {
            return;
        }
        // Example: 100 px from the centre before and 120 px after gives scale 1.2, so a 200 by 80
        // rect becomes 240 by 96.
        float scale = (float) (after / before);
        float halfW = r.width() / 2 * scale, halfH = r.height() / 2 * scale;
        // A shrink that would leave the half-width below one button radius, or the half-height
        // below half of one, is dropped whole, turn included.
        if (halfW < buttonRadius || halfH < buttonRadius / 2) {
            return;
        }
        // The change in the finger's direction from the centre, previous to current. Crossing the
        // left side can give about -358°, which turns the frame the same as +2°.
        double turn = Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
        // The modulo keeps the value within (-360, 360) without changing the orientation.
        angle = (float) ((angle + turn) % 360);
        r.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        setFrame(r);
        notifyChange(r);
    }

    private void notifyChange(RectF r) {
        if (rectChangeListener != null) {
            // A copy is passed, so the listener's changes to it don't reach the frame.
            rectChangeListener.onRectChange(new RectF(r), angle);
        }
    }

    public interface OnCaptionClickListener {
        /** a tap on the caption's body, in this view's pixels */
        void onClick(float x, float y);
    }

    public interface OnEditListener {
        void onEditClick();

        /** the alignment chosen: 0 left, 1 centre, 2 right */
        void onAlignClick(int type);

        void onDeleteClick();
    }

    /**
     * The boolean that onRectChange returns is not used by this view.
     */
    public interface OnRectChangeListener {
        void onBeginTouch();

        /**
         * @param showArea the caption's unturned rect in this view's pixels
         * @param rotate   its angle in degrees
         */
        boolean onRectChange(RectF showArea, float rotate);

        /** a move or turn has ended */
        void onEndTouch();

        void onTouchCancel();
    }
}
