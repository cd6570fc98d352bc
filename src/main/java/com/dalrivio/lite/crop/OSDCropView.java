/*
 * Draws one box over the preview with the area around it shaded and three round handles, and turns
 * touches into moves, resizes, handle taps or outside touches. initCrop sets the box and its
 * bounds. onTouchEvent picks a mode on ACTION_DOWN, applies it on each ACTION_MOVE and reports on
 * ACTION_UP or ACTION_CANCEL. onDraw redraws from the shared crop rectangle. getCropF gives the
 * box relative to the bounds.
 */
package com.dalrivio.lite.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The box of one watermark-removal area over the preview. Dragging inside it moves it, the
 * bottom-right handle resizes it (both within the bounds), the top-left handle deletes it and the
 * top-right one opens its editing; a touch outside the box goes to the {@link OSDListener}.
 * Handles: 0 delete, 1 edit, 2 resize.
 */
public class OSDCropView extends View {

    /** The box is pressed, moved or let go. */
    public interface TouchListener {
        void onMove();

        void onTouchDown();

        void onTouchUp();
    }

    /** A tap on the box's edit or delete handle. */
    public interface EdgeListener {
        void onEdit();

        void onDelete();
    }

    /** A touch outside the box, at view coordinates. */
    public interface OSDListener {
        void onDown(float x, float y);

        void onUp(float x, float y);
    }

    /**
     * Gesture modes are chosen on ACTION_DOWN and kept until up or cancel. NONE means no gesture,
     * and onDraw relies on that to show the frame while idle.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int RESIZE = 2;
    private static final int OUTSIDE = 3;
    private static final int HANDLE = 4;

    /**
     * A drawable's index sets where it goes: index 0 sits at the left edge and the rest at the
     * right, index 2 at the bottom and the rest at the top. Any drawable added past the third sits
     * top-right like index 1, and a tap on it calls onEdit.
     */
    public final List<Drawable> controlDrawables = new ArrayList<>();

    private final RectF bounds = new RectF();
    private final RectF crop = new RectF();
    private final Paint shadowPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shadowPath = new Path();
    /**
     * At density 2 the handle radius is 24 px, so the box is never resized below 72 px per side.
     */
    private final float handleRadius;
    private final float minSize;
    private boolean drawSelectionFrame = true;
    private TouchListener touchListener;
    private EdgeListener edgeListener;
    private OSDListener osdListener;
    private int mode = NONE;
    /**
     * -1 means the down landed on no handle.
     */
    private int pressedHandle = -1;
    /**
     * The last pointer position; each move's delta is measured from it.
     */
    private float lastX;
    private float lastY;

    public OSDCropView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        minSize = 3 * handleRadius;
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        // delete red, edit blue, resize white
        controlDrawables.add(handle(0xFFE53935));
        controlDrawables.add(handle(0xFF1E88E5));
        controlDrawables.add(handle(Color.WHITE));
    }

    private static Drawable handle(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setStroke(2, Color.BLACK);
        return d;
    }

    public void setOverlayShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    public void setEnableDrawSelectionFrame(boolean enable) {
        drawSelectionFrame = enable;
        invalidate();
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setEdgeListener(EdgeListener listener) {
        edgeListener = listener;
    }

    public void setisOSDListener(OSDListener listener) {
        osdListener = listener;
    }

    /**
     * @param crop   the box, in view pixels
     * @param bounds the area it stays in, in view pixels
     * @param angle  the turn of the picture under it; the box stays upright
     */
    public void initCrop(RectF crop, RectF bounds, int angle) {
        this.bounds.set(bounds);
        this.crop.set(crop);
        // RectF.intersect clips the box to the bounds and leaves it unchanged if they don't
        // overlap, so a box wholly outside is replaced by the full bounds.
        if (!this.crop.intersect(this.bounds)) {
            this.crop.set(this.bounds);
        }
        // Dropping the mode ends any gesture in progress, so further move events are ignored until
        // the next down.
        mode = NONE;
        invalidate();
    }

    /**
     * The box as fractions of the bounds (0..1), or null before initCrop.
     */
    public RectF getCropF() {
        // Zero-size bounds would divide by zero below.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return null;
        }
        // With bounds (100,50,500,350) and box (200,110,300,170) this gives (0.25,0.2,0.5,0.4).
        return new RectF((crop.left - bounds.left) / bounds.width(), (crop.top - bounds.top) / bounds.height(),
                (crop.right - bounds.left) / bounds.width(), (crop.bottom - bounds.top) / bounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (crop.isEmpty()) {
            return;
        }
        if (Color.alpha(shadowPaint.getColor()) != 0) {
            shadowPath.reset();
            // Under EVEN_ODD the box is covered by both rectangles and stays unfilled, so only the
            // surround is darkened.
            shadowPath.setFillType(Path.FillType.EVEN_ODD);
            shadowPath.addRect(bounds, Path.Direction.CW);
            shadowPath.addRect(crop, Path.Direction.CW);
            canvas.drawPath(shadowPath, shadowPaint);
        }
        // While a gesture runs, the frame shows only if drawSelectionFrame is on.
        if (drawSelectionFrame || mode == NONE) {
            canvas.drawRect(crop, framePaint);
        }
        for (int i = 0; i < controlDrawables.size(); i++) {
            float cx = i == 0 ? crop.left : crop.right;
            float cy = i == 2 ? crop.bottom : crop.top;
            Drawable d = controlDrawables.get(i);
            d.setBounds((int) (cx - handleRadius), (int) (cy - handleRadius), (int) (cx + handleRadius), (int) (cy + handleRadius));
            d.draw(canvas);
        }
    }

    private int handleAt(float x, float y) {
        for (int i = 0; i < controlDrawables.size(); i++) {
            float cx = i == 0 ? crop.left : crop.right;
            float cy = i == 2 ? crop.bottom : crop.top;
            // A handle's touch area is 1.5 times its radius. Handles are tried in index order, so
            // the lower index wins where areas overlap.
            if (Math.hypot(x - cx, y - cy) <= handleRadius * 1.5f) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Handles are tested before the box itself, so a corner touch inside the box picks
                // the handle, not a move.
                pressedHandle = handleAt(x, y);
                if (pressedHandle == 2) {
                    mode = RESIZE;
                } else if (pressedHandle >= 0) {
                    mode = HANDLE;
                } else if (crop.contains(x, y)) {
                    mode = MOVE;
                } else {
                    mode = OUTSIDE;
                    if (osdListener != null) {
                        osdListener.onDown(x, y);
                    }
                    // Outside touches never reach touchListener, neither on down nor on up.
                    return true;
                }
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Clamping the delta keeps the box inside the bounds: with the box's right
                    // edge at 480, the bounds' right at 500 and a drag of +50, dx is 20.
                    float dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, x - lastX));
                    float dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (mode == RESIZE) {
                    // Only the right and bottom edges move. Each stays between the opposite edge
                    // plus minSize and the bounds: with left 100 and minSize 72, a drag toward
                    // right 150 stops at 172.
                    crop.right = Math.max(crop.left + minSize, Math.min(bounds.right, crop.right + x - lastX));
                    crop.bottom = Math.max(crop.top + minSize, Math.min(bounds.bottom, crop.bottom + y - lastY));
                } else {
                    // HANDLE, OUTSIDE and NONE ignore moves and leave lastX/lastY as they were.
                    return true;
                }
                // The finger position is stored even when the clamp held the box back, so moving
                // back moves the box at once.
                lastX = x;
                lastY = y;
                invalidate();
                if (touchListener != null) {
                    touchListener.onMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The old mode is kept because it decides what follows, after the mode has been
                // reset for onDraw.
                int was = mode;
                mode = NONE;
                invalidate();
                if (was == OUTSIDE) {
                    if (osdListener != null) {
                        osdListener.onUp(x, y);
                    }
                    return true;
                }
                // A handle fires only on ACTION_UP, not cancel, and only if the finger lifts
                // inside the same handle's area. Handle 0 deletes, any other edits, and onTouchUp
                // is called after either.
                if (was == HANDLE && event.getActionMasked() == MotionEvent.ACTION_UP
                        && handleAt(x, y) == pressedHandle && edgeListener != null) {
                    if (pressedHandle == 0) {
                        edgeListener.onDelete();
                    } else {
                        edgeListener.onEdit();
                    }
                }
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                return true;
            default:
                return true;
        }
    }
}
