/*
 * Draws a bitmap through a crop frame fitted into the view and edits the PictureData model from
 * touch gestures. onDraw works out the frame geometry (left/top/right/bottom,
 * displayWidth/displayHeight) once per reset. It then draws the transformed bitmap, then either a
 * cached border-and-handles overlay or a live thirds grid, and finally a dim mask outside the
 * frame. onTouchEvent sends one-pointer events to onSingleTouch, which pans the model centre or
 * drags a corner, and two-pointer events to onMultiTouch, which changes the model scale. Both
 * gesture paths read geometry that onDraw computed, and resetCrop clears that geometry and the
 * overlay cache so the next draw rebuilds them.
 */
package com.pelvovik.demo.recorder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.dalrivio.pro.picture.PictureData;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * Shows a bitmap inside a crop frame described by a PictureData. Dragging a corner handle
 * resizes the crop, one finger pans the image, and two fingers zoom it between 1x and 3x.
 * setDataModel must be called before setBitmap, because setBitmap reads the model.
 */
public class CropView extends View {
    /**
     * Snapshot of the model taken in setBitmap, through backgroundColor below; cancelCrop writes
     * these values back.
     */
    private float cropX = .5f;
    private float cropY = .5f;
    private float cropRotation = 0f;
    private float cropScale = 1f;
    private boolean flipX = false;
    private boolean flipY = false;
    /**
     * Holds its own copy of the model's crop rect, so later edits to the model do not change the
     * snapshot.
     */
    private RectF cropRect = new RectF();
    private int backgroundColor;
    private int topPadding = 0;
    /**
     * Total free space left around the frame; onDraw halves it on each side. initPaints replaces
     * the initial value with 30 dp.
     */
    private int margin = 60;
    private RectF imageBounds = new RectF();
    /**
     * Frame edges in view pixels, set together in onDraw; right and bottom keep the fractional
     * part of the fitted size.
     */
    private int left;
    private int top;
    private float right;
    private float bottom;

    private Rect backgroundRect = new Rect();
    private Rect handleRect = new Rect();

    private Rect imageRect;
    private Rect fullRect;

    /**
     * Frame size in pixels; zero means the layout is stale, and onDraw recomputes it on the next
     * pass.
     */
    private float displayWidth;
    private float displayHeight;
    /**
     * Bitmap pixels to view pixels, recomputed by every drawImage and reused by ACTION_UP to map
     * the new frame back into bitmap space.
     */
    private float displayScale = 1.f;
    private Bitmap overlayBitmap;
    private Bitmap tempBitmap;

    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint eraserPaint;
    private Paint borderPaint;
    private Paint shadowPaint;
    private Paint maskPaint;
    private Paint bitmapPaint;
    private Paint labelPaint;
    private Paint trimPointPaint;

    private int cornerHalfWidth;
    private int cornerHalfHeight;
    private Bitmap[] cornerBitmaps;

    private PictureData dataModel;

    private boolean touchActive = false;
    private boolean rotating = false;
    private boolean dragLocked = false;
    private boolean moved = false;

    /**
     * 0 means no corner drag; 1 to 4 mean the top-left, top-right, bottom-left and bottom-right
     * handle, in the same order as cornerBitmaps.
     */
    private int dragMode = 0;
    /**
     * Last pointer position. During a corner drag it is the moving corner, and after a two-finger
     * snap it is set to -1000,-1000 as a rebase marker.
     */
    private float touchX;
    private float touchY;
    private int touchSlop = 60;
    /**
     * Size of the grid rectangle as last drawn by drawGrid; ACTION_UP reads these, so they reflect
     * the most recent draw, not the most recent move.
     */
    private float dragWidth;
    private float dragHeight;

    /**
     * Smallest distance in pixels the dragged corner may come to the opposite frame edges.
     */
    private int minCropSize = 200;

    private Context context;

    private float pendingAngle = 0f;
    /**
     * True for 500 ms after a snap, until handler message 22 clears it; while set, further
     * snapping and pinch scaling are held back.
     */
    private boolean snapped = false;

    private Bitmap bitmap;

    private OnCropChangeListener listener;
    private int startAngle = 0;
    private float startRotation = 0;
    private float startScale = 1f;
    private boolean pressed = false;
    private double startSpan;
    private float pinchStartScale = 0;

    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    /**
     * Builds the bitmap-to-view matrix in this order: model scale about the bitmap centre, then
     * model rotation about the crop-rect centre in bitmap pixels, then a shift by the model
     * centre, then a fit to the frame and an offset to its corner.
     */
    private void drawImage(Canvas canvas) {
        Matrix matrix = new Matrix();

        // Example: displayWidth 990, crop width 1 and a 1920 px wide bitmap give 990 / 1 / 1920 ≈
        // 0.516 view pixels per bitmap pixel.
        displayScale = displayWidth / dataModel.getCropRect().width() / bitmap.getWidth();

        matrix.postScale(dataModel.getScale(), dataModel.getScale(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        RectF srcRect = dataModel.getCropRect();

        matrix.postRotate(dataModel.getRotation(), bitmap.getWidth() * srcRect.centerX(), bitmap.getHeight() * srcRect.centerY());
        // A centre of 0.5,0.5 means no shift; 0.6 moves the image right by a tenth of the bitmap
        // width.
        matrix.postTranslate((dataModel.getCenterX() - .5f) * bitmap.getWidth(), (dataModel.getCenterY() - .5f) * bitmap.getHeight());
        matrix.postScale(displayScale, displayScale);

        matrix.postTranslate(left, top);

        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    /**
     * While no corner is dragged, the border and the four handles come from a full-view bitmap
     * that is built once and reused until resetCrop recycles it. During a drag the grid is drawn
     * fresh each frame, because it follows the finger.
     */
    private void drawOverlay(Canvas canvas) {
        canvas.save();

        if (dragMode == 0) {

            // A view that is not yet laid out cannot back the overlay bitmap, because createBitmap
            // needs positive sizes.
            if (getWidth() <= 0 || getHeight() <= 0) return;

            if (overlayBitmap == null || overlayBitmap.isRecycled()) {
                overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas overlayCanvas = new Canvas(overlayBitmap);
                overlayCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                Path borderPath = new Path();
                borderPath.moveTo(left, top);
                borderPath.lineTo(left, bottom);
                borderPath.lineTo(right, bottom);
                borderPath.lineTo(right, top);
                borderPath.close();

                // The thicker black stroke goes down first, so the white border drawn over it
                // keeps a dark outline.
                shadowPaint.setStrokeWidth(8);
                overlayCanvas.drawPath(borderPath, shadowPaint);

                borderPaint.setStrokeWidth(6);
                overlayCanvas.drawPath(borderPath, borderPaint);

                // Each handle bitmap is centred on its frame corner; all four use the first
                // bitmap's half size.
                handleRect.set(left - cornerHalfWidth, top - cornerHalfHeight, left + cornerHalfWidth, top + cornerHalfHeight);
                overlayCanvas.drawBitmap(cornerBitmaps[0], null, new Rect(handleRect), null);

                handleRect.set((int) (right - cornerHalfWidth), top - cornerHalfHeight, (int) (right + cornerHalfWidth), top + cornerHalfHeight);
                overlayCanvas.drawBitmap(cornerBitmaps[1], null, new Rect(handleRect), null);

                handleRect.set(left - cornerHalfWidth, (int) (bottom - cornerHalfHeight), left + cornerHalfWidth, (int) (bottom + cornerHalfHeight));
                overlayCanvas.drawBitmap(cornerBitmaps[2], null, new Rect(handleRect), null);

                handleRect.set((int) (right - cornerHalfWidth), (int) (bottom - cornerHalfHeight), (int) (right + cornerHalfWidth), (int) (bottom + cornerHalfHeight));
                overlayCanvas.drawBitmap(cornerBitmaps[3], null, new Rect(handleRect), null);
            }

            canvas.drawBitmap(overlayBitmap, 0, 0, null);

        } else {
            drawGrid(canvas);
        }

        canvas.restore();
    }

    /**
     * Draws the rectangle spanned by the finger and the fixed opposite corner, with lines at one
     * third and two thirds of each side. It also records the rectangle's size in dragWidth and
     * dragHeight. The local left and top shadow the fields on purpose, so that the same formulas
     * serve every corner.
     */
    private void drawGrid(Canvas canvas) {

        Path rectPath = new Path();

        rectPath.moveTo(left,top);
        rectPath.lineTo(left,bottom);
        rectPath.lineTo(right,bottom);
        rectPath.lineTo(right,top);
        rectPath.close();

        Path innerPath = new Path();

        Path outerPath = new Path();



        // Top-left drag: the finger sets the left and top edges, and the frame keeps the right and
        // bottom edges.
        if(dragMode == 1){
            float left = touchX;
            float top = touchY;

            outerPath.moveTo(left,top);
            outerPath.lineTo(left,bottom);
            outerPath.lineTo(right,bottom);
            outerPath.lineTo(right,top);
            outerPath.close();

            innerPath.moveTo(left + (right - left) / 3,top);
            innerPath.lineTo(left + (right - left) / 3,bottom);

            innerPath.moveTo(left + (right - left) / 3 * 2,top);
            innerPath.lineTo(left + (right - left) / 3 * 2,bottom);

            innerPath.moveTo(left,top + (bottom - top) / 3);
            innerPath.lineTo(right,top + (bottom - top) / 3);

            innerPath.moveTo(left,top + (bottom - top) / 3 * 2);
            innerPath.lineTo(right,top + (bottom - top) / 3 * 2);

            dragWidth = right - left;
            dragHeight = bottom - top;

        }else if(dragMode == 2){
            float left = this.left;
            float top = touchY;

            outerPath.moveTo(left,top);
            outerPath.lineTo(left,bottom);
            outerPath.lineTo(touchX,bottom);
            outerPath.lineTo(touchX,top);
            outerPath.close();

            innerPath.moveTo(left + (touchX - left) / 3,top);
            innerPath.lineTo(left + (touchX - left) / 3,bottom);

            innerPath.moveTo(left + (touchX - left) / 3 * 2,top);
            innerPath.lineTo(left + (touchX - left) / 3 * 2,bottom);

            innerPath.moveTo(left,top + (bottom - top) / 3);
            innerPath.lineTo(touchX,top + (bottom - top) / 3);

            innerPath.moveTo(left,top + (bottom - top) / 3 * 2);
            innerPath.lineTo(touchX,top + (bottom - top) / 3 * 2);

            dragWidth = touchX - left;
            dragHeight = bottom - top;

        }else if(dragMode == 3){
            float left = touchX;
            float top = this.top;

            outerPath.moveTo(left,top);
            outerPath.lineTo(left,touchY);
            outerPath.lineTo(right,touchY);
            outerPath.lineTo(right,top);
            outerPath.close();

            innerPath.moveTo(left + (right - left) / 3,top);
            innerPath.lineTo(left + (right - left) / 3,touchY);

            innerPath.moveTo(left + (right - left) / 3 * 2,top);
            innerPath.lineTo(left + (right - left) / 3 * 2,touchY);

            innerPath.moveTo(left,top + (touchY - top) / 3);
            innerPath.lineTo(right,top + (touchY - top) / 3);

            innerPath.moveTo(left,top + (touchY - top) / 3 * 2);
            innerPath.lineTo(right,top + (touchY - top) / 3 * 2);

            dragWidth = right - left;
            dragHeight = touchY - top;
        }else if(dragMode == 4){
            float left = this.left;
            float top = this.top;

            outerPath.moveTo(left,top);
            outerPath.lineTo(left,touchY);
            outerPath.lineTo(touchX,touchY);
            outerPath.lineTo(touchX,top);
            outerPath.close();
            
            innerPath.moveTo(left + (touchX - left) / 3,top);
            innerPath.lineTo(left + (touchX - left) / 3,touchY);
            
            innerPath.moveTo(left + (touchX - left) / 3 * 2,top);
            innerPath.lineTo(left + (touchX - left) / 3 * 2,touchY);
            
            innerPath.moveTo(left,top + (touchY - top) / 3);
            innerPath.lineTo(touchX,top + (touchY - top) / 3);
            
            innerPath.moveTo(left,top + (touchY - top) / 3 * 2);
            innerPath.lineTo(touchX,top + (touchY - top) / 3 * 2);

            dragWidth = touchX - left;
            dragHeight = touchY - top;
        }
        
        // The border paint is shared with the cached overlay, so its colour and width are set
        // again here before use.
        borderPaint.setColor(Color.WHITE);

        borderPaint.setStrokeWidth(6);
        canvas.drawPath(outerPath, borderPaint);

        borderPaint.setStrokeWidth(3);
        canvas.drawPath(innerPath, borderPaint);

    }

    /**
     * Returns the direction, in whole degrees from -180 to 180, of the line from pointer 0 to
     * pointer 1. Screen y grows downward, so a second finger straight below the first gives 90.
     */
    private int getPointerAngle(MotionEvent event){
        Point p0 = new Point((int) event.getX(0), (int) event.getY(0));
        Point p1 = new Point((int) event.getX(1), (int) event.getY(1));

        int deltaX = p1.x - p0.x;
        int deltaY = p1.y - p0.y;

        double atan = Math.atan2(deltaY, deltaX);

        int angle = (int) (180 * atan / Math.PI);

        return angle;

    }
    private double getPointerSpan(MotionEvent event){
        // Delegates to TimeUtils.getSpacing and passes in the span stored when the pinch began.
        return TimeUtils.getSpacing(event, startSpan);
    }

    /**
     * Maps a point in frame-relative units to view pixels: 0.5,0.5 is the frame centre and 0,0 its
     * top-left corner.
     */
    private float[] toViewPoint(float imageX, float imageY) {
        return new float[]{left + imageX * displayWidth, top + imageY * displayHeight};
    }

    private void initPaints(Context context) {
        this.context = context;

        // Converts 30 dp to pixels for the current density, so the free space around the frame
        // scales with the screen.
        margin = CoreUtils.dip2px(context, 30);

        // The order must match dragMode 1 to 4, because drawOverlay picks the handles by index.
        cornerBitmaps = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_top_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_top_right),
                BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_bottom_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_bottom_right)
        };

        // Only the first handle's size is read, so the four handle images are treated as equal in
        // size.
        cornerHalfWidth = cornerBitmaps[0].getWidth() / 2;
        cornerHalfHeight = cornerBitmaps[0].getHeight() / 2;

        imageRect = new Rect();
        fullRect = new Rect();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias (true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(Color.WHITE);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(8);
        shadowPaint.setColor(Color.BLACK);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(8);
        maskPaint.setColor(context.getResources().getColor(R.color.black_50));

        trimPointPaint = new Paint();
        trimPointPaint.setAntiAlias(true);
        trimPointPaint.setStyle(Paint.Style.STROKE);
        trimPointPaint.setStrokeWidth(8);
        trimPointPaint.setColor(context.getResources().getColor(R.color.trim_point_color));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(6);
        textPaint.setTextSize(30);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.FILL);
        eraserPaint.setColor(Color.WHITE);

        // Created here although its field is declared further down; fields are initialised before
        // constructor code runs, so the order is fine.
        dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(30);
    }

    /**
     * Sets dragMode to the first corner whose hit zone holds the touch and returns whether any
     * did. Each zone reaches half the handle half-size plus touchSlop from the corner. For a 48 px
     * handle that is 12 + 60 = 72 px each way. On a small frame the zones can overlap, and then
     * top-left wins over the others because it is tested first.
     */
    private boolean selectCorner() {

        if (Math.abs(touchX - left) < cornerHalfWidth / 2f + touchSlop && Math.abs(touchY - top) < cornerHalfHeight / 2f + touchSlop) {
            dragMode = 1;
        } else if (Math.abs(touchX - right) < cornerHalfWidth / 2f + touchSlop && Math.abs(touchY - top) < cornerHalfHeight / 2f + touchSlop) {
            dragMode = 2;
        } else if (Math.abs(touchX - left) < cornerHalfWidth / 2f + touchSlop && Math.abs(touchY - top - displayHeight) < cornerHalfHeight / 2f + touchSlop) {
            dragMode = 3;
        } else if (Math.abs(touchX - left - displayWidth) < cornerHalfWidth / 2f + touchSlop && Math.abs(touchY - top - displayHeight) < cornerHalfHeight / 2f + touchSlop) {
            dragMode = 4;
        } else {
            return false;
        }

        return true;
    }

    private PorterDuffXfermode dstOutMode;

    /**
     * Recycles the handle images and both cached bitmaps and drops pending handler messages.
     * cornerBitmaps is null afterwards, so the overlay cannot be rebuilt after this call.
     */
    public void releaseBitmaps() {
        for (int i = 0; i < cornerBitmaps.length; i++) {
            cornerBitmaps[i].recycle();
            cornerBitmaps[i] = null;
        }

        cornerBitmaps = null;

        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
            tempBitmap = null;
        }

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * With 0 or 3, throws away the overlay cache, the frame size and the cached rects, and ends
     * any corner drag, so the next onDraw lays everything out again from the model. With 1 or 2,
     * nothing is cleared, and the call only redraws.
     */
    public void resetCrop(int angle) {
        if (angle == 0) {
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }

            displayWidth = 0;
            displayHeight = 0;
            imageRect.set(0, 0, 0, 0);
            fullRect.set(0, 0, 0, 0);
            dragMode = 0;

        } else if (angle == 1 || angle == 2) {

        } else if (angle == 3) {
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }

            displayWidth = 0;
            displayHeight = 0;
            imageRect.set(0, 0, 0, 0);
            fullRect.set(0, 0, 0, 0);
            dragMode = 0;
        }

        invalidate();
    }

    /**
     * Handles the one-finger gesture. DOWN decides between a corner drag and a pan, MOVE updates
     * whichever is active, and UP turns a finished corner drag into a new model crop rect, scale
     * and centre.
     */
    private boolean onSingleTouch(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();

                moved = false;
                dragLocked = false;
                rotating = false;
                touchActive = true;

                snapped = false;
                // Keeps the rotation at touch-down; the rotating branch of MOVE adds the swept
                // angle to it.
                startRotation = dataModel.getRotation();

                dragMode = 0;
                // Only a touch on a corner handle starts a crop drag
                selectCorner();
                if (dragMode != 0) {
                    // Pulls a touch that landed just outside the frame onto its edge, so the grid
                    // starts on the frame and not in the margin.
                    touchX = Math.max(left, Math.min(touchX, right));
                    touchY = Math.max(top, Math.min(touchY, bottom));
                }

                // The listener hears about a crop change only when a corner is grabbed, not when
                // the image is panned.
                if (dragMode != 0 && listener != null) {
                    listener.onCropChanged();
                }

                pressed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touchActive) {
                    return false;
                }

                if (rotating) {
                    // The angle the finger has swept around the view centre since touch-down,
                    // turned into degrees and added to the starting rotation.
                    final double angle2 = Math.atan2(event.getY() - (getHeight() / 2f), event.getX() - (getWidth() / 2f));
                    final double angle1 = Math.atan2(touchY - (getHeight() / 2f), touchX - getWidth() / 2f);
                    float angle = (float) ((float) (angle2 - angle1) * 180f / Math.PI) + startRotation;

                    // A snap is given up once the finger moves more than 10 degrees away from the
                    // model's current rotation.
                    if (snapped && Math.abs(dataModel.getRotation() - angle) > 10f) {
                        handler.removeMessages(22);
                        snapped = false;
                    }

                    boolean canBeSnapped = false;
                    // Snapping is offered only when the model's rotation is at least 5 degrees
                    // from a multiple of 90 and the new angle comes within 5 degrees of one. This
                    // stops it firing again right after a snap.
                    if (!snapped && Math.abs(dataModel.getRotation() % 90) >= 5 && Math.abs(dataModel.getRotation() % 90) <= 85) {
                        if (Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85) {
                            canBeSnapped = true;
                        }
                    }


                    if (canBeSnapped) {

                        if (angle > 0) {
                            if (angle % 90 < 5) {
                                angle = 90 * (angle / 90);

                            } else if (angle % 90 > 85) {
                                angle = 90 * (angle / 90 + 1);
                            }

                        } else {
                            if (angle % 90 > -5) {
                                angle = 90 * (angle / 90);
                            } else if (angle % 90 < -85) {
                                angle = 90 * (angle / 90 - 1);
                            }
                        }

                        // Short haptic tick. API 26 and later need a VibrationEffect, while older
                        // versions take a duration.
                        final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(40);
                        }

                        snapped = true;

                        handler.removeMessages(22);
                        // Message 22 clears snapped after 500 ms; the earlier message is removed
                        // first, so only the latest snap sets the timer.
                        handler.sendEmptyMessageDelayed(22, 500);
                    }
                } else if (dragMode != 0) {

                    touchX = event.getX();
                    touchY = event.getY();

                    // Each corner is kept inside the frame and at least minCropSize away from the
                    // fixed edges. For example, with right = 1035 a top-left drag cannot pass x =
                    // 835.
                    if (dragMode == 1) {
                        if (touchX < left) {
                            touchX = left;
                        } else if (touchX > right - minCropSize) {
                            touchX = right - minCropSize;
                        }

                        if (touchY < top) {
                            touchY = top;
                        } else if (touchY > bottom - minCropSize) {
                            touchY = bottom - minCropSize;
                        }

                    } else if (dragMode == 2) {

                        if (touchX < left + minCropSize) {
                            touchX = left + minCropSize;
                        } else if (touchX > right) {
                            touchX = right;
                        }

                        if (touchY < top) {
                            touchY = top;
                        } else if (touchY > bottom - minCropSize) {
                            touchY = bottom - minCropSize;
                        }

                    } else if (dragMode == 3) {
                        if (touchX < left) {
                            touchX = left;
                        } else if (touchX > right - minCropSize) {
                            touchX = right - minCropSize;
                        }

                        if (touchY < top + minCropSize) {
                            touchY = top + minCropSize;
                        } else if (touchY > bottom) {
                            touchY = bottom;
                        }

                    } else if (dragMode == 4) {
                        if (touchX < left + minCropSize) {
                            touchX = left + minCropSize;
                        } else if (touchX > right) {
                            touchX = right;
                        }

                        if (touchY < top + minCropSize) {
                            touchY = top + minCropSize;
                        } else if (touchY > bottom) {
                            touchY = bottom;
                        }
                    }
                } else if (!dragLocked) {
                    // move the image center by the change of the touch position
                    float dx = event.getX() - touchX;
                    float dy = event.getY() - touchY;

                    // Turns view pixels into model units by way of the frame size. With crop width
                    // 1 and displayWidth 500, a 50 px drag moves the centre by 0.1.
                    dx = dx * dataModel.getCropRect().width() / displayWidth;
                    dy = dy * dataModel.getCropRect().height() / displayHeight;

                    float cx = dataModel.getCenterX() + dx, cy = dataModel.getCenterY() + dy;

                    float[] pts = toViewPoint(cx, cy);

                    // imageBounds is centred on the frame, so this limit works out to displayWidth
                    // × (scale − 1) / 2. The test below therefore allows |centre − 0.5| ≤ (scale −
                    // 1) / 2. At scale 2 the centre may go from 0 to 1, and at scale 1 it cannot
                    // move.
                    float scrollXMax = displayWidth * dataModel.getScale() / 2f + left - imageBounds.centerX();
                    float scrollYMax = displayHeight * dataModel.getScale() / 2f + top - imageBounds.centerY();

                    if (Math.abs(pts[0] - imageBounds.centerX()) <= scrollXMax) {
                        dataModel.setCenterX(cx);
                    }

                    if (Math.abs(pts[1] - imageBounds.centerY()) <= scrollYMax) {
                        dataModel.setCenterY(cy);
                    }

                    // The reference point moves to the finger, so the next MOVE applies only the
                    // new movement.
                    touchX = event.getX();
                    touchY = event.getY();
                }

                if (!this.moved) {
                    // moved turns true once the pointer is more than 10 px from the stored touch
                    // point and then stays true until the next DOWN.
                    if (Math.abs(event.getX() - touchX) > 10 || Math.abs(event.getY() - touchY) > 10) {
                        this.moved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Turns the drawn rectangle into a new crop rect whose longer side is 1, raises
                // the scale so the kept part fills the new frame, and moves the centre so the
                // chosen region stays in view.
                if (dragMode != 0) {
                    // apply the dragged corner: new crop aspect, zoom and image center
                    RectF srcRect = new RectF(dataModel.getCropRect());
                    // The dragged width and height as fractions of the current crop, in model
                    // units; their quotient is the new aspect ratio.
                    float ratioX = dragWidth / displayWidth * srcRect.right;
                    float ratioY = dragHeight / displayHeight * srcRect.bottom;
                    float ratio = ratioX / ratioY;

                    RectF dstRect;
                    // Example: crop 0,0,1,0.5 with half the width kept and the full height kept
                    // gives 0.5 by 0.5, so ratio 1 and a new rect of 0,0,1,1.
                    if (ratio > 1) {
                        dstRect = new RectF(0, 0, 1, ratioY / ratioX);
                    } else {
                        dstRect = new RectF(0, 0, ratio, 1);
                    }

                    dataModel.setCropRect(dstRect);

                    // Zoom factor equal to the new crop width over the kept width. For the example
                    // above it is 1 / 0.5 = 2.
                    float scale = dataModel.getCropRect().width() / (dragWidth * srcRect.width() / displayWidth);

                    float xres = bitmap.getWidth();
                    float yres = bitmap.getHeight();

                    float oldCX = xres / 2;
                    float oldCY = yres / 2;
                    float cX = bitmap.getWidth() * dataModel.getCropRect().centerX();
                    float cY = bitmap.getHeight() * dataModel.getCropRect().centerY();

                    float px = 0;
                    float py = 0;

                    // The pivot is the middle of the drawn rectangle in view pixels, halfway
                    // between the fixed edges and the finger.
                    if (dragMode == 1) {
                        px = (right + touchX) / 2;
                        py = (bottom + touchY) / 2;
                    } else if (dragMode == 2) {
                        px = (left + touchX) / 2;
                        py = (bottom + touchY) / 2;
                    } else if (dragMode == 3) {
                        px = (right + touchX) / 2;
                        py = (top + touchY) / 2;
                    } else if (dragMode == 4) {
                        px = (left + touchX) / 2;
                        py = (top + touchY) / 2;
                    } else {
                        px = cX;
                        py = cY;
                    }

                    // center of the new crop in bitmap coordinates
                    float ox = (px - left) / displayScale - (dataModel.getCenterX() - .5f) * xres;
                    float oy = (py - top) / displayScale - (dataModel.getCenterY() - .5f) * yres;

                    // offset after scaling around the bitmap center
                    float nox = ((ox - oldCX) * scale + oldCX - cX) / xres;
                    float noy = ((oy - oldCY) * scale + oldCY - cY) / yres;

                    // The model centre is 0.5 minus the offset, because a positive shift of the
                    // content moves the centre the other way.
                    float ncox = (.5f - nox);
                    float ncoy = (.5f - noy);

                    float[] pts = toViewPoint(ncox, ncoy);

                    // The same pan limit as in MOVE, checked against the scale before it is
                    // multiplied. An axis that fails keeps its old centre.
                    if (Math.abs(pts[0] - imageBounds.centerX()) <= displayWidth * dataModel.getScale() / 2f + left - imageBounds.centerX()) {
                        dataModel.setCenterX(ncox);
                    }

                    if (Math.abs(pts[1] - imageBounds.centerY()) <= displayHeight * dataModel.getScale() / 2f + top - imageBounds.centerY()) {
                        dataModel.setCenterY(ncoy);
                    }

                    dataModel.setScale(dataModel.getScale() * scale);
                    // The crop aspect has changed, so the cached frame and overlay are cleared and
                    // the next draw fits the new shape.
                    resetCrop(0);
                }

                pressed = false;
                dragMode = 0;

                break;
        }

        invalidate();
        return true;
    }

    /**
     * Runs on the thread that created the view; message 22 ends the snap hold started by a
     * rotation or pinch snap.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    snapped = false;
                    break;
            }
            return false;
        }
    });
    /**
     * Marks the gesture as moved when run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            moved = true;
        }
    };

    /**
     * Handles two fingers. POINTER_DOWN records the starting span, angle and scale. MOVE scales
     * the model by the change in span, kept within 1 to 3. UP restores the starting scale if the
     * centre would fall outside the pan limit for the new scale.
     */
    private boolean onMultiTouch(MotionEvent event) {
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stops the one-finger path from panning or dragging while the pinch is active.
                touchActive = false;
                snapped = false;
                dragMode = 0;
                startScale = dataModel.getScale();
                startRotation = dataModel.getRotation();
                startSpan = getPointerSpan(event);
                startAngle = getPointerAngle(event);
                touchX = event.getX(0);
                touchY = event.getY(0);
                pinchStartScale = dataModel.getScale();

                // Both fingers must start inside the frame; otherwise the method returns without
                // setting pressed.
                if(touchX < left || touchX > right){
                    return false;
                }
                if(touchY < top || touchY > bottom){
                    return false;
                }

                touchX = event.getX(1);
                touchY = event.getY(1);

                if(touchX < left || touchX > right){
                    return false;
                }

                if(touchY < top || touchY > bottom){
                    return false;
                }

                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                snapped = false;
                handler.removeMessages(22);

                float[] pts = toViewPoint(dataModel.getCenterX(), dataModel.getCenterY());
                float scrollXMax = displayWidth * dataModel.getScale() / 2f + left - imageBounds.centerX();
                float scrollYMax = displayHeight * dataModel.getScale() / 2f + top - imageBounds.centerY();

                // Example: a centre of 0.9 is allowed at scale 2 (0.4 ≤ 0.5) but not after
                // pinching to 1.5 (limit 0.25), so the scale goes back to pinchStartScale.
                if (Math.abs(pts[0] - imageBounds.centerX()) > scrollXMax) {
                    dataModel.setScale(pinchStartScale);
                } else if (Math.abs(pts[1] - imageBounds.centerY()) > scrollYMax) {
                    dataModel.setScale(pinchStartScale);
                }

                invalidate();
                return false;

            case MotionEvent.ACTION_MOVE:
                final double span = getPointerSpan(event);
                float scale = dataModel.getScale();

                // The -1000 marker left by a snap rebases the span, angle, rotation and scale on
                // the first move after it, so scaling carries on from where the snap left off.
                if (touchX == -1000 && touchY == -1000) {
                    startSpan = span;
                    startAngle = getPointerAngle(event);
                    startRotation = dataModel.getRotation();
                    startScale = dataModel.getScale();
                    touchX = 0;
                    touchY = 0;
                }

                // Scale follows the span ratio: startScale 1.5 with fingers spread to 1.2 times
                // their first distance gives 1.8.
                float f = (float) (span / startSpan);

                // While a snap holds, the scale changes only once the span ratio leaves the 0.7 to
                // 1.3 band.
                if (snapped) {
                    if (f < .7 || f > 1.3) {
                        handler.removeMessages(22);
                        snapped = false;

                        scale = startScale * f;
                    }

                } else {
                    scale = startScale * f;
                }

                if (scale <= 1.f) {
                    scale = 1.f;
                } else if (scale >= 3.f) {
                    scale = 3.f;
                }

                // The integer angle makes the divisions below round toward zero. For example, 92
                // snaps to 90, 178 to 180 and -3 to 0.
                int angle = (int) (startRotation + getPointerAngle(event) - startAngle);

                if (snapped && Math.abs(getPointerAngle(event) - startAngle) > 10) {
                    handler.removeMessages(22);
                    snapped = false;
                }

                boolean canBeSnapped = false;
                if (Math.abs(dataModel.getRotation() % 90) >= 5 && Math.abs(dataModel.getRotation() % 90) <= 85) {
                    if (Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85) {
                        canBeSnapped = true;
                    }
                }

                if (!snapped && canBeSnapped) {
                    if (angle > 0) {
                        if (angle % 90 < 5) {
                            angle = 90 * (angle / 90);
                        } else if (angle % 90 > 85) {
                            angle = 90 * (angle / 90 + 1);
                        }
                    } else {
                        if (angle % 90 > -5) {
                            angle = 90 * (angle / 90);
                        } else if (angle % 90 < -85) {
                            angle = 90 * (angle / 90 - 1);
                        }
                    }

                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(30);

                    snapped = true;
                    handler.sendEmptyMessageDelayed(22, 500);

                    touchX = -1000;
                    touchY = -1000;

                    dataModel.setScale(scale);
                }

                // When a snap has just fired, the scale was already written inside the block
                // above; otherwise it is written here.
                if (!snapped) {
                    dataModel.setScale(scale);
                }
                break;
        }

        invalidate();

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        backgroundPaint.setColor(Color.parseColor("#111111"));
        // The background rect is fixed at the first draw that has a width and is not updated if
        // the view is later resized.
        if (backgroundRect.width() == 0) {
            backgroundRect.set(0, 0, getWidth(), getHeight());
        }

        canvas.drawRect(backgroundRect, backgroundPaint);

        if (dataModel == null || bitmap == null) return;

        // Fits the crop's aspect into the view less the margin and topPadding. Example: a 1920 by
        // 1080 crop in a 1080 by 1920 view with margin 90 gives 990 by about 557, left 45 and top
        // 681.
        if (displayWidth == 0 || displayHeight == 0) {
            RectF srcRect = dataModel.getCropRect();

            displayWidth = srcRect.width() * dataModel.getWidth();
            displayHeight = srcRect.height() * dataModel.getHeight();
            float ratio = displayWidth / displayHeight;
            // A wide crop is first sized to the full width and a tall one to the full height;
            // either result is shrunk again if the other side overflows.
            if (displayWidth > displayHeight) {
                displayWidth = getWidth() - margin;
                displayHeight = (displayWidth / ratio);

                if (displayHeight > getHeight() - margin - topPadding) {
                    displayHeight = getHeight() - margin - topPadding;
                    displayWidth = (displayHeight * ratio);
                }
            } else {
                displayHeight = getHeight() - margin - topPadding;
                displayWidth = (displayHeight * ratio);

                if (displayWidth > getWidth() - margin) {
                    displayWidth = getWidth() - margin;
                    displayHeight = (displayWidth / ratio);
                }
            }

            left = (int) ((getWidth() - displayWidth) / 2);
            top = (int) ((getHeight() - topPadding - displayHeight) / 2);
            right = left + displayWidth;
            bottom = top + displayHeight;
            imageBounds.set(left, top, right, bottom);
        }

        // imageRect is the area painted in the model's background colour behind the image; both
        // rects are refreshed after a resetCrop zeroes them.
        if (imageRect.width() == 0 || fullRect.width() == 0) {
            imageRect.set(left, top, (int) right, (int) bottom);
            fullRect.set(0, 0, getWidth(), (int) bottom);
        }

        backgroundPaint.setColor(dataModel.getBackgroundColor());
        canvas.drawRect(imageRect, backgroundPaint);

        drawImage(canvas);
        drawOverlay(canvas);

        // Four strips dim everything outside the frame, using the half-transparent mask paint.
        canvas.drawRect(new RectF(0, 0, left, getHeight()), maskPaint);
        canvas.drawRect(new RectF(left, 0, getWidth(), top), maskPaint);
        canvas.drawRect(new RectF(right, top, getWidth(), getHeight()), maskPaint);
        canvas.drawRect(new RectF(left, bottom, right, getHeight()), maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int count = event.getPointerCount();

        // A second finger's DOWN and UP arrive with a pointer count of 2 and go to the multi-touch
        // path. Three or more fingers are ignored.
        if (count == 2) {
            return onMultiTouch(event);
        } else if (count == 1) {
            return onSingleTouch(event);
        } else {
            return false;
        }
    }

    /**
     * Reads the model straight away, so setDataModel must have been called first. The snapshot
     * taken here is what cancelCrop restores.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        this.cropX = dataModel.getCenterX();
        this.cropY = dataModel.getCenterY();
        this.cropRotation = dataModel.getRotation();
        this.cropScale = dataModel.getScale();
        this.flipX = dataModel.isFlipX();
        this.flipY = dataModel.isFlipY();
        this.cropRect = new RectF(dataModel.getCropRect());
        this.backgroundColor = dataModel.getBackgroundColor();

        // A new image needs a fresh layout, because its crop aspect may differ from the last one.
        resetCrop(0);

        invalidate();
    }

    public void setDataModel(PictureData dataModel) {
        this.dataModel = dataModel;
        invalidate();
    }

    /**
     * Puts back into the model what it held when setBitmap was called: the crop is given up.
     */
    public void cancelCrop() {
        dataModel.setCenterX(cropX);
        dataModel.setCenterY(cropY);
        dataModel.setRotation(cropRotation);
        dataModel.setScale(cropScale);
        dataModel.setFlipX(flipX);
        dataModel.setFlipY(flipY);
        // A fresh copy is handed over, so later edits to the model leave the snapshot usable for
        // another cancel.
        dataModel.setCropRect(new RectF(cropRect));
        dataModel.setBackgroundColor(backgroundColor);
        // Clears the frame layout so the restored crop aspect is laid out again on the next draw.
        resetCrop(0);
    }

    public void setListener(OnCropChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCropChangeListener{
        void onCropChanged();
    }
}
