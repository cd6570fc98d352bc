package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.model.AreaInfo;

import java.util.ArrayList;

/**
 * The frame of the item selected on the preview (a text, sticker, mosaic, doodle ...): drawn at
 * its place and rotation (view pixels) with its corner controls (delete top left, edit top right,
 * align bottom left, rotate and scale bottom right), and the areas of its labels. Dragging moves
 * it, the rotate control turns and scales it about its centre; each change goes to the listener.
 */
public class EditDragView extends View {

    /** The owner of the frame: the preview's size and what to do on a change or a tap. */
    public interface OnDragListener {
        float getWidth();

        float getHeight();

        void onAlign(int align);

        /**
         * @param hasEdit whether the tap was inside the frame
         */
        void onClick(boolean hasEdit, float x, float y);

        void onClickOther(int index);

        void onDelete();

        void onEdit();

        /**
         * @param rectF    the frame in view pixels
         * @param rotation its rotation in degrees
         */
        boolean onRectChange(RectF rectF, float rotation);

        void onTouchDown();

        void onTouchUp();

        /**
         * @param unable whether the tracking view under the frame stops taking touches
         */
        void unableTrackView(boolean unable);
    }

    private static final int NONE = 0, MOVE = 1, ROTATE = 2, DELETE = 3, EDIT = 4, ALIGN = 5, OTHER = 6;

    private final RectF showRect = new RectF();
    private float angle;
    private OnDragListener listener;
    private boolean control;
    private boolean ctrDelete = true, ctrEdit = true, ctrAlign = true, ctrRotation = true;
    private boolean angleEnabled = true;
    private boolean proportionEnabled = true;
    private boolean showArea = true;
    private boolean visibleArea = true;
    private boolean moveEnabled = true;
    private boolean otherShow;
    private int otherIndex = -1;
    private int align = 1;
    private final ArrayList<AreaInfo> otherAreas = new ArrayList<>();

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF tempRect = new RectF();
    private Bitmap rotateBitmap, deleteBitmap, alignBitmap, editBitmap;

    private int touchMode = NONE;
    private int touchedOther = -1;
    private float downX, downY, lastX, lastY;
    private float startAngle, startDistance, touchAngle;
    private final RectF startRect = new RectF();
    private boolean moved;
    private final int touchSlop;

    public EditDragView(Context context) {
        this(context, null);
    }

    public EditDragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);
        alignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_mid_new);
        editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_edit_new);
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }

    /**
     * @param rectF the frame in view pixels
     * @param angle its rotation in degrees
     */
    public void setData(RectF rectF, float angle) {
        if (rectF != null) {
            showRect.set(rectF);
        }
        this.angle = angle;
        invalidate();
    }

    /**
     * Moves the frame while it is dragged (a snap to the centre lines).
     */
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        showRect.set(left, top, right, bottom);
        invalidate();
    }

    public RectF getShowRect() {
        return showRect;
    }

    public PointF getCenter() {
        return new PointF(showRect.centerX(), showRect.centerY());
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * The alignment the align control starts from (0 left, 1 centre, 2 right).
     */
    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * Drops the frame and its label areas.
     */
    public void reset() {
        showRect.setEmpty();
        angle = 0;
        otherAreas.clear();
        otherIndex = -1;
        touchMode = NONE;
        invalidate();
    }

    /**
     * @param control whether the frame is held by the keyboard: touches go through untouched
     */
    public void setControl(boolean control) {
        this.control = control;
        invalidate();
    }

    public void setCtrDelete(boolean show) {
        ctrDelete = show;
        invalidate();
    }

    public void setCtrEdit(boolean show) {
        ctrEdit = show;
        invalidate();
    }

    public void setCtrAlign(boolean show) {
        ctrAlign = show;
        invalidate();
    }

    public void setCtrRotation(boolean show) {
        ctrRotation = show;
        invalidate();
    }

    public void setEnabledAngle(boolean enabled) {
        angleEnabled = enabled;
    }

    /**
     * @param enabled whether scaling keeps the frame's width to height
     */
    public void setEnabledProportion(boolean enabled) {
        proportionEnabled = enabled;
    }

    /**
     * @param show whether the frame's outline is drawn (its controls show and take touches either way)
     */
    public void setShowArea(boolean show) {
        showArea = show;
        invalidate();
    }

    /**
     * @param visible whether anything is drawn at all (the ruler's setting)
     */
    public void setVisibleArea(boolean visible) {
        visibleArea = visible;
        invalidate();
    }

    public void setEnableMoveItem(boolean enabled) {
        moveEnabled = enabled;
    }

    /**
     * @param list the label areas, as fractions of the frame with their own rotation
     */
    public void setOtherAreaList(ArrayList<AreaInfo> list) {
        otherAreas.clear();
        if (list != null) {
            otherAreas.addAll(list);
        }
        invalidate();
    }

    /**
     * @param index the label area drawn as picked, -1 for none
     */
    public void setOtherIndex(int index) {
        otherIndex = index;
        invalidate();
    }

    public void setOtherShow(boolean show) {
        otherShow = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visibleArea || showRect.width() <= 0) {
            return;
        }
        canvas.save();
        canvas.rotate(angle, showRect.centerX(), showRect.centerY());
        if (showArea) {
            canvas.drawRect(showRect, framePaint);
        }
        if (otherShow) {
            for (int i = 0; i < otherAreas.size(); i++) {
                areaRect(otherAreas.get(i), tempRect);
                dashPaint.setColor(i == otherIndex ? Color.YELLOW : Color.WHITE);
                canvas.save();
                canvas.rotate(otherAreas.get(i).getAngle(), tempRect.centerX(), tempRect.centerY());
                canvas.drawRect(tempRect, dashPaint);
                canvas.restore();
            }
        }
        if (ctrDelete) {
            drawControl(canvas, deleteBitmap, showRect.left, showRect.top);
        }
        if (ctrEdit) {
            drawControl(canvas, editBitmap, showRect.right, showRect.top);
        }
        if (ctrAlign) {
            drawControl(canvas, alignBitmap, showRect.left, showRect.bottom);
        }
        if (ctrRotation) {
            drawControl(canvas, rotateBitmap, showRect.right, showRect.bottom);
        }
        canvas.restore();
    }

    private void drawControl(Canvas canvas, Bitmap bitmap, float cx, float cy) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f, null);
        }
    }

    private void areaRect(AreaInfo area, RectF out) {
        RectF r = area.getRectF();
        out.set(showRect.left + r.left * showRect.width(), showRect.top + r.top * showRect.height(),
                showRect.left + r.right * showRect.width(), showRect.top + r.bottom * showRect.height());
    }

    /** The point turned back into the frame's unrotated space. */
    private float[] toLocal(float x, float y) {
        float[] pt = {x, y};
        matrix.reset();
        matrix.postRotate(-angle, showRect.centerX(), showRect.centerY());
        matrix.mapPoints(pt);
        return pt;
    }

    private boolean onControl(boolean shown, Bitmap bitmap, float cx, float cy, float[] pt) {
        float half = Math.max(bitmap == null ? 24 : bitmap.getWidth(), 48) / 2f;
        return shown && Math.abs(pt[0] - cx) <= half && Math.abs(pt[1] - cy) <= half;
    }

    private int hit(float x, float y) {
        if (showRect.width() <= 0) {
            return NONE;
        }
        float[] pt = toLocal(x, y);
        if (onControl(ctrDelete, deleteBitmap, showRect.left, showRect.top, pt)) {
            return DELETE;
        }
        if (onControl(ctrEdit, editBitmap, showRect.right, showRect.top, pt)) {
            return EDIT;
        }
        if (onControl(ctrAlign, alignBitmap, showRect.left, showRect.bottom, pt)) {
            return ALIGN;
        }
        if (onControl(ctrRotation, rotateBitmap, showRect.right, showRect.bottom, pt)) {
            return ROTATE;
        }
        touchedOther = -1;
        // a single area is the whole text: a tap on it is a tap on the frame
        if (otherShow && otherAreas.size() > 1) {
            for (int i = 0; i < otherAreas.size(); i++) {
                areaRect(otherAreas.get(i), tempRect);
                if (tempRect.contains(pt[0], pt[1])) {
                    touchedOther = i;
                    return OTHER;
                }
            }
        }
        return showRect.contains(pt[0], pt[1]) ? MOVE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || control) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                touchMode = hit(x, y);
                startRect.set(showRect);
                startAngle = angle;
                startDistance = (float) Math.hypot(x - showRect.centerX(), y - showRect.centerY());
                touchAngle = (float) Math.toDegrees(Math.atan2(y - showRect.centerY(), x - showRect.centerX()));
                listener.onTouchDown();
                if (touchMode == MOVE || touchMode == ROTATE) {
                    listener.unableTrackView(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                if (touchMode == MOVE && moveEnabled) {
                    showRect.offset(x - lastX, y - lastY);
                    listener.onRectChange(new RectF(showRect), angle);
                } else if (touchMode == ROTATE) {
                    rotateAndScale(x, y);
                    listener.onRectChange(new RectF(showRect), angle);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    onTap(x, y);
                }
                touchMode = NONE;
                listener.unableTrackView(false);
                listener.onTouchUp();
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                listener.unableTrackView(false);
                listener.onTouchUp();
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        switch (touchMode) {
            case DELETE:
                listener.onDelete();
                break;
            case EDIT:
                listener.onEdit();
                break;
            case ALIGN:
                // Left, centre, right in turn.
                align = (align + 1) % 3;
                listener.onAlign(align);
                break;
            case OTHER:
                otherIndex = touchedOther;
                listener.onClickOther(touchedOther);
                break;
            default:
                listener.onClick(touchMode == MOVE, x, y);
                break;
        }
    }

    /**
     * The rotate control: the frame turns with the finger about its centre (when turning is
     * enabled) and scales by the finger's distance from it.
     */
    private void rotateAndScale(float x, float y) {
        float cx = startRect.centerX(), cy = startRect.centerY();
        float distance = (float) Math.hypot(x - cx, y - cy);
        if (startDistance > 0 && distance > 0) {
            float scale = distance / startDistance;
            float w = startRect.width() * scale;
            float h = startRect.height() * scale;
            if (!proportionEnabled) {
                // Without a kept proportion the finger's sides scale width and height apart.
                float[] pt = toLocal(x, y);
                float[] start = {startRect.right, startRect.bottom};
                w = Math.max(1, startRect.width() * Math.abs(pt[0] - cx) / Math.max(1, Math.abs(start[0] - cx)));
                h = Math.max(1, startRect.height() * Math.abs(pt[1] - cy) / Math.max(1, Math.abs(start[1] - cy)));
            }
            showRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        if (angleEnabled) {
            float now = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
            angle = (startAngle + now - touchAngle) % 360;
        }
    }
}
