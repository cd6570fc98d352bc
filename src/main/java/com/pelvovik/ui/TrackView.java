/*
 * Overlay that edits an elliptical region drawn over other views. It tints its whole area and
 * draws the region's oval with a centre dot, a top handle, a right handle and a dashed line from a
 * base point to the oval's centre. coreRect and corePoint hold the region; setCorePoint, reset,
 * updateCorePoint and updateCoreRect place it, each followed by updateHandleRects so the handles
 * stay beside it. dispatchTouchEvent decides which downs this view keeps, letting touches on the
 * drag-view rect from Callback reach the views below, and onTouchEvent then moves the oval or
 * stretches it about its centre. While untrackTouch is set the handles are hidden, and a tap
 * inside the oval leaves that mode and calls Callback.onTouched.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class TrackView extends View {
    /**
     * While on, the handles are hidden and touches inside the region neither move nor resize it.
     */
    public void unableTrackTouch(boolean untrackTouch) {
        this.untrackTouch = untrackTouch;
        invalidate();
    }

    /**
     * Only the centre of mBaseRect is used, as fractions of the view size, for the start of the
     * dashed line; a null argument empties it, which hides that line.
     */
    public void setBaseRect(RectF baseRect) {
        if (baseRect != null) {
            mBaseRect.set(baseRect);
        } else {
            mBaseRect.set(0, 0, 0, 0);
        }
        invalidate();
    }

    private Point corePoint;
    private RectF coreRect;
    private Paint corePaint;
    private Paint linePaint;

    private RectF topHandleRect = new RectF();
    private RectF rightHandleRect = new RectF();

    private Paint coreFillPaint;
    private int backgroundColor;


    /**
     * Half the side of the square updateCorePoint builds around a point; for example, (300, 400)
     * gives coreRect 200,300,400,500.
     */
    private final int coreHalfSize = 100;
    private Bitmap heightThumb;
    private Bitmap widthThumb;

    private Callback callback;
    public RectF mBaseRect = new RectF();
    private Paint basePaint = new Paint();

    /**
     * maxX and maxY bound the centre during a core drag; the region starts centred in that area as
     * a 200 px square.
     */
    public void setCorePoint(int maxX, int maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        updateCorePoint(maxX / 2, maxY / 2);
    }

    public void reset() {
        // Recentres on the view's own size, not on maxX and maxY.
        updateCorePoint(getWidth() / 2, getHeight() / 2);
    }

    public void updateCorePoint(int x, int y) {
        corePoint.set(x, y);
        coreRect.set(corePoint.x - coreHalfSize, corePoint.y - coreHalfSize, corePoint.x + coreHalfSize, corePoint.y + coreHalfSize);
        updateHandleRects();
        invalidate();
    }

    /**
     * Both handles are squares with the side of heightThumb's width, placed 10 px outside the
     * region and centred above its top and right of its right edge. With a 48 px thumb and
     * coreRect 200,300,400,500, the top handle is 276,242,324,290 and the right one is
     * 410,376,458,424.
     */
    private void updateHandleRects() {
        topHandleRect.set(coreRect.centerX() - heightThumb.getWidth() / 2, coreRect.top - 10 - heightThumb.getWidth(), coreRect.centerX() + heightThumb.getWidth() / 2, coreRect.top - 10);
        rightHandleRect.set(coreRect.right + 10, coreRect.centerY() - heightThumb.getWidth() / 2, coreRect.right + 10 + heightThumb.getWidth(), coreRect.centerY() + heightThumb.getWidth() / 2);
    }

    public void updateCoreRect(Rect rect) {
        // Uses the rect unchanged and derives the centre from it, unlike updateCorePoint, which
        // imposes the fixed square.
        corePoint.set(rect.centerX(), rect.centerY());
        coreRect.set(rect);
        updateHandleRects();
        invalidate();
    }

    public TrackView(Context context) {
        super(context);
        initPaints(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        corePoint = new Point();
        coreRect = new RectF();

        corePaint = new Paint();
        corePaint.setAntiAlias(true);
        int color = ContextCompat.getColor(context, R.color.main_orange);
        corePaint.setColor(color);
        corePaint.setStyle(Paint.Style.FILL);
        corePaint.setStrokeWidth(4);

        coreFillPaint = new Paint();
        coreFillPaint.setAntiAlias(true);
        coreFillPaint.setColor(ContextCompat.getColor(context, R.color.main_orange_20));
        coreFillPaint.setStyle(Paint.Style.FILL);
        coreFillPaint.setStrokeWidth(2);

        heightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_height);
        widthThumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_width);

        basePaint.setColor(Color.GREEN);
        basePaint.setStrokeWidth(5);
        basePaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);

        // 虚线
        PathEffect pathEffect = new DashPathEffect(new float[]{CoreUtils.dpToPixel(3), CoreUtils.dpToPixel(5)}, 2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setPathEffect(pathEffect);

        // Tint drawn across the whole view every frame, under the region.
        backgroundColor = ContextCompat.getColor(context, R.color.pad_bg_color_20);

    }

    private float downX, downY;
    /**
     * Both are 0 until setCorePoint, so a core drag before then pins the centre at 0,0.
     */
    private int maxX, maxY;
    /**
     * Drag modes are chosen on each single-finger ACTION_DOWN and cleared on ACTION_UP.
     */
    private boolean draggingCore = false;
    private boolean draggingTop = false;
    private boolean draggingRight = false;
    /**
     * Snapshot taken at the down, so each move applies the total offset since the down instead of
     * adding up steps.
     */
    private Point dragStartPoint = new Point();
    private RectF dragStartRect = new RectF();

    /**
     * Only the tap branch in dispatchTouchEvent posts this, and that branch needs Callback to have
     * returned a rect.
     */
    private Runnable switchToDragRunnable = new Runnable() {
        @Override
        public void run() {
            callback.switch2DragView();
        }
    };

    private boolean untrackTouch = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RectF coreRect = new RectF(this.coreRect);
                float x = event.getX();
                float y = event.getY();
                RectF dragViewRectF = callback != null ? callback.getEditDragViewRectF() : null;
                // Returning false on ACTION_DOWN turns down the whole gesture, so the rest of its
                // events go to the views underneath. Inside the oval, a down on the text area is
                // passed through only while untrackTouch is set and a text rect exists.
                if (coreRect.contains(x, y)) {
                    if (untrackTouch && dragViewRectF != null) {
                        RectF dragRect = new RectF(dragViewRectF.left * getWidth(), dragViewRectF.top * getHeight(), dragViewRectF.right * getWidth(),
                                dragViewRectF.bottom * getHeight());
                        if (dragRect.contains(x, y)) {
                            return false;
                        } else {
                            return super.dispatchTouchEvent(event);
                        }
                    } else {
                        return super.dispatchTouchEvent(event);
                    }
                } else {
                    // Outside the region, the down is kept only when a non-empty drag-view rect
                    // exists, the point lies outside it and untrackTouch is clear. With no such
                    // rect, the down falls through to the refusal below.
                    if (dragViewRectF != null && !dragViewRectF.isEmpty()) {
                        RectF dragRect = new RectF(dragViewRectF.left * getWidth(), dragViewRectF.top * getHeight(), dragViewRectF.right * getWidth(),
                                dragViewRectF.bottom * getHeight());
                        if (dragRect.contains(x, y)) {
                            if (!untrackTouch) {
                                return false;
                            }
                        }
                        return untrackTouch ? false : super.dispatchTouchEvent(event);
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The tap test uses downX and downY, which onTouchEvent records only on a down it
                // handles while untrackTouch is clear.
                float x2 = event.getX();
                float y2 = event.getY();
                // An up less than 16 px from the down counts as a tap. For example dx=3, dy=4 is
                // 5 px away, a tap; an 80 px move along one axis is not.
                if (Math.hypot(downX - x2, downY - y2) < 16) {  // 按下和抬起的坐标相差很小
                    RectF dragRect = null;
                    if (callback != null) {
                        dragRect = callback.getEditDragViewRectF();
                    }
                    RectF currentRect = new RectF(this.coreRect);
                    if (currentRect.contains(x2, y2)) { // 点击在蒙版区域
                        if (dragRect != null && !dragRect.isEmpty()) { // 是否有文字模式下的外接矩形
                            dragRect = new RectF(dragRect.left * getWidth(), dragRect.top * getHeight(), dragRect.right * getWidth(),
                                    dragRect.bottom * getHeight());
                            if (!untrackTouch && dragRect.contains(x2, y2)) { // 点击在文字区域内时切换到拖动
                                // Removing first keeps a single pending switch for repeated taps;
                                // returning false means onTouchEvent never sees this up.
                                removeCallbacks(switchToDragRunnable);
                                postDelayed(switchToDragRunnable, 100);
                                return false;
                            }
                        }
                        return super.dispatchTouchEvent(event);
                    } else { // 点击在蒙版区域之外
                        return super.dispatchTouchEvent(event);
                    }
                } else {
                    return super.dispatchTouchEvent(event);
                }
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        // A down inside the region is accepted so its up arrives here. That up, or a cancel inside
        // the region, leaves the mode, shows the handles again and calls onTouched.
        if (untrackTouch) {
            if (this.coreRect.contains(event.getX(), event.getY())) {
                if (action == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    untrackTouch = false;
                    invalidate();
                    if (callback != null) {
                        callback.onTouched();
                    }
                }
                return false;
            } else {
                return super.onTouchEvent(event);
            }
        }
        // Only single-finger events edit the region; events with more pointers are consumed
        // without change.
        if (pointerCount == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Hit tests use the oval's bounding rect, so its corners count as inside.
                    draggingCore = coreRect.contains(downX, downY);
                    draggingTop = topHandleRect.contains(downX, downY);
                    if (!draggingTop) {
                        draggingRight = rightHandleRect.contains(downX, downY);
                        if (!draggingRight) {
                            // A down on no handle still picks a mode: below the top handle and
                            // either right of the right handle or left of the region means width.
                            // Otherwise, above the top handle's bottom or below the region means
                            // height. With coreRect 200,300,400,500 and a 48 px thumb, a down at
                            // 500,400 picks width and one at 300,600 picks height.
                            if (downY > topHandleRect.bottom && (downX > rightHandleRect.right || downX < coreRect.left)) {
                                draggingRight = true;
                            }
                            if (!draggingRight) {
                                if (downY < topHandleRect.bottom || downY > coreRect.bottom) {
                                    draggingTop = true;
                                }
                            }
                        }
                    }
                    dragStartPoint.set(corePoint.x, corePoint.y);
                    dragStartRect.set(coreRect);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int ofX = (int) (event.getX() - downX);
                    int ofY = (int) (event.getY() - downY);
                    // The centre follows the finger, clamped to 0..maxX and 0..maxY, and the rect
                    // keeps its start size; for example, maxX 1000, start x 950 and a 100 px move
                    // give x 1000. Only the centre is clamped, so the oval can extend past the
                    // view's edges.
                    if (draggingCore) {
                        corePoint.set(dragStartPoint.x + ofX, dragStartPoint.y + ofY);
                        if (corePoint.x <= 0) {
                            corePoint.x = 0;
                        }
                        if (corePoint.x >= maxX) {
                            corePoint.x = maxX;
                        }
                        if (corePoint.y <= 0) {
                            corePoint.y = 0;
                        }
                        if (corePoint.y >= maxY) {
                            corePoint.y = maxY;
                        }
                        coreRect.set(corePoint.x - dragStartRect.width() / 2, corePoint.y - dragStartRect.height() / 2, corePoint.x + dragStartRect.width() / 2,
                                corePoint.y + dragStartRect.height() / 2);
                    }

                    if (draggingTop) {
                        // Top moves with the finger and bottom the opposite way, so height changes
                        // by twice the offset about the fixed centre; dragging up 30 px turns 200
                        // px into 260 px. A height of 40 px or less resets to 40 px around the
                        // start centre.
                        coreRect.set(dragStartRect.left, dragStartRect.top + ofY, dragStartRect.right, dragStartRect.bottom - ofY);
                        if (coreRect.bottom - coreRect.top <= 40) {
                            coreRect.bottom = dragStartRect.centerY() + 20;
                            coreRect.top = dragStartRect.centerY() - 20;
                        }
                        // no bound checking
                    }

                    if (draggingRight) {
                        // Left moves by −ofX and right by +ofX, so a 50 px drag right widens 200
                        // px to 300 px, and a down left of the region narrows it when dragged
                        // left. A width of 40 px or less resets to 40 px about the centre.
                        coreRect.set(dragStartRect.left - ofX, dragStartRect.top, dragStartRect.right + ofX, dragStartRect.bottom);
                        if (coreRect.right - coreRect.left <= 40) {
                            coreRect.right = dragStartRect.centerX() + 20;
                            coreRect.left = dragStartRect.centerX() - 20;
                        }
                    }
                    updateHandleRects();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    draggingCore = false;
                    draggingTop = false;
                    draggingRight = false;
                    dragStartPoint.set(0, 0);
                    // Ends the drag: modes are cleared, and the edited region stays as left.
                    return false;
            }
            return true;
        }
        return true;
    }

    public RectF getCoreRect() {
        // Returns the live rect, so callers see and can change the region directly.
        return coreRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        if (null != corePoint && null != heightThumb) {
            // Reset to FILL because the same paint is left as STROKE after the oval outline.
            corePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(corePoint.x, corePoint.y, 15, corePaint);

            canvas.drawOval(coreRect, coreFillPaint);
            corePaint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(coreRect, corePaint);
            // Handles are drawn only while the region is editable.
            if (!untrackTouch) {
                canvas.drawBitmap(heightThumb, null, topHandleRect, null);
                canvas.drawBitmap(widthThumb, null, rightHandleRect, null);
            }
        }

        if (!coreRect.isEmpty() && !mBaseRect.isEmpty()) {

            // base line
            int vw = getWidth();
            int vh = getHeight();

            // A centre x of 0.5 on a 1080 px wide view puts the line start at 540.
            int sx = (int) (vw * (mBaseRect.centerX()));
            int sy = (int) (vh * (mBaseRect.centerY()));
            canvas.drawLine(sx, sy, coreRect.centerX(), coreRect.centerY(), linePaint);
            corePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(sx, sy, 15, corePaint);
        }

    }

    /**
     * getEditDragViewRectF returns a rect in fractions of this view's size, which the code scales
     * by width and height. switch2DragView runs after a tap on that rect, and onTouched runs after
     * leaving pass-through mode.
     */
    public interface Callback {
        void switch2DragView();

        RectF getEditDragViewRectF();

        void onTouched();
    }

    public Paint getPaint() {
        // The same paint onDraw uses, so changes made through it alter how the region is drawn.
        return corePaint;
    }

    public boolean isUnTrackTouch() {
        return untrackTouch;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
