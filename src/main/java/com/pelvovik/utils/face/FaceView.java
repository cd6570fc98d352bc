/*
 * Draws dashed, rounded frames around face rectangles, all rotated by one shared angle, each with
 * a delete icon on its top-left corner and a resize handle on its bottom-right. Touches become
 * OnFaceTouchListener callbacks. onDraw rebuilds the icon hit lists every frame, so onTouchEvent
 * tests touches against what was last drawn. One finger on a handle resizes, one on a delete icon
 * reports deletion at release, and otherwise a click is reported; two fingers pinch-scale. After a
 * release the view can switch to single mode, drawing and editing only the selected rectangle, and
 * FaceStickerManager stays disabled during resizing and pinching.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

public class FaceView extends View {
    private Bitmap controllerBitmap = null;
    private Bitmap deleteBitmap = null;
    private Paint paint;
    private Matrix matrix;
    private OnFaceTouchListener listener;
    private Context context;

    /**
     * When all rectangles are drawn, index i of deleteRects and controllerRects belongs to
     * coreRects[i]; in single mode each of those lists holds one entry, for the selected
     * rectangle.
     */
    private ArrayList<RectF> coreRects = new ArrayList<>();
    private ArrayList<RectF> deleteRects = new ArrayList<>();
    private ArrayList<RectF> controllerRects = new ArrayList<>();
    private float angle = 0;
    private int deleteIndex = -1;
    private int controllerIndex = -1;
    private int selectedIndex = -1;
    private boolean singleMode = false;
    /**
     * -1 is none, 0 the delete icon, 1 the resize handle and 2 a two-finger pinch; it is set on
     * touch-down or when a second pointer appears.
     */
    private int touchMode = -1;
    private float downX, downY;
    /**
     * Finger distance when the pinch started; each move scales relative to it.
     */
    private double initialSpacing;
    private RectF startRect = new RectF();
    private boolean editMode = false;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private boolean toastEnabled = true;
    private long lastToastTime;

    public FaceView(Context context) {
        super(context);
        initView(context);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Draws under a canvas rotated by -angle about the rectangle's centre, while the icon
     * rectangles recorded below stay in unrotated coordinates.
     */
    private void drawFaceRect(Canvas canvas, RectF rect) {
        matrix.reset();
        float centerX = rect.centerX();
        float centerY = rect.centerY();

        matrix.reset();
        matrix.postRotate(-angle, centerX, centerY);

        canvas.save();
        canvas.concat(matrix);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, 4, 4, paint);

        RectF deleteRect = new RectF(rect.left - deleteBitmap.getWidth() / 2, rect.top - deleteBitmap.getHeight() / 2
                , rect.left + deleteBitmap.getWidth() / 2, rect.top + deleteBitmap.getWidth() / 2);

        canvas.drawBitmap(deleteBitmap, null, deleteRect, paint);

        // Recorded so onTouchEvent can hit-test the icons where this frame drew them.
        deleteRects.add(deleteRect);
        RectF controllerRect = new RectF(rect.right - deleteBitmap.getWidth() / 2, rect.bottom - deleteBitmap.getHeight() / 2
                , rect.right + deleteBitmap.getWidth() / 2, rect.bottom + deleteBitmap.getWidth() / 2);

        canvas.drawBitmap(controllerBitmap, null, controllerRect, paint);
        controllerRects.add(controllerRect);

        canvas.restore();
    }

    private double spacing(MotionEvent event) {
        return TimeUtils.getSpacing(event, initialSpacing);
    }

    private void initView(Context context) {
        this.context = context;

        matrix = new Matrix();
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4f);

        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{16, 8}, 0);
        paint.setPathEffect(dashPathEffect);
    }

    public void clearFaces() {
        coreRects.clear();
        deleteRects.clear();
        controllerRects.clear();

        this.selectedIndex = -1;

        this.singleMode = false;
    }

    public int getFaceIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The colour is reset each frame because the outer bands at the end leave the paint set to
        // bg_edit.
        paint.setColor(getResources().getColor(R.color.white));
        deleteRects.clear();
        controllerRects.clear();

        // If rectangles were removed so the selection no longer exists, this falls back to drawing
        // all of them instead of indexing past the list.
        if (selectedIndex >= coreRects.size()) {
            singleMode = false;
        }

        if (singleMode) {
            drawFaceRect(canvas, coreRects.get(selectedIndex));
        } else {
            for (RectF rect : coreRects) {
                drawFaceRect(canvas, rect);
            }
        }

        paint.setColor(getResources().getColor(R.color.bg_edit));
        paint.setStyle(Paint.Style.FILL);
        // Fills a 500-pixel band beyond the view's edges with the background colour, painting over
        // frame or icon parts that spill past them.
        canvas.drawRect(new RectF(-500, 0, 0, getHeight()), paint);
        canvas.drawRect(new RectF(getWidth(), 0, getWidth() + 500, getHeight()), paint);
        canvas.drawRect(new RectF(-500, -500, getWidth(), 0), paint);
        canvas.drawRect(new RectF(0, getHeight(), getWidth(), getHeight() + 500), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        // Any event with two pointers is a pinch on the selected rectangle in single mode,
        // otherwise on the first rectangle.
        if (pointCount == 2) { // 多点
            touchMode = 2;
            FaceStickerManager.getInstance().setDisabled(true);
            if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
                if (!coreRects.isEmpty()) {
                    // Snapshots the rectangle and the finger distance so later moves scale from
                    // the gesture's start instead of compounding.
                    startRect.set(coreRects.get(singleMode ? selectedIndex : 0));
                }
                initialSpacing = spacing(event);
            } else {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    FaceStickerManager.getInstance().setDisabled(false);
                    return false;
                }
                if (action == MotionEvent.ACTION_MOVE && !coreRects.isEmpty()) { // 双指缩放
                    // For example, a spacing of 300 against an initial 200 gives 1.5, mapping a
                    // start rectangle (0, 0, 100, 80) about its centre (50, 40) to (-25, -20, 125,
                    // 100).
                    float scale = (float) (spacing(event) / initialSpacing);
                    matrix.reset();
                    matrix.postScale(scale, scale, startRect.centerX(), startRect.centerY());
                    if (singleMode) {
                        matrix.mapRect(coreRects.get(selectedIndex), startRect);
                    } else {
                        matrix.mapRect(coreRects.get(0), startRect);
                    }
                    if (listener != null) {
                        if (singleMode) {
                            listener.onFaceRectChange(selectedIndex, coreRects.get(selectedIndex));
                        } else {
                            listener.onFaceRectChange(0, coreRects.get(0));
                        }
                    }
                }
            }
            // Other two-pointer actions, such as one finger lifting, also land here. touchMode
            // stays 2, so the final single-pointer release reports no click.
            invalidate();
            return true;
        }

        if (pointCount == 1) { // 单点
            if (action == MotionEvent.ACTION_DOWN) {
                deleteIndex = -1;
                deleteIndex = -1;
                touchMode = -1;

                // The first rectangle containing the point becomes selected; a miss keeps the
                // previous selection.
                for (int i = 0; i < coreRects.size(); i++) {
                    if (coreRects.get(i).contains(x, y)) {
                        selectedIndex = i;
                        break;
                    }
                }

                for (int i = 0; i < deleteRects.size(); i++) {
                    if (deleteRects.get(i).contains(x, y)) {
                        deleteIndex = i;
                        touchMode = 0;
                        break;
                    }
                }

                // This check runs after the delete check, so the handle wins where the two
                // overlap. In multi mode, i also picks the rectangle to resize.
                for (int i = 0; i < controllerRects.size(); i++) {
                    if (controllerRects.get(i).contains(x, y)) {
                        controllerIndex = i;
                        touchMode = 1;
                        if (singleMode) {
                            startRect.set(coreRects.get(selectedIndex));
                        } else {
                            startRect.set(coreRects.get(i));
                        }
                        break;
                    }
                }

                downX = x;
                downY = y;

                return true;
            }

            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (touchMode == 1 && controllerIndex != -1 && startRect != null) {
                        FaceStickerManager.getInstance().setDisabled(true);
                        // Scale is the ratio of the finger's horizontal distance from the start
                        // rectangle's left edge now to that distance at touch-down. With the left
                        // edge at 100, a touch-down at x 300 and the finger now at x 400, it is
                        // 300 / 200 = 1.5.
                        float xAbs = Math.abs(downX - startRect.left);
                        float currentXAbs = Math.abs(x - startRect.left);
                        float downYAbs = Math.abs(downY - startRect.top);
                        float currentYAbs = Math.abs(y - startRect.top);
                        scaleX = currentXAbs / xAbs;
                        scaleY = currentYAbs / downYAbs;

                        matrix.reset();
                        // Both axes use the horizontal ratio, so the rectangle keeps its aspect
                        // ratio while scaling about its start centre.
                        matrix.postScale(scaleX, scaleX, startRect.centerX(), startRect.centerY());

                        if (singleMode) {
                            matrix.mapRect(coreRects.get(selectedIndex), startRect);
                        } else {
                            matrix.mapRect(coreRects.get(controllerIndex), startRect);
                        }

                        if (listener != null) {
                            if (singleMode) {
                                listener.onFaceRectChange(selectedIndex, coreRects.get(selectedIndex));
                            } else {
                                listener.onFaceRectChange(controllerIndex, coreRects.get(controllerIndex));
                            }
                        }

                    } else if (toastEnabled && touchMode == -1 && (dx != 0 || dy != 0) &&
                            System.currentTimeMillis() - lastToastTime > 6000) {
                        // A drag that hit no icon shows a message that frames can only be resized,
                        // not moved, at most once per gesture and at least 6,000 ms after the
                        // previous one.
                        lastToastTime = System.currentTimeMillis();
                        toastEnabled = false;
                        Toast.makeText(context, "智能挡脸只能调整大小，不能调整位置！", Toast.LENGTH_SHORT).show();
                    }

                    invalidate();
                    return true;
                }
                // Other actions except cancel are consumed with no effect; up and cancel fall
                // through to the release handling below.
                if (action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }

            // 抬起或取消：之后只编辑选中的人脸
            if (selectedIndex != -1 && toastEnabled) {
                // toastEnabled is false only when this gesture showed the message, so dragging a
                // frame does not enter single mode.
                singleMode = true;
            }
            // Deletion is reported at release, not at touch-down, and never for a cancelled
            // gesture; in single mode the selected index is passed.
            if (listener != null && touchMode == 0 && action != MotionEvent.ACTION_CANCEL) {
                if (singleMode) {
                    listener.onDelete(selectedIndex);
                } else {
                    listener.onDelete(deleteIndex);
                }
            } else if (listener != null && touchMode == 1) {
                // A resize reports the final rectangle once more at release, even when cancelled.
                if (singleMode) {
                    listener.onFaceRectChange(selectedIndex, coreRects.get(selectedIndex));
                } else {
                    listener.onFaceRectChange(controllerIndex, coreRects.get(controllerIndex));
                }
            } else if (touchMode != 2 && listener != null && action != MotionEvent.ACTION_CANCEL) {
                // A tap or drag that hit no icon and was not a pinch reaches the listener as a
                // click at the release point.
                listener.onClick(event.getX(), event.getY());
            }

            FaceStickerManager.getInstance().setDisabled(false);
            toastEnabled = true;
            invalidate();
            return true;
        }

        return false;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setCoreRect(RectF rect, float angle) {
        // In edit mode the view holds only the newest rectangle; otherwise each call adds one
        // more. The angle always replaces the shared one.
        if (editMode) {
            coreRects.clear();
            coreRects.add(rect);
        } else {
            coreRects.add(rect);
        }
        this.angle = angle;
        invalidate();
    }

    public void setEdit(boolean isEdit) {
        editMode = isEdit;
    }

    public void setOnTouchListener(OnFaceTouchListener listener) {
        this.listener = listener;
    }

    public interface OnFaceTouchListener {
        void onClick(float x, float y);
        /**
         * 删除人脸框
         */
        void onDelete(int index);

        /**
         * 人脸框大小已改变
         */
        void onFaceRectChange(int index, RectF rect);
    }
}
