package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.FlipType;
import com.tradplus.ads.BeautyFace;

import java.util.ArrayList;

/**
 * The frame of a picture-in-picture item over the preview: it is dragged to move, turned and
 * scaled by its corner handle or two fingers, and carries buttons to delete (top left), copy
 * (top right) and mirror (bottom left) the item. Its rect is read as fractions of the parent
 * (getSrcRectF), its angle in degrees and its scale against the size it started with.
 * <p>
 * Put in a layout, it is the beauty screen's face picker over the whole preview: the picture's
 * rect (setData, in this view's pixels) is dragged and scaled by two fingers without buttons, each
 * step told to the {@link DragMediaListener}; while drawFace is set the faces the listener gives are
 * framed on the picture instead, and a tap on one picks it.
 */
public class DragMediaView extends View {

    public interface OnDelListener {
        void onDelete(DragMediaView view);

        /**
         * The copy button was tapped.
         */
        default void onCopy() {
        }

        /**
         * The mirror button was tapped (after the flip type changed).
         */
        default void onFlip() {
        }
    }

    public interface TouchListener {
        /**
         * The rect or the angle changed under the finger.
         */
        void onRectChange();

        void onTouchUp();
    }

    public interface MirrorListener {
        void onMirror(DragMediaView view, FlipType flipType);
    }

    /**
     * The face picker's listener.
     */
    public interface DragMediaListener {
        /**
         * The picture's rect (this view's pixels) changed under the fingers; false puts it back.
         */
        boolean onRectChanged(RectF rect);

        void onFaceSelected(BeautyFace face);

        /**
         * The faces found in the picture (their rects in 0..1 of the picture).
         */
        ArrayList<BeautyFace> getFaceItems();

        /**
         * The picture started to move.
         */
        void onMove();
    }

    private static final int NONE = 0, MOVE = 1, HANDLE = 2, PINCH = 3, DELETE = 4, COPY = 5, MIRROR = 6;

    private int parentWidth;
    private int parentHeight;
    private final RectF box;
    private float startWidth;
    private final boolean picker;
    private DragMediaListener mediaListener;
    private final RectF before = new RectF();
    private float angle;
    private FlipType flipType;
    private boolean showControl = true;
    private boolean control = true;
    private boolean copyButton;
    private boolean drawLine;
    private boolean drawFace;
    private OnDelListener delListener;
    private TouchListener touchListener;
    private MirrorListener mirrorListener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float buttonRadius = CoreUtils.dpToPixel(11);
    private final float minSide = CoreUtils.dpToPixel(30);

    private int mode = NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startBoxWidth, startBoxHeight, startRotation;

    /**
     * @param angle      the item's angle in degrees (clockwise)
     * @param parentSize width and height of the area the rect is measured in
     * @param rect       the item's unrotated rect in that area, in pixels
     */
    public DragMediaView(Context context, float angle, int[] parentSize, Rect rect, FlipType flipType) {
        super(context);
        this.angle = angle;
        parentWidth = Math.max(1, parentSize[0]);
        parentHeight = Math.max(1, parentSize[1]);
        box = new RectF(rect);
        startWidth = Math.max(1f, box.width());
        this.flipType = flipType != null ? flipType : FlipType.FLIP_TYPE_NONE;
        picker = false;
        initPaints();
    }

    /**
     * The face picker form (from a layout): no buttons, the area is the view.
     */
    public DragMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new RectF();
        flipType = FlipType.FLIP_TYPE_NONE;
        picker = true;
        showControl = false;
        parentWidth = 1;
        parentHeight = 1;
        initPaints();
    }

    private void initPaints() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        framePaint.setColor(Color.WHITE);
        glyphPaint.setStyle(Paint.Style.STROKE);
        glyphPaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        glyphPaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(CoreUtils.dpToPixel(1));
        linePaint.setColor(Color.YELLOW);
        linePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setListener(DragMediaListener listener) {
        mediaListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (picker) {
            parentWidth = Math.max(1, w);
            parentHeight = Math.max(1, h);
        }
    }

    public void setDelListener(OnDelListener listener) {
        delListener = listener;
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * Shows the mirror button; a tap flips the item sideways and tells the listener.
     */
    public void setMirrorListener(MirrorListener listener) {
        mirrorListener = listener;
        invalidate();
    }

    /**
     * Whether the frame and its buttons show.
     */
    public void setShowControl(boolean show) {
        showControl = show;
        invalidate();
    }

    /**
     * Whether the item follows the fingers.
     */
    public void setControl(boolean control) {
        this.control = control;
    }

    /**
     * Whether the copy button shows beside the delete button.
     */
    public void setCDeleBtn(boolean show) {
        copyButton = show;
        invalidate();
    }

    /**
     * Whether the centre lines of the area show while the item is dragged.
     */
    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    public void setDrawFace(boolean drawFace) {
        this.drawFace = drawFace;
        invalidate();
    }

    public boolean isDrawFace() {
        return drawFace;
    }

    /**
     * The picture's rect in this view, in pixels (the face picker's).
     */
    public void setData(RectF rect) {
        box.set(rect);
        startWidth = Math.max(1f, box.width());
        invalidate();
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType;
        invalidate();
    }

    /**
     * @return the rect as fractions of the area, e.g. (0.1, 0.1, 0.9, 0.9)
     */
    public RectF getSrcRectF() {
        return new RectF(box.left / parentWidth, box.top / parentHeight, box.right / parentWidth, box.bottom / parentHeight);
    }

    public Point getCenter() {
        return new Point((int) box.centerX(), (int) box.centerY());
    }

    public int getRotateAngle() {
        return (int) angle;
    }

    /**
     * Turns the item to the angle (degrees, clockwise).
     */
    public void setAngle(float angle) {
        this.angle = angle % 360;
        invalidate();
    }

    /**
     * @return the scale against the width the item started with
     */
    public float getDisf() {
        return box.width() / startWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawLine && mode == MOVE) {
            canvas.drawLine(parentWidth / 2f, 0, parentWidth / 2f, parentHeight, linePaint);
            canvas.drawLine(0, parentHeight / 2f, parentWidth, parentHeight / 2f, linePaint);
        }
        canvas.save();
        canvas.rotate(angle, box.centerX(), box.centerY());
        if (drawFace) {
            for (BeautyFace face : faces()) {
                canvas.drawRect(faceBox(face), linePaint);
            }
        }
        if (showControl) {
            canvas.drawRect(box, framePaint);
            drawButton(canvas, box.left, box.top, Color.rgb(0xe5, 0x39, 0x35), DELETE);
            if (copyButton) {
                drawButton(canvas, box.right, box.top, Color.rgb(0x1e, 0x88, 0xe5), COPY);
            }
            if (mirrorListener != null) {
                drawButton(canvas, box.left, box.bottom, Color.rgb(0x43, 0xa0, 0x47), MIRROR);
            }
            drawButton(canvas, box.right, box.bottom, Color.rgb(0x75, 0x75, 0x75), HANDLE);
        }
        canvas.restore();
    }

    private void drawButton(Canvas canvas, float x, float y, int color, int kind) {
        buttonPaint.setColor(color);
        canvas.drawCircle(x, y, buttonRadius, buttonPaint);
        float r = buttonRadius / 2;
        if (kind == DELETE) {
            canvas.drawLine(x - r, y - r, x + r, y + r, glyphPaint);
            canvas.drawLine(x - r, y + r, x + r, y - r, glyphPaint);
        } else if (kind == COPY) {
            canvas.drawRect(x - r, y - r, x + r / 2, y + r / 2, glyphPaint);
            canvas.drawRect(x - r / 2, y - r / 2, x + r, y + r, glyphPaint);
        } else if (kind == MIRROR) {
            canvas.drawLine(x, y - r, x, y + r, glyphPaint);
            canvas.drawLine(x - r, y, x - r / 3, y - r / 2, glyphPaint);
            canvas.drawLine(x + r, y, x + r / 3, y - r / 2, glyphPaint);
        } else {
            canvas.drawCircle(x, y, r, glyphPaint);
        }
    }

    /**
     * Maps a touch into the item's unrotated frame.
     */
    private float[] unrotate(float x, float y) {
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        matrix.setRotate(-angle, box.centerX(), box.centerY());
        matrix.mapPoints(point);
        return point;
    }

    private boolean near(float[] p, float x, float y) {
        float slop = buttonRadius * 1.5f;
        return Math.abs(p[0] - x) <= slop && Math.abs(p[1] - y) <= slop;
    }

    private ArrayList<BeautyFace> faces() {
        ArrayList<BeautyFace> faces = mediaListener != null ? mediaListener.getFaceItems() : null;
        return faces != null ? faces : new ArrayList<>();
    }

    /**
     * The face's rect (0..1 of the picture) in this view.
     */
    private RectF faceBox(BeautyFace face) {
        RectF rect = face.getRect() != null ? face.getRect() : new RectF();
        return new RectF(box.left + rect.left * box.width(), box.top + rect.top * box.height(),
                box.left + rect.right * box.width(), box.top + rect.bottom * box.height());
    }

    private int hit(float x, float y) {
        float[] p = unrotate(x, y);
        if (showControl) {
            if (near(p, box.left, box.top)) {
                return DELETE;
            }
            if (copyButton && near(p, box.right, box.top)) {
                return COPY;
            }
            if (mirrorListener != null && near(p, box.left, box.bottom)) {
                return MIRROR;
            }
            if (near(p, box.right, box.bottom)) {
                return HANDLE;
            }
        }
        return box.contains(p[0], p[1]) ? MOVE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!control) {
            return false;
        }
        if (picker && drawFace) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float[] p = unrotate(event.getX(), event.getY());
                for (BeautyFace face : faces()) {
                    if (faceBox(face).contains(p[0], p[1])) {
                        mediaListener.onFaceSelected(face);
                        break;
                    }
                }
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hit(event.getX(), event.getY());
                if (mode == NONE) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                startGesture(box.centerX(), box.centerY(), lastX, lastY);
                if (picker && mediaListener != null) {
                    mediaListener.onMove();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && mode != NONE) {
                    mode = PINCH;
                    startGesture(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    box.offset(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    changed();
                } else if (mode == HANDLE) {
                    turn(box.centerX(), box.centerY(), event.getX(), event.getY());
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    turn(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_UP:
                int tapped = mode;
                mode = NONE;
                if (tapped == DELETE && hit(event.getX(), event.getY()) == DELETE) {
                    if (delListener != null) {
                        delListener.onDelete(this);
                    }
                } else if (tapped == COPY && hit(event.getX(), event.getY()) == COPY) {
                    if (delListener != null) {
                        delListener.onCopy();
                    }
                } else if (tapped == MIRROR && hit(event.getX(), event.getY()) == MIRROR) {
                    mirror();
                }
                invalidate();
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                invalidate();
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                return true;
            default:
                return true;
        }
    }

    private void startGesture(float x0, float y0, float x1, float y1) {
        startDistance = Math.max(1f, (float) Math.hypot(x1 - x0, y1 - y0));
        startAngle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        startBoxWidth = box.width();
        startBoxHeight = box.height();
        before.set(box);
        startRotation = angle;
    }

    /**
     * Scales the rect about its centre by how far the two points moved apart, and turns it by
     * how much the line between them turned.
     */
    private void turn(float x0, float y0, float x1, float y1) {
        float scale = (float) Math.hypot(x1 - x0, y1 - y0) / startDistance;
        float width = startBoxWidth * scale;
        float height = startBoxHeight * scale;
        if (Math.min(width, height) < minSide) {
            float fix = minSide / Math.min(startBoxWidth, startBoxHeight);
            width = startBoxWidth * fix;
            height = startBoxHeight * fix;
        }
        float cx = box.centerX();
        float cy = box.centerY();
        box.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        if (!picker) {
            float now = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
            angle = (startRotation + now - startAngle) % 360;
        }
        changed();
    }

    private void mirror() {
        if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            flipType = FlipType.FLIP_TYPE_NONE;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            flipType = FlipType.FLIP_TYPE_VERTICAL;
        } else {
            flipType = FlipType.FLIP_TYPE_HORIZONTAL;
        }
        if (mirrorListener != null) {
            mirrorListener.onMirror(this, flipType);
        }
        if (delListener != null) {
            delListener.onFlip();
        }
    }

    private void changed() {
        if (picker && mediaListener != null && !mediaListener.onRectChanged(new RectF(box))) {
            box.set(before);
        }
        before.set(box);
        invalidate();
        if (touchListener != null) {
            touchListener.onRectChange();
        }
    }

    /**
     * Lets go of the listeners; the view is not used after this.
     */
    public void recycle() {
        delListener = null;
        touchListener = null;
        mirrorListener = null;
        mediaListener = null;
    }

    public void release() {
        recycle();
    }
}
