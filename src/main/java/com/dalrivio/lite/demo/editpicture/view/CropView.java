/*
 * Shows a picture under the rotate, flip, zoom, pan and crop values of a PictureEditState, and
 * edits those values from touch. onDraw lazily fits the crop bounds into the space above a
 * reserved bottom strip. It then draws the transformed bitmap, a rotation dial with a lock icon
 * below the image, and either cached corner handles or a live thirds grid. One finger pans the
 * pivot, drags a corner to crop, turns the dial or taps the lock; two fingers pinch to zoom and
 * rotate, and both rotation paths snap to multiples of 90 degrees for 500 ms. setDataModel must
 * come before setBitmap, which snapshots the model for hasChanged and revertModel, and release
 * recycles the view's own bitmaps at the end.
 */
package com.dalrivio.lite.demo.editpicture.view;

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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.editpicture.PictureEditState;

/**
 * 旋转/裁切/缩放的自定义view
 */

public class CropView extends View {

    /**
     * Edit state that drawing reads and every gesture writes; setBitmap and the touch handlers use
     * it without a null check, so it must be set first.
     */
    private PictureEditState dataModel;
    /**
     * centerX through flipVertical, plus cropRect and backgroundColor, are a snapshot of the model
     * taken in setBitmap; hasChanged compares against them and revertModel writes them back.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float rotation = 0;
    private float scale = 1.0f;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;

    private RectF cropRect = new RectF();


    private int backgroundColor;

    private Paint bitmapPaint;

    /**
     * Shared by the black view fill and the shadow-colour backdrop of the image, so onDraw resets
     * its colour at the start of each frame.
     */
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint tickPaint;
    private Paint textPaint;
    private Paint maskPaint;

    /**
     * Handle images in the order top-left, top-right, bottom-left, bottom-right, which is dragMode
     * 1 to 4 minus one; the first image's size sets the half-extents for all four.
     */
    private Bitmap[] cornerBitmaps;
    /**
     * Icons drawn into lockRect for the locked and unlocked states.
     */
    private Bitmap lockBitmap;
    private Bitmap unlockBitmap;
    private Rect lockRect;//锁的区域
    private int lockSize;//锁的大小
    /**
     * View-sized rendering of the whole 360-degree dial, built once and afterwards only rotated
     * and shifted when drawn.
     */
    private Bitmap dialBitmap;
    /**
     * View-sized cache of the idle border and corner handles; resetState recycles it so it is
     * rebuilt for a new layout.
     */
    private Bitmap cropLayer;
    private Bitmap sourceBitmap;


    /**
     * Scratch rect reused for each corner; each drawBitmap call receives a copy of it.
     */
    private Rect handleBounds = new Rect();

    //裁剪图片的坐标
    private int areaLeft, areaTop;
    /**
     * Crop area in view pixels: left and top are truncated to ints, while right and bottom keep
     * the fractional width and height. All four are set only when onDraw recomputes the layout.
     */
    private float areaRight, areaBottom;


    /**
     * Half the size of a corner handle image; used to centre handles on corners and, halved again,
     * in pickHandle's hit boxes.
     */
    private int handleHalfWidth;
    private int handleHalfHeight;

    /**
     * Total padding, replaced by 30dp in initialize; the centring in onDraw puts half of it on
     * each side.
     */
    private int sideMargin = 60;
    /**
     * Zero means the layout must be recomputed on the next onDraw; resetState sets it back to
     * zero.
     */
    private float displayWidth, displayHeight;//图片实际展示的大小

    /**
     * Replaced by 120dp in initialize; this height is excluded when fitting and centring the
     * image.
     */
    private int bottomReserve = 100;//预留的底部高度,用来显示旋转刻度盘
    /**
     * Y of the dial's lowest point, written by drawDial each frame; the touch code uses the last
     * drawn value to bound the rotation zone.
     */
    private float lockTop;//锁距离顶部的距离

    /**
     * Meaning depends on the gesture: the down point while rotating, the clamped corner while
     * cropping, the previous move while panning, and -1000/-1000 as a marker after a two-finger
     * snap.
     */
    private float touchX, touchY;
    private double pinchStartDistance;
    /**
     * Cleared when a second finger goes down, so one-finger moves after a pinch are ignored until
     * the next ACTION_DOWN.
     */
    private boolean touchActive = false;
    private int cornerTouchSlop = 60;//可用拖动的范围
    /**
     * While true, rotation (and during pinches, scale too) holds its snapped value; the
     * UNABLE_SNAP_TIME message clears it 500 ms after a snap, and so does moving far enough away.
     */
    private boolean snapped = false;
    private int pinchStartAngle;
    /**
     * A new rotation is startRotation plus the angle the finger or fingers turned since the
     * gesture began.
     */
    private float startRotation;

    private Context context;
    /**
     * Set by travel over 10 px or by longPressRunnable; once set, releasing on the lock no longer
     * toggles it.
     */
    private boolean touchMoved = false;

    private float startScale = 1.0f;
    private boolean rotating = false;
    /**
     * When true, the dial arc ignores presses and pinches change only the zoom.
     */
    private boolean isLocked = false;
    /**
     * True when the gesture began on the lock icon; panning is suppressed and the release may
     * toggle isLocked.
     */
    private boolean longPressPending = false;


    private Rect viewBounds = new Rect();
    private Rect imageRect;//图片展示的坐标
    /**
     * Full-width strip from the view top down to the image's bottom edge; drawDial erases this
     * region from the dial layer so the dial shows only below the image.
     */
    private Rect outerRect;//图片外区域的坐标

    private PorterDuffXfermode clearXfermode;
    /**
     * Message code whose only handling clears snapped.
     */
    private final int UNABLE_SNAP_TIME = 22;
    /**
     * Selection size in view pixels, written by drawGrid on each frame drawn during a drag and
     * read on ACTION_UP.
     */
    private float selectionWidth, selectionHeight;
    /**
     * While true, drawImage renders the whole transformed picture instead of only the cropped
     * result.
     */
    private boolean touchingImage = false;

    private int dragMode = 0;//0：不拖动,1:左上角,2：右上角,3：左下角,4：右下角
    /**
     * Smallest selection side, in view pixels, that a corner drag can leave.
     */
    private int minSize = 200;

    /**
     * View pixels per source pixel at the current bounds, updated only in drawImage's full-image
     * path; ACTION_UP of a crop drag uses the value from the last frame drawn during the drag.
     */
    private float viewScale = 1.0f;


    /**
     * Created with the looper of the thread that builds the view; its single case clears snapped,
     * which ends the 500 ms snap hold.
     */
    private Handler snapHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case UNABLE_SNAP_TIME:
                    snapped = false;
                    break;
            }
            return false;
        }
    });

    /**
     * Posted for 1000 ms when the lock is pressed; setting touchMoved turns a long hold into a
     * non-tap, so the release does not toggle the lock.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            touchMoved = true;
        }
    };

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Converts the margins from dp to pixels, decodes every icon once and builds the paints; the
     * decoded bitmaps live until release.
     */
    private void initialize(Context context) {
        this.context = context;
        bottomReserve = CoreUtils.dip2px(context, 120);

        sideMargin = CoreUtils.dip2px(this.context, 30);
        cornerBitmaps = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_video_crop_top_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_video_crop_top_right),
                BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_video_crop_bottom_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_video_crop_bottom_right)
        };
        handleHalfWidth = cornerBitmaps[0].getWidth() / 2;
        handleHalfHeight = cornerBitmaps[0].getHeight() / 2;



        lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_picture_locking);
        unlockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_picture_locking_no);
        lockSize = CoreUtils.dip2px(this.context, 22);
        lockRect = new Rect();
        imageRect = new Rect();
        outerRect = new Rect();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        // Gives every stroke drawn with borderPaint, including the border and grid, an orange
        // offset shadow under the white line.
        borderPaint.setShadowLayer(2, 2, 2, ContextCompat.getColor(this.context, R.color.veliteuisdk_main_orange));
        borderPaint.setColor(Color.WHITE);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(6);
        tickPaint.setTextSize(30);


        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.WHITE);
        // DST_OUT removes destination pixels wherever the source paints; drawDial uses it to cut
        // outerRect out of the dial layer.
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);


    }

    /**
     * Only stores the model and redraws; the baseline that hasChanged uses is taken later, in
     * setBitmap.
     */
    public void setDataModel(PictureEditState dataModel) {
        this.dataModel = dataModel;
        invalidate();
    }

    /**
     * Reads every model value, so setDataModel must be called first. The values copied here become
     * the baseline for hasChanged and revertModel, and the lock and cached layout are reset for
     * the new picture.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;

        this.centerX = dataModel.getPivotX();
        this.centerY = dataModel.getPivotY();
        this.rotation = dataModel.getRotation();
        this.scale = dataModel.getZoom();
        this.flipHorizontal = dataModel.isFlipHorizontal();
        this.flipVertical = dataModel.isFlipVertical();
        this.cropRect = new RectF(dataModel.getBounds());
        this.backgroundColor = dataModel.getShadowColor();
        isLocked = false;
        this.resetState(0);
        invalidate();
    }

    /**
     * States 0 and 3 drop the cached overlay and layout so the next onDraw refits the crop area to
     * the current bounds; states 1 and 2 only redraw.
     */
    public void resetState(int state) {
        switch (state) {
            case 0:
                if (cropLayer != null && !cropLayer.isRecycled()) {
                    cropLayer.recycle();
                    cropLayer = null;
                }
                displayWidth = 0;
                displayHeight = 0;
                imageRect.set(0, 0, 0, 0);
                outerRect.set(0, 0, 0, 0);
                dragMode = 0;
                break;
            case 1:

                break;
            case 2:

                break;
            case 3:
                if (cropLayer != null && !cropLayer.isRecycled()) {
                    cropLayer.recycle();
                    cropLayer = null;
                }
                displayWidth = 0;
                displayHeight = 0;
                imageRect.set(0, 0, 0, 0);
                outerRect.set(0, 0, 0, 0);
                dragMode = 0;
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset because later in this method the same paint is switched to the shadow colour.
        backgroundPaint.setColor(Color.BLACK);
        // viewBounds is filled from the first size seen and kept after that.
        if (viewBounds == null || viewBounds.width() == 0) {
            viewBounds.set(0, 0, this.getWidth(), this.getHeight());
        }

        canvas.drawRect(viewBounds, backgroundPaint);
        // Without a model or a bitmap, only the black background is drawn.
        if (dataModel == null || sourceBitmap == null) {
            return;
        }

        // Layout is recomputed only after resetState has zeroed the display size. The aspect ratio
        // comes from the bounds size multiplied by dataModel.getStartTime() and getEndTime(). It
        // is fitted into the view width minus sideMargin and the height minus sideMargin and
        // bottomReserve.
        if (displayWidth == 0 || displayHeight == 0) {

            RectF bounds = dataModel.getBounds();
            displayWidth = bounds.width() * dataModel.getStartTime();
            displayHeight = bounds.height() * dataModel.getEndTime();
            float scale = displayWidth / displayHeight;
            // Example: for a 1080x1920 view with sideMargin 90, bottomReserve 360 and ratio 2, the
            // width branch gives 990x495, which stays under the 1470 px height limit.
            if (displayWidth > displayHeight) {
                //以宽度为准
                displayWidth = this.getWidth() - sideMargin;
                displayHeight = displayWidth / scale;
                if (displayHeight > this.getHeight() - sideMargin - bottomReserve) {
                    displayHeight = this.getHeight() - sideMargin - bottomReserve;
                    displayWidth = displayHeight * scale;
                }
            } else {
                //以高度为准
                displayHeight = this.getHeight() - sideMargin - bottomReserve;
                displayWidth = displayHeight * scale;
                if (displayWidth > this.getWidth() - sideMargin) {
                    displayWidth = this.getWidth() - sideMargin;
                    displayHeight = displayWidth / scale;
                }
            }

            // Centred horizontally and within the height above bottomReserve; with the numbers
            // above, areaLeft = 45 and areaTop = (1920 - 360 - 495) / 2 = 532.
            areaLeft = (int) ((this.getWidth() - displayWidth) / 2);
            areaTop = (int) ((this.getHeight() - bottomReserve - displayHeight) / 2);
            areaRight = areaLeft + displayWidth;
            areaBottom = areaTop + displayHeight;
        }


        // Both rects are cached like the layout and rebuilt only after resetState zeroes them.
        if (imageRect.width() == 0 || outerRect.width() == 0) {
            //图片显示区域
            imageRect.set(areaLeft, areaTop, (int) areaRight, (int) areaBottom);
            //图片外部区域
            outerRect.set(0, 0, (int) (this.getWidth()), (int) areaBottom);

        }

        // The shadow colour fills the crop area, so uncovered or transparent parts of the picture
        // show it.
        backgroundPaint.setColor(dataModel.getShadowColor());
        canvas.drawRect(imageRect, backgroundPaint);


        // Order matters: the picture first, then the dial (hidden while a corner is dragged), then
        // the border or grid on top.
        drawImage(canvas);
        if (dragMode == 0) {
            drawDial(canvas);
        }
        drawCropOverlay(canvas);

    }

    private void drawDial(Canvas canvas) {
        canvas.save();

        // Measured from the view centre, which is also the pivot used when rotating the cached
        // dial.
        float dialRadius = this.getWidth() / 2f - 20;
        // The dial is drawn once, centred on the view, into a view-sized bitmap that later frames
        // reuse.
        if (dialBitmap == null || dialBitmap.isRecycled()) {
            dialBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas dialCanvas = new Canvas(dialBitmap);
            dialCanvas.save();
            dialCanvas.translate(this.getWidth() / 2f, this.getHeight() / 2f);
            //刻度盘的大刻度占5个单位，小刻度占一个单位
            int rotateAngle = 2;//相邻两个小刻盘的角度
            // 180 ticks 2 degrees apart cover the full circle; every fifth tick, one each 10
            // degrees, is a larger dot with a label.
            int dialScaleCount = 180;//刻度盘的大小刻度个数
            for (int i = 0; i < dialScaleCount; i++) {
                //每5个单位画一个大刻度和角度值
                if (i % 5 == 0) {
                    dialCanvas.drawCircle(0, dialRadius, 8, tickPaint);
                    int value = i * rotateAngle;
                    // Labels past 180 are shown as negative angles; for example tick 95 is 190
                    // degrees and is labelled -170.
                    if (value > 180) {
                        value = value - 360;
                    }
                    String text = String.valueOf(value);
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    // The label is centred horizontally on the tick and placed just inside the
                    // circle, above it.
                    dialCanvas.drawText(text, -bounds.width() / 2f, dialRadius - bounds.height(), textPaint);
                } else {
                    dialCanvas.drawCircle(0, dialRadius, 4, tickPaint);
                }

                // Turning the canvas back by one step brings the next tick's position to the
                // bottom point (0, dialRadius).
                dialCanvas.rotate(-rotateAngle);
            }


            dialCanvas.restore();
        }

        Matrix matrix = new Matrix();
        // Tick value r was drawn at -r degrees, so rotating by the model rotation brings the
        // current angle's tick to the bottom.
        matrix.postRotate(dataModel.getRotation(), this.getWidth() / 2f, this.getHeight() / 2f);

        // The vertical shift treats width/2 as the radius. a is the larger of (displayWidth -
        // handleHalfWidth)/2 and width/4. A circle centred at areaBottom - sqrt(width²/4 - a²)
        // crosses y = areaBottom at a either side of centre, and rectY is that centre's offset
        // from the view centre. Example: width 1080, displayWidth 990, handleHalfWidth 30 and
        // areaBottom 1027 give a = 480, centre 779.6 and rectY -180.4 in a 1920-high view.
        float angle = (float) Math.max((displayWidth - handleHalfWidth) / 2, this.getWidth() / 4f);
        angle = (float) Math.pow(angle, 2);
        float rectY = -(float) (this.getHeight() / 2f - (areaBottom - Math.sqrt(this.getWidth() * this.getWidth() / 4f - angle)));
        // A downward shift is capped at (height - width)/2 - 60 - the unlock icon height, which
        // keeps lockTop at least 80 px plus that icon height above the view bottom.
        if (rectY > 0) {
            rectY = (float) Math.min((this.getHeight() - this.getWidth()) / 2f - 60 - unlockBitmap.getHeight(), rectY);
        }
        matrix.postTranslate(0, rectY);

        // A separate layer lets DST_OUT erase only dial pixels and not the picture already drawn;
        // everything from the top down to areaBottom is cleared, leaving the arc below the image.
        int saveCount = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(dialBitmap, matrix, maskPaint);
        maskPaint.setXfermode(clearXfermode);
        canvas.drawRect(outerRect, maskPaint);
        maskPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // Lowest point of the shifted dial circle; the triangle pointer and the lock icon hang
        // below it.
        lockTop = this.getHeight() / 2f + dialRadius + rectY;
        Path path = new Path();
        path.moveTo(this.getWidth() / 2f, lockTop + 30);
        path.lineTo(this.getWidth() / 2f - 15, lockTop + 50);
        path.lineTo(this.getWidth() / 2f + 15, lockTop + 50);
        path.close();
        canvas.drawPath(path, tickPaint);

        // lockSize square centred horizontally, 80 px below lockTop; handleSingleTouch also uses
        // it as the tap target.
        lockRect.set((int) (this.getWidth() / 2f - lockSize / 2f),
                (int) (lockTop + 80), (int) (this.getWidth() / 2f + lockSize / 2f),
                (int) (lockTop + 80 + lockSize));

        canvas.drawBitmap(isLocked ? lockBitmap : unlockBitmap, null, lockRect, bitmapPaint);

        canvas.restore();
    }

    private void drawImage(Canvas canvas) {
        // Built in source-bitmap pixels: vertical and horizontal flips and rotation about the
        // bitmap centre, then zoom about the centre, then a pivot shift in which 0.5 means no
        // shift.
        Matrix matrix = new Matrix();
        boolean isFlipHorizontal = dataModel.isFlipHorizontal();
        if (dataModel.isFlipVertical()) {
            matrix.postScale(1f, -1f, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        if (isFlipHorizontal) {
            matrix.postScale(-1f, 1f, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        matrix.postRotate(dataModel.getRotation(), sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);


        //当渲染整张图片的时候
        if (dragMode != 0 || touchingImage) {
            // Full-image path, used while a corner is dragged or the image is touched. viewScale
            // maps source pixels so the bounds width fills displayWidth; for example displayWidth
            // 990, bounds width 1 and a 2000-wide bitmap give 0.495. Parts outside the crop area
            // stay visible.
            viewScale = displayWidth / dataModel.getBounds().width() / sourceBitmap.getWidth();
            matrix.postScale(dataModel.getZoom(), dataModel.getZoom(), sourceBitmap.getWidth() / 2f,
                    sourceBitmap.getHeight() / 2f);
            // The pivot shift is applied after the zoom, so a pivot change moves the picture by a
            // fixed share of the source size whatever the zoom.
            matrix.postTranslate((dataModel.getPivotX() - 0.5f) * sourceBitmap.getWidth(),
                    (dataModel.getPivotY() - 0.5f) * sourceBitmap.getHeight());
            matrix.postScale(viewScale, viewScale);
            // Puts the bitmap's origin at the crop area's top-left corner.
            matrix.postTranslate(areaLeft, areaTop);
            canvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
        } else {
            // Idle path: renders the transformed picture into a buffer the size of the bitmap. It
            // keeps the top-left bounds.width by bounds.height fraction of that buffer and
            // stretches it into imageRect, so nothing outside the crop shows.
            Bitmap ok = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas okCanvas = new Canvas(ok);
            matrix.postScale(dataModel.getZoom(), dataModel.getZoom(), sourceBitmap.getWidth() / 2f,
                    sourceBitmap.getHeight() / 2f);
            matrix.postTranslate((dataModel.getPivotX() - 0.5f) * sourceBitmap.getWidth(),
                    (dataModel.getPivotY() - 0.5f) * sourceBitmap.getHeight());
            okCanvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
            canvas.drawBitmap(
                    Bitmap.createBitmap(ok, 0, 0, (int) (ok.getWidth() * dataModel.getBounds().width()),
                            (int) (ok.getHeight() * dataModel.getBounds().height())), null, imageRect, bitmapPaint);

        }

    }

    private void drawCropOverlay(Canvas canvas) {
        canvas.save();

        if (dragMode == 0) {
            // The idle overlay is cached, since its geometry changes only after resetState, which
            // recycles it.
            if (cropLayer == null || cropLayer.isRecycled()) {
                cropLayer = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cropCanvas = new Canvas(cropLayer);
                // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);//抗锯齿
                cropCanvas.setDrawFilter(pfd);


                Path borderPath = new Path();
                borderPath.moveTo(areaLeft, areaTop);
                borderPath.lineTo(areaLeft, areaBottom);
                borderPath.lineTo(areaRight, areaBottom);
                borderPath.lineTo(areaRight, areaTop);
                borderPath.close();
                borderPaint.setStrokeWidth(6);
                //区域边框
                cropCanvas.drawPath(borderPath, borderPaint);

                //左上角
                handleBounds.set(areaLeft - handleHalfWidth, areaTop - handleHalfHeight,
                        areaLeft + handleHalfWidth, areaTop + handleHalfHeight);
                // Each handle image is centred on its corner, so half of it lies outside the crop
                // area.
                cropCanvas.drawBitmap(cornerBitmaps[0], null, new Rect(handleBounds), null);

                //右上角
                handleBounds.set((int) (areaRight - handleHalfWidth), areaTop - handleHalfHeight,
                        (int) (areaRight + handleHalfWidth), areaTop + handleHalfHeight);
                cropCanvas.drawBitmap(cornerBitmaps[1], null, new Rect(handleBounds), null);

                //左下角
                handleBounds.set(areaLeft - handleHalfWidth, (int) (areaBottom - handleHalfHeight),
                        areaLeft + handleHalfWidth, (int) (areaBottom + handleHalfHeight));
                cropCanvas.drawBitmap(cornerBitmaps[2], null, new Rect(handleBounds), null);

                //右下角
                handleBounds.set((int) (areaRight - handleHalfWidth), (int) (areaBottom - handleHalfHeight),
                        (int) (areaRight + handleHalfWidth), (int) (areaBottom + handleHalfHeight));
                cropCanvas.drawBitmap(cornerBitmaps[3], null, new Rect(handleBounds), null);

            }

            canvas.drawBitmap(cropLayer, 0, 0, null);
        } else {
            // While a corner is dragged, the live grid replaces the cached handles.
            drawGrid(canvas);
        }


        canvas.restore();
    }

    private void drawGrid(Canvas canvas) {

        Path path = new Path();
        path.moveTo(areaLeft, areaTop);
        path.lineTo(areaLeft, areaBottom);
        path.lineTo(areaRight, areaBottom);
        path.lineTo(areaRight, areaTop);

        path.close();
        // A 1 px outline keeps the original area visible while the thick rectangle follows the
        // finger.
        borderPaint.setStrokeWidth(1);
        canvas.drawPath(path, borderPaint);

        Path lines = new Path(), slenderLines = new Path();
        // The selection spans from the clamped touch point to the opposite fixed corner, with
        // lines at thirds. For example, dragMode 4 with areaLeft 45 and touchX 645 gives width 600
        // and verticals at 245 and 445.
        switch (dragMode) {
            case 1://左上角
                lines.moveTo(touchX, touchY);
                lines.lineTo(touchX, areaBottom);
                lines.lineTo(areaRight, areaBottom);
                lines.lineTo(areaRight, touchY);
                lines.close();

                slenderLines.moveTo((areaRight - touchX) / 3 + touchX, touchY);
                slenderLines.lineTo((areaRight - touchX) / 3 + touchX, areaBottom);
                slenderLines.moveTo((areaRight - touchX) / 3 * 2 + touchX, touchY);
                slenderLines.lineTo((areaRight - touchX) / 3 * 2 + touchX, areaBottom);

                slenderLines.moveTo(touchX, (areaBottom - touchY) / 3 + touchY);
                slenderLines.lineTo(areaRight, (areaBottom - touchY) / 3 + touchY);
                slenderLines.moveTo(touchX, (areaBottom - touchY) / 3 * 2 + touchY);
                slenderLines.lineTo(areaRight, (areaBottom - touchY) / 3 * 2 + touchY);

                // Stored while drawing; ACTION_UP reads these, so the crop uses the selection from
                // the last frame drawn.
                selectionWidth = areaRight - touchX;
                selectionHeight = areaBottom - touchY;
                break;
            case 2://右上角
                lines.moveTo(areaLeft, touchY);
                lines.lineTo(areaLeft, areaBottom);
                lines.lineTo(touchX, areaBottom);
                lines.lineTo(touchX, touchY);
                lines.close();

                slenderLines.moveTo((touchX - areaLeft) / 3 + areaLeft, touchY);
                slenderLines.lineTo((touchX - areaLeft) / 3 + areaLeft, areaBottom);
                slenderLines.moveTo((touchX - areaLeft) / 3 * 2 + areaLeft, touchY);
                slenderLines.lineTo((touchX - areaLeft) / 3 * 2 + areaLeft, areaBottom);

                slenderLines.moveTo(areaLeft, (areaBottom - touchY) / 3 + touchY);
                slenderLines.lineTo(touchX, (areaBottom - touchY) / 3 + touchY);
                slenderLines.moveTo(areaLeft, (areaBottom - touchY) / 3 * 2 + touchY);
                slenderLines.lineTo(touchX, (areaBottom - touchY) / 3 * 2 + touchY);

                selectionWidth = touchX - areaLeft;
                selectionHeight = areaBottom - touchY;
                break;
            case 3://左下角
                lines.moveTo(touchX, areaTop);
                lines.lineTo(touchX, touchY);
                lines.lineTo(areaRight, touchY);
                lines.lineTo(areaRight, areaTop);
                lines.close();

                slenderLines.moveTo((areaRight - touchX) / 3 + touchX, areaTop);
                slenderLines.lineTo((areaRight - touchX) / 3 + touchX, touchY);
                slenderLines.moveTo((areaRight - touchX) / 3 * 2 + touchX, areaTop);
                slenderLines.lineTo((areaRight - touchX) / 3 * 2 + touchX, touchY);

                slenderLines.moveTo(touchX, (touchY - areaTop) / 3 + areaTop);
                slenderLines.lineTo(areaRight, (touchY - areaTop) / 3 + areaTop);
                slenderLines.moveTo(touchX, (touchY - areaTop) / 3 * 2 + areaTop);
                slenderLines.lineTo(areaRight, (touchY - areaTop) / 3 * 2 + areaTop);

                selectionWidth = areaRight - touchX;
                selectionHeight = touchY - areaTop;
                break;
            case 4://右下角
                lines.moveTo(areaLeft, areaTop);
                lines.lineTo(areaLeft, touchY);
                lines.lineTo(touchX, touchY);
                lines.lineTo(touchX, areaTop);
                lines.close();

                slenderLines.moveTo((touchX - areaLeft) / 3 + areaLeft, areaTop);
                slenderLines.lineTo((touchX - areaLeft) / 3 + areaLeft, touchY);
                slenderLines.moveTo((touchX - areaLeft) / 3 * 2 + areaLeft, areaTop);
                slenderLines.lineTo((touchX - areaLeft) / 3 * 2 + areaLeft, touchY);

                slenderLines.moveTo(areaLeft, (touchY - areaTop) / 3 + areaTop);
                slenderLines.lineTo(touchX, (touchY - areaTop) / 3 + areaTop);
                slenderLines.moveTo(areaLeft, (touchY - areaTop) / 3 * 2 + areaTop);
                slenderLines.lineTo(touchX, (touchY - areaTop) / 3 * 2 + areaTop);

                selectionWidth = touchX - areaLeft;
                selectionHeight = touchY - areaTop;
                break;
        }

        // The stroke goes back to 6 after the 1 px outline, and the idle overlay shares this
        // paint.
        borderPaint.setStrokeWidth(6);
        canvas.drawPath(lines, borderPaint);
        borderPaint.setStrokeWidth(3);
        canvas.drawPath(slenderLines, borderPaint);
    }

    /**
     * Two pointers go to the pinch handler and one to the single-touch handler; any other count is
     * not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        boolean result = false;
        if (count == 2) {
            result = handleMultiTouch(event);
        } else if (count == 1) {
            result = handleSingleTouch(event);
        }
        return result;
    }

    private boolean handleSingleTouch(MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN clears every gesture flag and records the rotation to measure from.
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                touchMoved = false;
                longPressPending = false;
                rotating = false;
                touchActive = true;
                this.snapped = false;
                startRotation = this.dataModel.getRotation();
                dragMode = 0;
                // pickHandle runs first and may set dragMode as a side effect. A handle hit skips
                // the edge tests, so the touch is consumed as a corner drag.
                if (!pickHandle() && (touchX < areaLeft || touchX > areaRight
                        || touchY < areaTop || touchY > areaBottom)) {
                    // The rotation zone is the band from the image's bottom edge to 40 px below
                    // the dial's lowest point. It reaches 40% of the display width either side of
                    // the view centre and is inactive while locked.
                    boolean inRotationArc = !isLocked && touchY < lockTop + 40 && touchY > areaBottom && Math.abs(touchX - this.getWidth() / 2f) < displayWidth * 0.4f;
                    if (inRotationArc) {
                        rotating = true;
                        return true;
                    } else if (touchX > lockRect.left && touchX < lockRect.right && touchY > lockRect.top && touchY < lockRect.bottom) {
                        // A press on the lock starts a 1000 ms timer; releasing before it fires,
                        // without moving, toggles the lock.
                        longPressPending = true;
                        removeCallbacks(longPressRunnable);
                        postDelayed(longPressRunnable, 1000);
                        return true;
                    } else {
                        // Other presses outside the image are not consumed.
                        return false;
                    }
                } else {
                    // Inside the area or on a handle, the whole picture is shown while the finger
                    // is down; with dragMode still 0 the gesture becomes a pan.
                    touchingImage = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Cleared by a two-finger gesture, so the moves of the finger left behind are
                // dropped.
                if (!touchActive) {
                    return false;
                }
                if (rotating) {
                    // Rotation follows the finger's change in angle about the view centre since
                    // the down event, converted to degrees and added to the rotation at that time.
                    float newAngle = (float) (Math.atan2(event.getY() - this.getHeight() / 2f, event.getX() - this.getWidth() / 2f)
                            - Math.atan2(touchY - this.getHeight() / 2f, touchX - this.getWidth() / 2f));
                    newAngle = (float) (newAngle * 180 / Math.PI) + startRotation;

                    // A snapped rotation is released only once the finger asks for more than 10
                    // degrees away from it.
                    if (snapped && Math.abs(this.dataModel.getRotation() - newAngle) > 10) {
                        snapHandler.removeMessages(UNABLE_SNAP_TIME);
                        snapped = false;
                    }

                    // Snapping is allowed only when the current rotation is at least 5 degrees
                    // from a multiple of 90 and the new angle is within 5 of one, so leaving a
                    // snapped angle does not snap straight back.
                    boolean snapFlag = !snapped && Math.abs(this.dataModel.getRotation() % 90) >= 5 && Math.abs(this.dataModel.getRotation() % 90) <= 85;
                    if (snapFlag) {
                        float remainder = newAngle % 90;
                        snapFlag = Math.abs(remainder) < 5 || Math.abs(remainder) > 85;
                    }
                    if (snapFlag) {
                        // Rounds to the nearest multiple of 90: 93 gives 90, 178 gives 180, -92
                        // gives -90 and -178 gives -180.
                        if (newAngle > 0) {
                            if (newAngle % 90 < 5) {
                                newAngle = (int) (newAngle / 90) * 90;
                            } else if (newAngle % 90 > 85) {
                                newAngle = 90 * ((int) (newAngle / 90) + 1);
                            }
                        } else {
                            if (newAngle % 90 > -5) {
                                newAngle = (int) (newAngle / 90) * 90;
                            } else if (newAngle % 90 < -85) {
                                newAngle = (int) (newAngle / 90) * 90 - 90;
                            }
                        }
                        // A 40 ms vibration marks the snap; the API 26 check uses VibrationEffect
                        // where it exists.
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(40);
                        }

                        // The snap holds for 500 ms, until the handler message clears snapped.
                        snapped = true;
                        snapHandler.removeMessages(UNABLE_SNAP_TIME);
                        snapHandler.sendEmptyMessageDelayed(UNABLE_SNAP_TIME, 500);
                        this.dataModel.setRotation(newAngle);
                    }
                    // Outside a snap hold, the rotation follows the finger freely.
                    if (!snapped) {
                        this.dataModel.setRotation(newAngle);
                    }
                } else if (dragMode != 0) {
                    // Corner drag: the touch point is clamped so the dragged corner stays inside
                    // the area and at least minSize from the opposite edges; for example, dragMode
                    // 1 with areaRight 1035 clamps touchX 900 to 835.
                    touchX = event.getX();
                    touchY = event.getY();

                    switch (dragMode) {
                        case 1:
                            if (touchX < areaLeft) {
                                touchX = areaLeft;
                            } else {
                                if (touchX > areaRight - minSize) {
                                    touchX = areaRight - minSize;
                                }
                            }

                            if (touchY < areaTop) {
                                touchY = areaTop;
                            } else {
                                if (touchY > areaBottom - minSize) {
                                    touchY = areaBottom - minSize;
                                }
                            }
                            break;
                        case 2:
                            if (touchX < areaLeft + minSize) {
                                touchX = areaLeft + minSize;
                            } else {
                                if (touchX > areaRight) {
                                    touchX = areaRight;
                                }
                            }

                            if (touchY < areaTop) {
                                touchY = areaTop;
                            } else {
                                if (touchY > areaBottom - minSize) {
                                    touchY = areaBottom - minSize;
                                }
                            }
                            break;
                        case 3:
                            if (touchX < areaLeft) {
                                touchX = areaLeft;
                            } else {
                                if (touchX > areaRight - minSize) {
                                    touchX = areaRight - minSize;
                                }
                            }

                            if (touchY < areaTop + minSize) {
                                touchY = areaTop + minSize;
                            } else {
                                if (touchY > areaBottom) {
                                    touchY = areaBottom;
                                }
                            }
                            break;
                        case 4:
                            if (touchX < areaLeft + minSize) {
                                touchX = areaLeft + minSize;
                            } else {
                                if (touchX > areaRight) {
                                    touchX = areaRight;
                                }
                            }

                            if (touchY < areaTop + minSize) {
                                touchY = areaTop + minSize;
                            } else {
                                if (touchY > areaBottom) {
                                    touchY = areaBottom;
                                }
                            }
                            break;
                    }
                } else if (!longPressPending) {
                    // Pan: finger movement becomes pivot units, fractions of the source size,
                    // through the bounds-to-display ratio. With bounds width 1 and displayWidth
                    // 990, a 99 px drag adds 0.1 to pivotX. The stored point then advances so each
                    // move adds only its own delta.
                    float changeX = event.getX() - touchX;
                    float changeY = event.getY() - touchY;
                    float shiftX = changeX * this.dataModel.getBounds().width() / displayWidth;
                    float shiftY = changeY * this.dataModel.getBounds().height() / displayHeight;
                    this.dataModel.setPivotX(this.dataModel.getPivotX() + shiftX);
                    this.dataModel.setPivotY(this.dataModel.getPivotY() + shiftY);
                    touchX = event.getX();
                    touchY = event.getY();
                }
                // In the lock and rotate cases touchX/touchY still hold the down point, so this
                // measures total travel; more than 10 px cancels a lock tap.
                if (!touchMoved) {
                    if (Math.abs(event.getX() - touchX) > 10 || Math.abs(event.getY() - touchY) > 10) {
                        touchMoved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lock tap toggles only when there was no movement and no long-press timeout.
                if (!touchMoved && longPressPending) {
                    isLocked = !isLocked;
                }

                // Releasing a corner drag makes the selection the new crop. The bounds take the
                // selection's aspect with the longer side set to 1, and the zoom grows so the
                // selection fills the display again. The pivot is then recomputed from the
                // selection centre.
                if (dragMode != 0) {

                    float proportionWidth = 1;
                    float proportionHeight = 1;
                    float scaleRate;
                    float startX; //旋转时的中心横坐标
                    float startY;//旋转时的中心纵坐标
                    float midStartRotationX;//图片中心的坐标
                    float midStartRotationY;
                    float nextBoundsWidth, nextBoundsHeight;

                    //缓存原始图片的大小
                    RectF rectF = new RectF(dataModel.getBounds());
                    //矩形放大的比例
                    nextBoundsWidth = (selectionWidth / displayWidth * rectF.right);
                    // Selection size as fractions of the source, using bounds.right as the width
                    // since the bounds start at 0; for example, old bounds (0,0,1,0.5), a 990x495
                    // display and a 600x495 selection give 0.606 by 0.5.
                    nextBoundsHeight = (selectionHeight / displayHeight * rectF.bottom);
                    scaleRate = nextBoundsWidth / nextBoundsHeight;
                    // In that example the ratio 1.21 is above 1, so the new bounds are
                    // (0,0,1,0.825); a taller selection would fix the height at 1 instead.
                    if ((scaleRate) > 1) {
                        //以宽的比例为主
                        proportionHeight = (nextBoundsHeight / nextBoundsWidth);
                        dataModel.setBounds(new RectF(0, 0, 1, proportionHeight));

                    } else {
                        //以高的比例为主
                        proportionWidth = scaleRate;
                        dataModel.setBounds(new RectF(0, 0, proportionWidth, 1));
                    }

                    //设定缩放比例
                    scaleRate = this.dataModel.getBounds().width() / (selectionWidth * rectF.width() / displayWidth);
                    //旋转时的中心坐标
                    startX = sourceBitmap.getWidth() / 2f; //旋转时的中心横坐标
                    // scaleRate, computed above, is the new bounds width over the selection's
                    // width fraction; that is 1 / 0.606 = 1.65 in the example, the extra zoom that
                    // makes the selection fill the display. startX/startY are the bitmap centre,
                    // the point drawImage zooms about.
                    startY = sourceBitmap.getHeight() / 2f;//旋转时的中心纵坐标

                    //图片中心的坐标
                    midStartRotationX = sourceBitmap.getWidth() * dataModel.getBounds().centerX();
                    // Centre of the new bounds in source pixels; for example, 1000 by 412.5 for a
                    // 2000x1000 bitmap with bounds (0,0,1,0.825).
                    midStartRotationY = sourceBitmap.getHeight() * dataModel.getBounds().centerY();


                    // The selection centre in view pixels is the midpoint between the dragged
                    // corner and the opposite fixed corner; nextBoundsHeight is reused here to
                    // hold its y.
                    float midRotation;

                    //选框中心的坐标
                    switch (dragMode) {
                        case 1:
                            midRotation = ((areaRight + touchX) / 2);
                            nextBoundsHeight = (areaBottom + touchY) / 2;
                            break;
                        case 2:
                            midRotation = ((areaLeft + touchX) / 2);
                            nextBoundsHeight = (areaBottom + touchY) / 2;
                            break;
                        case 3:
                            midRotation = ((areaRight + touchX) / 2);
                            nextBoundsHeight = (areaTop + touchY) / 2;
                            break;
                        case 4:
                            midRotation = ((areaLeft + touchX) / 2);
                            nextBoundsHeight = (areaTop + touchY) / 2;
                            break;
                        default:
                            midRotation = midStartRotationX;
                            nextBoundsHeight = midStartRotationY;
                            break;
                    }

                    //换算到图片中相应的坐标
                    float shiftX = (midRotation - areaLeft) / viewScale - (dataModel.getPivotX() - 0.5f) * sourceBitmap.getWidth();
                    // Together with shiftX above, converts that centre to source pixels by undoing
                    // the area offset, viewScale and the current pivot shift; zoom and rotation
                    // are not undone.
                    float shiftY = (nextBoundsHeight - areaTop) / viewScale - (dataModel.getPivotY() - 0.5f) * sourceBitmap.getHeight();


                    //要放大的坐标
                    float nextBoundsRight = (shiftX - startX) * scaleRate + startX;
                    // Scaling that point about the bitmap centre by scaleRate gives where it lands
                    // after the extra zoom.
                    float nextBoundsBottom = (shiftY - startY) * scaleRate + startY;
                    // 要移动的距离
                    float startRotationX, startRotationY;
                    // Its offset from the new bounds centre, as a fraction of the source size,
                    // sets the new pivot; the pivot is set relative to 0.5, not added to the old
                    // value.
                    startRotationX = (nextBoundsRight - midStartRotationX) / sourceBitmap.getWidth();
                    startRotationY = (nextBoundsBottom - midStartRotationY) / sourceBitmap.getHeight();

                    Log.e("ok", "pointerOne: " + sourceBitmap.getWidth() + "--" + sourceBitmap.getHeight() + "--" + scaleRate);
                    Log.e("ok", "pointerOne: " + midStartRotationX + "--" + midStartRotationY);
                    Log.e("ok", "pointerOne: " + startX + "--" + startY);
                    Log.e("ok", "pointerOne: " + shiftX + "--" + shiftY + "---" + this.dataModel.getZoom());
                    Log.e("ok", "pointerOne: " + nextBoundsRight + "--" + nextBoundsBottom);
                    Log.e("ok", "pointerOne: " + startRotationX + "--" + startRotationY);

                    this.dataModel.setPivotX(0.5f - startRotationX);
                    this.dataModel.setPivotY(0.5f - startRotationY);
                    // The zoom is multiplied, so repeated crops compound.
                    this.dataModel.setZoom(this.dataModel.getZoom() * scaleRate);
                    // Drops the cached layout so the next frame refits the area to the new bounds.
                    resetState(0);


                }
                // Every release ends the full-image preview and any corner drag.
                touchingImage = false;
                dragMode = 0;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Tests corners in the order top-left, top-right, bottom-left, bottom-right and sets dragMode
     * to the first hit, so the earlier corner wins where hit boxes overlap. Each box reaches
     * handleHalfWidth / 2 + cornerTouchSlop from the corner, with integer division; for example,
     * 15 + 60 = 75 px for a 60 px wide handle.
     */
    private boolean pickHandle() {
        boolean handleHit = false;

        if ((Math.abs(touchX - areaLeft) < handleHalfWidth / 2 + cornerTouchSlop && Math.abs(touchY - areaTop) < handleHalfHeight / 2 + cornerTouchSlop)) {
            handleHit = true;
            dragMode = 1;
        } else if ((Math.abs(touchX - areaRight) < handleHalfWidth / 2 + cornerTouchSlop && Math.abs(touchY - areaTop) < handleHalfHeight / 2 + cornerTouchSlop)) {
            handleHit = true;
            dragMode = 2;
        } else if ((Math.abs(touchX - areaLeft) < handleHalfWidth / 2 + cornerTouchSlop && Math.abs(touchY - areaTop - displayHeight) < handleHalfHeight / 2 + cornerTouchSlop)) {
            handleHit = true;
            dragMode = 3;
        } else if ((Math.abs(touchX - areaLeft - displayWidth) < handleHalfWidth / 2 + cornerTouchSlop && Math.abs(touchY - areaTop - displayHeight) < handleHalfHeight / 2 + cornerTouchSlop)) {
            handleHit = true;
            dragMode = 4;
        }
        return handleHit;
    }

    private boolean handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Second finger down: single-finger handling is turned off, and the zoom,
                // rotation, finger distance and finger angle are recorded as the pinch baseline.
                touchActive = false;
                snapped = false;
                dragMode = 0;
                startScale = this.dataModel.getZoom();
                startRotation = this.dataModel.getRotation();
                pinchStartDistance = pointerDistance(event);
                pinchStartAngle = pointerAngle(event);
                touchX = event.getX(0);
                touchY = event.getY(0);
                // Both fingers must start inside the crop area to turn on the full-image preview;
                // touchX/touchY end at the second finger. The baseline is kept either way, so a
                // pinch started outside still zooms and rotates.
                if (touchX < areaLeft || touchX > areaRight
                        || touchY < areaTop || touchY > areaBottom) {
                    return false;
                }
                touchX = event.getX(1);
                touchY = event.getY(1);
                if (touchX < areaLeft || touchX > areaRight
                        || touchY < areaTop || touchY > areaBottom) {
                    return false;
                }
                touchingImage = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting a finger ends the preview and drops any snap hold.
                touchingImage = false;
                snapped = false;
                snapHandler.removeMessages(UNABLE_SNAP_TIME);
                return false;
            case MotionEvent.ACTION_MOVE:
                double pointerDistance = pointerDistance(event);
                float newScale = this.dataModel.getZoom();
                // -1000/-1000 is the marker left by a snap. The baseline is re-taken from the
                // current fingers and model, so the gesture continues from the snapped values, and
                // then the marker is cleared.
                if (touchX == -1000 && touchY == -1000) {
                    pinchStartDistance = pointerDistance;
                    pinchStartAngle = pointerAngle(event);
                    startRotation = this.dataModel.getRotation();
                    startScale = this.dataModel.getZoom();
                    touchX = touchY = 0;
                }
                // For example, fingers going from 200 to 300 px apart with startScale 1 give 1.5.
                // A snap hold also freezes the scale until the distance changes by more than 30%.
                float pinchScale = (float) (pointerDistance / pinchStartDistance);
                if (snapped && (pinchScale < 0.7 || pinchScale > 1.3)) {
                    snapHandler.removeMessages(UNABLE_SNAP_TIME);
                    snapped = false;
                }
                if (!snapped) {
                    newScale = startScale * pinchScale;
                }
                // The zoom is clamped to the range 0.3 to 3.0.
                if (newScale <= 0.3f) {
                    newScale = 0.3f;
                } else if (newScale >= 3.0f) {
                    newScale = 3.0f;
                }
                // While locked, only the zoom changes and the rotation stays as it is.
                if (isLocked) {
                    this.dataModel.setZoom(newScale);
                } else {
                    // Rotation is the start rotation plus the change in finger angle, in whole
                    // degrees.
                    int nextRotation = (int) (startRotation + pointerAngle(event) - pinchStartAngle);
                    if (snapped && Math.abs(pointerAngle(event) - pinchStartAngle) > 10) {
                        snapHandler.removeMessages(UNABLE_SNAP_TIME);
                        snapped = false;
                    }


                    // The same snapping rule as one-finger rotation, applied to integer angles.
                    boolean snapFlag = !snapped && Math.abs(this.dataModel.getRotation() % 90) >= 5 && Math.abs(this.dataModel.getRotation() % 90) <= 85;
                    if (snapFlag) {
                        int remainder = nextRotation % 90;
                        snapFlag = Math.abs(remainder) < 5 || Math.abs(remainder) > 85;
                    }
                    if (snapFlag) {
                        if (nextRotation > 0) {
                            if (nextRotation % 90 < 5) {
                                nextRotation = (int) (nextRotation / 90) * 90;
                            } else if (nextRotation % 90 > 85) {
                                nextRotation = 90 * ((int) (nextRotation / 90) + 1);
                            }
                        } else {
                            if (nextRotation % 90 > -5) {
                                nextRotation = (int) (nextRotation / 90) * 90;
                            } else if (nextRotation % 90 < -85) {
                                nextRotation = (int) (nextRotation / 90) * 90 - 90;
                            }
                        }

                        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(30);

                        // After a snap, the marker makes the next move re-baseline from the
                        // snapped rotation and zoom; the hold ends after 500 ms.
                        snapped = true;
                        snapHandler.sendEmptyMessageDelayed(UNABLE_SNAP_TIME, 500);
                        touchX = -1000;
                        touchY = -1000;

                        this.dataModel.setZoom(newScale);
                        this.dataModel.setRotation(nextRotation);
                    }

                    if (!snapped) {
                        this.dataModel.setZoom(newScale);

                        this.dataModel.setRotation(nextRotation);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Euclidean distance between the first two pointers, with coordinates truncated to whole
     * pixels first.
     */
    private double pointerDistance(MotionEvent event) {
        int xs = Math.abs((int) (event.getX(0)) - (int) (event.getX(1)));
        int ys = Math.abs((int) (event.getY(0)) - (int) (event.getY(1)));
        return Math.sqrt(xs * xs + ys * ys);
    }

    /**
     * Direction from pointer 0 to pointer 1 in whole degrees, from atan2, so between -180 and 180.
     */
    private int pointerAngle(MotionEvent event) {
        Point pt1 = new Point((int) event.getX(0), (int) event.getY(0));
        Point pt2 = new Point((int) event.getX(1), (int) event.getY(1));
        float deltaX = pt2.x - pt1.x;
        float deltaY = pt2.y - pt1.y;
        double radians = Math.atan2(deltaY, deltaX);
        return (int) (radians * 180 / Math.PI);
    }

    /**
     * Compares the setBitmap snapshot with the model; for the crop bounds, only width and height
     * are compared.
     */
    public boolean hasChanged() {
        return (centerX != this.dataModel.getPivotX()) || (centerY != this.dataModel.getPivotY()) || flipHorizontal != this.dataModel.isFlipHorizontal()
                || flipVertical != this.dataModel.isFlipVertical() || rotation != this.dataModel.getRotation()
                || scale != this.dataModel.getZoom() || cropRect.width() != this.dataModel.getBounds().width() || cropRect.height() != this.dataModel.getBounds().height()
                || backgroundColor != this.dataModel.getShadowColor();
    }

    /**
     * Writes the snapshot back, handing the snapshot's cropRect object itself to setBounds; the
     * view is not invalidated here.
     */
    public void revertModel() {
        this.dataModel.setPivotX(centerX);
        this.dataModel.setPivotY(centerY);
        this.dataModel.setRotation(rotation);
        this.dataModel.setZoom(scale);
        this.dataModel.setBounds(cropRect);
        this.dataModel.setFlipHorizontal(flipHorizontal);
        this.dataModel.setFlipVertical(flipVertical);


        this.dataModel.setShadowColor(backgroundColor);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Recycles the bitmaps this view decoded or created and removes pending snap messages;
        // sourceBitmap is left alone. Afterwards cornerBitmaps is null, so a redraw that rebuilds
        // the overlay would fail; call this only when the view is finished drawing.
        for (int i = 0; i < cornerBitmaps.length; i++) {
            cornerBitmaps[i].recycle();
            cornerBitmaps[i] = null;
        }
        cornerBitmaps = null;
        if (null != cropLayer && !cropLayer.isRecycled()) {
            cropLayer.recycle();
            cropLayer = null;
        }
        if (null != dialBitmap && !dialBitmap.isRecycled()) {
            dialBitmap.recycle();
            dialBitmap = null;
        }

        lockBitmap.recycle();
        lockBitmap = null;
        unlockBitmap.recycle();
        unlockBitmap = null;


        snapHandler.removeCallbacksAndMessages(null);
    }
}
