/*
 * A custom Android view for cropping a picture. It draws the source bitmap, transformed by the
 * PictureData model's flips, scale, rotation, pivot offset and crop area, into a centred crop box,
 * with a rotation dial and a lock icon below that box. It also turns touches into edits of that
 * model. setDataModel must run before setBitmap, because setBitmap snapshots the model's values;
 * hasChanged compares against that snapshot and restoreState writes it back. onDraw lays out the
 * crop box from the model's area aspect ratio only after resetCrop clears it. Between gestures it
 * draws a cached frame and the dial; during a corner drag it draws a live thirds grid instead. One
 * finger drags a corner, pans, turns the dial or taps the lock, and two fingers scale and rotate.
 * Both rotation paths snap to multiples of 90 degrees and hold there until a delayed handler
 * message clears the hold.
 */
package com.dalrivio.pro.picture.view;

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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.pro.picture.PictureData;
import com.dalrivio.publik.R;
import com.pelvovik.utils.TimeUtils;

public class CropView extends View {
    /**
     * Shared by two fills: first recoloured dark for the whole-view backdrop, then set to the
     * model's colour for the crop box fill on each draw.
     */
    private Paint backgroundPaint;
    // 创建画笔
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint shadowPaint;
    private Paint dialPaint;
    /**
     * View-sized cache of the dial's dots and angle labels, built on the first drawDial and reused
     * until release recycles it.
     */
    private Bitmap dialBitmap;
    /**
     * Side length in pixels of the square lock icon, set from 22 dp in initView.
     */
    private int lockSize;
    private Bitmap lockBitmap;           // 锁定状态图标
    private Bitmap unlockBitmap;         // 解锁状态图标
    private boolean locked;              // 是否锁定
    /**
     * Screen bounds of the lock icon, recomputed on every drawDial and read on ACTION_DOWN to
     * detect a press on the icon. It stays empty until the dial has been drawn once.
     */
    private Rect lockRect;
    /**
     * This field and the ones down to backgroundColor hold the model state captured by setBitmap.
     * hasChanged compares the model against them, and restoreState writes them back.
     */
    private float centerX;             // 图片在X轴上的偏移百分比
    private float centerY;             // 图片在Y轴上的偏移百分比
    private float rotation;          // 图片旋转度数
    private float scale;             // 图片缩放比例

    /**
     * setBitmap fills flipVertical from the model's horizontal flag and flipHorizontal from its
     * vertical flag, and restoreState and hasChanged pair them the same crossed way, so a round
     * trip gives each model flag back its own value.
     */
    private boolean flipVertical;    // 是否垂直翻转
    private boolean flipHorizontal;  // 是否水平翻转
    /**
     * Copy of the model's area taken in setBitmap. hasChanged reads only its width and height.
     */
    private RectF cropRegion;      // 裁剪区域
    private int backgroundColor;   // 背景色
    private Bitmap sourceBitmap;         // 原始位图
    /**
     * Pixels kept free below the crop box for the dial and lock icon; initView overwrites the
     * default with 120 dp.
     */
    private int bottomPanelHeight;       // 底部信息面板高度
    /**
     * Full width, from the top of the view down to cropBottom. drawDial erases this band from the
     * dial layer, so the dial never covers the crop box or anything above it.
     */
    private Rect maskRect;

    /**
     * Total slack subtracted from the view size when the crop box is fitted (half on each side);
     * set to 30 dp in initView.
     */
    private int margin;
    /**
     * Whole-view bounds for the backdrop, captured on the first draw with a nonzero width and not
     * updated afterwards.
     */
    private Rect viewRect;
    /**
     * Ordered top-left, top-right, bottom-left, bottom-right, matching dragHandle values 1 to 4.
     */
    private Bitmap[] cornerBitmaps;

    private CropListener listener;
    private Context context;
    /**
     * Integer screen rectangle of the crop box. A zero width tells onDraw to rebuild it and
     * maskRect from the float crop fields.
     */
    private Rect cropRect;
    /**
     * View-sized cache holding the box outline and corner marks. resetCrop recycles it so the next
     * draw rebuilds it at the new geometry.
     */
    private Bitmap cropMaskBitmap;
    /**
     * Scratch rectangle for placing corner marks; each drawBitmap call gets its own copy of it.
     */
    private Rect tmpRect;
    /**
     * Half the size of the top-left corner image. It centres every corner mark on its vertex and
     * widens the corner hit area in hitTestHandle.
     */
    private int cornerHalfWidth;
    private int cornerHalfHeight;
    private Paint maskPaint;
    /**
     * DST_OUT clears destination pixels wherever the source is opaque, which is how drawDial cuts
     * maskRect out of the dial layer.
     */
    private PorterDuffXfermode clearXfermode;
    private Paint dialTextPaint;

    /**
     * Written by drawDial and read by touch handling, which uses it as the lower edge of the band
     * where a press turns the dial.
     */
    private float indicatorY;            // 指示器经过圆弧的Y值
    /**
     * A nonzero value also changes drawing: the dial is hidden, drawGrid replaces the cached
     * frame, and drawImage uses its direct path.
     */
    private int dragHandle; // 拖拽句柄 ：0 表示无拖拽句柄，1 表示左上角裁剪顶点，2 表示右上角裁剪顶点，3 表示左下角裁剪顶点,4表示右下角裁剪顶点
    private boolean moving;  // 是否按在锁定按钮上
    private boolean rotating;// 是否允许旋转标志位
    /**
     * Screen geometry of the crop box. A zero cropWidth or cropHeight makes onDraw fit the box
     * again; left and top are truncated to int, while right and bottom stay float.
     */
    private float cropWidth;
    private float cropHeight;
    private float cropRight;
    private float cropBottom;
    private int cropTop;
    private int cropLeft;
    /**
     * Last handled touch point. During a corner drag it is the clamped corner position. During a
     * pinch, -1000 on both axes marks that the pinch baseline must be reset.
     */
    private float touchX;

    private float touchY;

    private PictureData model;
    /**
     * Width and height of the box being dragged. drawGrid writes them and ACTION_UP reads them, so
     * they reflect the last drawn drag position.
     */
    private float resizeWidth;
    private float resizeHeight;
    /**
     * Smallest side, in pixels, a corner drag may leave the box with.
     */
    private int minSize = 200;
    /**
     * Extra pixels added on each side of a corner's hit area.
     */
    private int touchSlop = 60;
    /**
     * Cleared when a second finger lands, so the remaining finger's moves are ignored until the
     * next ACTION_DOWN.
     */
    private boolean touchActive;
    /**
     * Set by a corner drag, by movement beyond 10 px, or by the one-second long-press runnable.
     * While it is set, a release does not toggle the lock.
     */
    private boolean moved;

    /**
     * Set for single-finger presses inside the box or on a corner, and for two-finger presses with
     * both fingers inside. While it is set, drawImage draws the source directly in screen space.
     */
    private boolean pinching;
    /**
     * Finger spacing at the pinch baseline; dividing the current spacing by it gives the scale
     * ratio.
     */
    private double pinchDistance;
    private int initialFingerAngle;
    private float initialScale = 1.0F;
    private float initialRotation;
    /**
     * While set, rotation is held at the snapped multiple of 90 degrees. It is cleared by the
     * handler 500 ms after a snap, or by moving far enough from the snapped value.
     */
    private boolean snapped;
    /**
     * Screen pixels per source pixel. It is updated only in drawImage's direct branch and used at
     * ACTION_UP to map screen points back into the source.
     */
    private float displayScale;
    /**
     * Message 22 clears snapped. Both rotation paths post it 500 ms after a snap, and release
     * drops any that are pending.
     */
    private Handler snapHandler = new Handler(new Handler.Callback() {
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
     * Posted one second after a press on the lock icon. By setting moved, it stops a long hold
     * from toggling the lock on release.
     */
    private Runnable longPressRunnable = new Runnable() {
        public void run() {
            moved = true;
        }
    };

    /**
     * Both constructors run initView, which decodes every bitmap resource and builds all paints up
     * front.
     */
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // 初始化所有变量
        this.centerX = 0.5F;
        this.centerY = 0.5F;
        this.rotation = 0.0F;
        this.scale = 1.0F;
        this.flipVertical = false;  // 垂直翻转
        this.flipHorizontal = false;  // 水平翻转
        this.cropRegion = new RectF();
        this.bottomPanelHeight = 100;
        this.margin = 60;
        this.viewRect = new Rect();
        this.tmpRect = new Rect();
        this.locked = false;

        this.displayScale = 1.0f;
        this.context = context;
        // Replaces the raw pixel defaults set above with density-scaled sizes.
        this.bottomPanelHeight = CoreUtils.dip2px(context, 120);
        this.margin = CoreUtils.dip2px(this.context, 30);
        // 加载四个角的标记图片
        this.cornerBitmaps = new Bitmap[]{
                BitmapFactory.decodeResource(this.getResources(), R.drawable.vepub_video_crop_top_left),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.vepub_video_crop_top_right),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.vepub_video_crop_bottom_left),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.vepub_video_crop_bottom_right)};

        // 计算标记点的半尺寸
        this.cornerHalfWidth = this.cornerBitmaps[0].getWidth() / 2;
        // Both half sizes come from the top-left image and are also used to place the other three
        // corner images.
        this.cornerHalfHeight = this.cornerBitmaps[0].getHeight() / 2;
        this.lockBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.vepub_picture_locking);
        this.unlockBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.vepub_picture_locking_no);
        lockSize = CoreUtils.dip2px(this.context, 22);
        lockRect = new Rect();

        this.cropRect = new Rect();
        this.maskRect = new Rect();

        // 画笔
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(Color.BLACK);

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(6);
        this.borderPaint.setColor(Color.WHITE);

        this.shadowPaint = new Paint();
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setStyle(Paint.Style.STROKE);
        this.shadowPaint.setStrokeWidth(8);
        this.shadowPaint.setColor(Color.BLACK);

        this.dialPaint = new Paint();
        this.dialPaint.setAntiAlias(true);
        this.dialPaint.setStyle(Paint.Style.FILL);
        this.dialPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(6);
        this.dialPaint.setTextSize(30);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.WHITE);
        // Used only inside drawDial's offscreen layer, so erasing affects the dial pixels and not
        // the picture beneath.
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        dialTextPaint = new Paint();
        dialTextPaint.setAntiAlias(true);
        dialTextPaint.setStyle(Paint.Style.FILL);
        dialTextPaint.setColor(Color.WHITE);
        dialTextPaint.setTextSize(30);
    }

    /**
     * Only stores the model and redraws. onDraw shows just the backdrop until setBitmap also
     * supplies a bitmap.
     */
    public void setDataModel(PictureData dataModel) {
        model = dataModel;
        invalidate();
    }

    /**
     * Reads the model without checking it, so setDataModel must come first. It snapshots the model
     * for hasChanged and restoreState, unlocks the dial, and clears the crop layout so the box is
     * fitted to the model's area on the next draw.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.centerX = model.getPivotX();
        this.centerY = model.getPivotY();
        this.rotation = model.getRotation();
        this.scale = model.getScale();
        this.flipVertical = model.isFlipHorizontal();  // 垂直翻转
        this.flipHorizontal = model.isFlipVertical();  // 水平翻转
        // Copies the area, so the snapshot is a separate RectF from the one the model returned.
        this.cropRegion = new RectF(model.getArea());
        this.backgroundColor = model.getColor();  // 背景色
        locked = false;
        resetCrop(0);
        invalidate();
    }

    /**
     * Types 0 and 3 drop the cached frame and zero the box geometry, so the next onDraw fits the
     * box to the model's area again; clearing dragHandle also returns drawing to frame-and-dial
     * mode. Types 1 and 2 only redraw.
     */
    public void resetCrop(int type) {

        switch (type) {
            case 0:
                // A recycled bitmap cannot be recycled again, so the check guards against that;
                // the field is nulled so drawCropOverlay builds a fresh one.
                if (this.cropMaskBitmap != null && !this.cropMaskBitmap.isRecycled()) {
                    this.cropMaskBitmap.recycle();
                    this.cropMaskBitmap = null;
                }
                cropWidth = 0;
                cropHeight = 0;
                cropRect.set(0, 0, 0, 0);
                maskRect.set(0, 0, 0, 0);
                dragHandle = 0;
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                if (this.cropMaskBitmap != null && !this.cropMaskBitmap.isRecycled()) {
                    this.cropMaskBitmap.recycle();
                    this.cropMaskBitmap = null;
                }
                cropWidth = 0;
                cropHeight = 0;
                cropRect.set(0, 0, 0, 0);
                maskRect.set(0, 0, 0, 0);
                dragHandle = 0;
                break;
        }

        invalidate();
    }

    /**
     * 核心渲染方法 - 负责所有可视化元素的绘制
     * 该方法在View需要重绘时由系统自动调用
     *
     * @param canvas 画布对象，用于绘制各种图形
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制底色
        backgroundPaint.setColor(Color.parseColor("#202020"));
        // The backdrop rectangle is taken once, on the first draw where the view already has a
        // width.
        if (viewRect.width() == 0) viewRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(viewRect, backgroundPaint);

        // Without a model and a bitmap only the backdrop is shown.
        if (model == null) return;
        if (sourceBitmap == null) return;

        // The box keeps the aspect ratio of the model's cropped area in picture pixels and is made
        // as large as the space above the bottom panel allows. Example: a 1000x500 picture with a
        // full area gives ratio 2. In a 1080x1920 view with margin 90 and panel 360, the box
        // becomes 990x495 at left 45 and top 532, so cropRight is 1035 and cropBottom 1027.
        if (cropWidth == 0 || cropHeight == 0) {
            RectF area = model.getArea();
            cropWidth = model.getWidth() * area.width();
            cropHeight = model.getHeight() * area.height();
            float ratio = cropWidth / cropHeight;
            if (cropWidth > cropHeight) {
                cropWidth = getWidth() - margin;
                cropHeight = cropWidth / ratio;
                // If the width-first fit is too tall, the height is capped and the width
                // recomputed from the same ratio.
                if (cropHeight > getHeight() - margin - bottomPanelHeight) {
                    cropHeight = getHeight() - margin - bottomPanelHeight;
                    cropWidth = cropHeight * ratio;
                }
            } else {
                // A box that is taller than wide, or square, is fitted by height first and
                // narrowed only if it would overflow the width.
                cropHeight = getHeight() - margin - bottomPanelHeight;
                cropWidth = cropHeight * ratio;
                if (cropWidth > getWidth() - margin) {
                    cropWidth = getWidth() - margin;
                    cropHeight = cropWidth / ratio;
                }
            }

            // Centred horizontally, and vertically within the space above the bottom panel.
            cropLeft = (int) ((getWidth() - cropWidth) / 2);
            cropTop = (int) ((getHeight() - bottomPanelHeight - cropHeight) / 2);
            cropRight = cropLeft + cropWidth;
            cropBottom = cropTop + cropHeight;
        }

        // Both rectangles are rebuilt only after resetCrop has zeroed them, so they follow the
        // float fields computed above.
        if (cropRect.width() == 0 || maskRect.width() == 0) {
            cropRect.set(cropLeft, cropTop, (int) cropRight, (int) cropBottom);
            maskRect.set(0, 0, getWidth(), (int) cropBottom);
        }
        // The box is first filled with the model's colour, which shows wherever the transformed
        // image leaves it uncovered.
        backgroundPaint.setColor(model.getColor());
        canvas.drawRect(cropRect, backgroundPaint);
        drawImage(canvas);
        if (dragHandle == 0) drawDial(canvas); //拨盘
        drawCropOverlay(canvas); //边框
    }

    /**
     * Draws the dial from its cached bitmap, turned by the model's rotation and shifted vertically
     * so its lower arc shows below the crop box. It then adds the fixed pointer triangle and the
     * lock icon beneath it.
     */
    private void drawDial(Canvas canvas) {
        canvas.save();
        // 1. 绘制拨盘
        float dialRadius = getWidth() / 2f - 20;
        if (dialBitmap == null || dialBitmap.isRecycled()) {
            // 缓存拨盘位图，避免每次重绘
            dialBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas dialCanvas = new Canvas(dialBitmap);
            dialCanvas.save();
            // The origin moves to the view centre, so each tick is drawn at the bottom of the
            // circle and the canvas is turned between ticks.
            dialCanvas.translate(getWidth() / 2f, getHeight() / 2f);
            // 180 ticks, each 2 degrees apart, cover the full circle. Every fifth tick, one per 10
            // degrees, gets a bigger dot and a label.
            for (int i = 0; i < 180; i++) {
                float lineLength = (i % 5 == 0) ? 8 : 4;
                if (i % 5 == 0) {
                    dialCanvas.drawCircle(0f, dialRadius, lineLength, dialPaint);
                    // 显示角度刻度
                    int angle = (i * 2) > 180 ? (i * 2) - 360 : i * 2;
                    String text = String.valueOf(angle);
                    Rect textBounds = new Rect();
                    dialTextPaint.getTextBounds(text, 0, text.length(), textBounds);
                    dialCanvas.drawText(text, -textBounds.width() / 2f,
                            dialRadius - textBounds.height(), dialTextPaint);
                } else {
                    dialCanvas.drawCircle(0f, dialRadius, lineLength, dialPaint);

                }
                dialCanvas.rotate(-2);
            }
            dialCanvas.restore();
        }

        Matrix matrix = new Matrix();
        // Tick i sits 2i degrees from the bottom before this turn. Turning by the model's rotation
        // R puts the tick labelled R under the fixed pointer: -40 lands on i = 160, whose label
        // 320 folds to -40.
        matrix.postRotate(model.getRotation(), getWidth() / 2f, getHeight() / 2f);

        // 2. 计算空间参数
        float windowRadius = Math.max((cropWidth - cornerHalfWidth) / 2, getWidth() / 4f);
        float chordLengthSquared = (float) Math.pow(windowRadius, 2);
        float radiusSquared = getWidth() * getWidth() / 4f;
        // Centring a circle of radius half the view width at deltaY makes its lower arc cross
        // cropBottom at windowRadius either side of centre. For example, a width of 1080,
        // windowRadius 480 and cropBottom 1027 give deltaY of about 779.6, so in a 1920-high view
        // the offset is about -180 and the dial moves up.
        float deltaY = (float) (cropBottom - Math.sqrt(radiusSquared - chordLengthSquared));
        float offset = -(getHeight() / 2f - deltaY);
        // A downward shift is capped at half the height-minus-width difference, less 60 px and the
        // lock icon height.
        if (offset > 0) {
            float maxOffset = Math.min((getHeight() - getWidth()) / 2f - 60 - unlockBitmap.getHeight(), offset);
            offset = maxOffset;
        }
        matrix.postTranslate(0, offset);
        // The offscreen layer keeps the DST_OUT erase below from clearing the picture already
        // drawn on the canvas.
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(dialBitmap, matrix, maskPaint);
        maskPaint.setXfermode(clearXfermode);
        canvas.drawRect(maskRect, maskPaint);
        // The xfermode is reset so the next drawDial starts with a normal paint.
        maskPaint.setXfermode(null);
        canvas.restoreToCount(layerId);

        // 3. 绘制指示器
        indicatorY = (float) getHeight() / 2f + dialRadius + offset;
        Path indicatorPath = new Path();
        indicatorPath.moveTo((float) getWidth() / 2, indicatorY + 30);
        indicatorPath.lineTo((float) getWidth() / 2 - 15, indicatorY + 50);
        indicatorPath.lineTo((float) getWidth() / 2 + 15, indicatorY + 50);
        indicatorPath.close();
        canvas.drawPath(indicatorPath, dialPaint);


        // The lock icon is centred horizontally, 80 px below the ring.
        lockRect.set((int) (getWidth() / 2f - lockSize / 2f), (int) (indicatorY + 80),
                (int) (getWidth() / 2f + lockSize / 2f), (int) (indicatorY + 80 + lockSize));
        Bitmap target_bmp = locked ? lockBitmap : unlockBitmap;

        canvas.drawBitmap(target_bmp, null, lockRect, bitmapPaint);

        canvas.restore();

    }

    /**
     * The model's vertical flag is applied as a vertical (up-down) mirror and its horizontal flag
     * as a horizontal (left-right) one, as the saved picture is.
     */
    private void drawImage(Canvas canvas) {
        // Transforms are composed in source-pixel space in this order: flips about the bitmap
        // centre, model scale about the centre, rotation about the crop area's centre, then the
        // pivot offset.
        Matrix matrix = new Matrix();
        boolean temp = model.isFlipHorizontal();
        if (model.isFlipVertical()) {
            matrix.postScale(1.0f, -1.0f,
                    (float) sourceBitmap.getWidth() / 2f, (float) sourceBitmap.getHeight() / 2f);
        }
        if (temp) {
            matrix.postScale(-1.0f, 1.0f,
                    (float) sourceBitmap.getWidth() / 2f,
                    (float) sourceBitmap.getHeight() / 2f);
        }
        // Between gestures, the transformed bitmap is rendered offscreen and the area's share is
        // cut from its top-left and stretched to cropRect. During a drag or pinch, the source is
        // drawn straight onto the canvas with a screen mapping instead.
        if (dragHandle == 0 && !pinching) {
            matrix.postScale(model.getScale(), model.getScale(),
                    sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);

            RectF area = model.getArea();
            float pivotXValue = area.centerX();
            float pivotYValue = area.centerY();
            matrix.postRotate(model.getRotation(), pivotXValue * sourceBitmap.getWidth(), pivotYValue * sourceBitmap.getHeight());
            // A pivot of 0.5 means no shift. For example, pivotX 0.6 on a 1000 px wide bitmap
            // moves it 100 px right.
            matrix.postTranslate((model.getPivotX() - 0.5f) * sourceBitmap.getWidth(), (model.getPivotY() - 0.5f) * sourceBitmap.getHeight());

            Bitmap matrix_bmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas matrix_canvas = new Canvas(matrix_bmp);
            matrix_canvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
            // The cut always starts at the source origin, with a size equal to the area fraction.
            // For example, an area of 0.8 by 0.5 on a 1000x800 bitmap keeps 800x400.
            Bitmap crop_bmp = Bitmap.createBitmap(matrix_bmp, 0, 0, (int) (matrix_bmp.getWidth() * model.getArea().width()), (int) (matrix_bmp.getHeight() * model.getArea().height()));
            canvas.drawBitmap(crop_bmp, null, cropRect, bitmapPaint);

        } else {
            // cropWidth spans area width times bitmap width source pixels. For example, 990 / 0.5
            // / 1000 gives 1.98 screen pixels per source pixel.
            displayScale = (cropWidth / model.getArea().width()) / sourceBitmap.getWidth();
            matrix.postScale(model.getScale(), model.getScale(),
                    (float) sourceBitmap.getWidth() / 2f, (float) sourceBitmap.getHeight() / 2f);
            RectF area = model.getArea();
            float pivotXValue = area.centerX();
            float pivotYValue = area.centerY();
            matrix.postRotate(model.getRotation(), pivotXValue * sourceBitmap.getWidth(), pivotYValue * sourceBitmap.getHeight());
            matrix.postTranslate((model.getPivotX() - 0.5f) * sourceBitmap.getWidth(), (model.getPivotY() - 0.5f) * sourceBitmap.getHeight());
            // Scaling to screen and moving the source origin onto the box's top-left matches the
            // idle branch, whose cut also starts at the source origin.
            matrix.postScale(displayScale, displayScale);
            matrix.postTranslate(cropLeft, cropTop);
            canvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);

        }

    }

    /**
     * 绘制裁剪区域覆盖层
     */
    private void drawCropOverlay(Canvas canvas) {
        canvas.save();
        if (dragHandle == 0) {
            // Bitmap.createBitmap below needs a positive size, so a view that is not yet laid out
            // draws no frame.
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }

            // 创建默认裁剪区域遮罩
            if (cropMaskBitmap == null || cropMaskBitmap.isRecycled()) {
                cropMaskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(cropMaskBitmap);
                // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
                // including the corner images drawn with a null paint.
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                tempCanvas.setDrawFilter(pfd);

                // 绘制裁剪框
                Path path = new Path();
                path.moveTo(cropLeft, cropTop);
                path.lineTo(cropLeft, cropBottom);
                path.lineTo(cropRight, cropBottom);
                path.lineTo(cropRight, cropTop);
                path.close();
                // The 8 px black stroke under the 6 px white one leaves a 1 px dark edge on each
                // side of the outline.
                shadowPaint.setStrokeWidth(8);
                tempCanvas.drawPath(path, shadowPaint);
                borderPaint.setStrokeWidth(6);
                tempCanvas.drawPath(path, borderPaint);

                // 绘制四个角
                tmpRect.set(cropLeft - cornerHalfWidth, cropTop - cornerHalfHeight, cropLeft + cornerHalfWidth, cropTop + cornerHalfHeight);
                tempCanvas.drawBitmap(cornerBitmaps[0], null, new Rect(tmpRect), null);
                tmpRect.set((int) (cropRight - cornerHalfWidth), cropTop - cornerHalfHeight, (int) (cropRight + cornerHalfWidth), cropTop + cornerHalfHeight);
                tempCanvas.drawBitmap(cornerBitmaps[1], null, new Rect(tmpRect), null);
                tmpRect.set(cropLeft - cornerHalfWidth, (int) (cropBottom - cornerHalfHeight), cropLeft + cornerHalfWidth, (int) (cropBottom + cornerHalfHeight));
                tempCanvas.drawBitmap(cornerBitmaps[2], null, new Rect(tmpRect), null);
                tmpRect.set((int) (cropRight - cornerHalfWidth), (int) (cropBottom - cornerHalfHeight), (int) (cropRight + cornerHalfWidth), (int) (cropBottom + cornerHalfHeight));
                tempCanvas.drawBitmap(cornerBitmaps[3], null, new Rect(tmpRect), null);
            }

            canvas.drawBitmap(cropMaskBitmap, 0, 0, null);
        } else {
            drawGrid(canvas);
        }
        canvas.restore();
    }

    /**
     * Shows the current box as a thin yellow outline, the box being resized as a thick white
     * outline, and two lines each way dividing it into thirds. Each stroke has a wider black pass
     * underneath.
     */
    private void drawGrid(Canvas canvas) {
        //九宫格
        Path path = new Path();
        path.moveTo(cropLeft, cropTop);
        path.lineTo(cropLeft, cropBottom);
        path.lineTo(cropRight, cropBottom);
        path.lineTo(cropRight, cropTop);
        path.close();
        Path lines = new Path();
        Path slenderLines = new Path();
        // For each handle the opposite corner stays fixed and the dragged corner follows the touch
        // point. For example, with handle 1, touchX 245 and cropRight 1035, the box is 790 wide
        // and the vertical thirds fall at about 508.3 and 771.7.
        if (dragHandle == 1) { //左上角
            lines.moveTo(touchX, touchY);
            lines.lineTo(touchX, cropBottom);
            lines.lineTo(cropRight, cropBottom);
            lines.lineTo(cropRight, touchY);
            lines.close();

            slenderLines.moveTo(touchX + (cropRight - touchX) / 3, touchY);
            slenderLines.lineTo(touchX + (cropRight - touchX) / 3, cropBottom);

            slenderLines.moveTo(touchX + (cropRight - touchX) / 3 * 2, touchY);
            slenderLines.lineTo(touchX + (cropRight - touchX) / 3 * 2, cropBottom);


            slenderLines.moveTo(touchX, touchY + (cropBottom - touchY) / 3);
            slenderLines.lineTo(cropRight, touchY + (cropBottom - touchY) / 3);

            slenderLines.moveTo(touchX, touchY + (cropBottom - touchY) / 3 * 2);
            slenderLines.lineTo(cropRight, touchY + (cropBottom - touchY) / 3 * 2);
            // These are read back at ACTION_UP to size the new crop area.
            resizeWidth = cropRight - touchX;
            resizeHeight = cropBottom - touchY;
        } else if (dragHandle == 2) { //右上角
            lines.moveTo(cropLeft, touchY);
            lines.lineTo(cropLeft, cropBottom);
            lines.lineTo(touchX, cropBottom);
            lines.lineTo(touchX, touchY);
            lines.close();

            slenderLines.moveTo(cropLeft + (touchX - cropLeft) / 3, touchY);
            slenderLines.lineTo(cropLeft + (touchX - cropLeft) / 3, cropBottom);

            slenderLines.moveTo(cropLeft + (touchX - cropLeft) / 3 * 2, touchY);
            slenderLines.lineTo(cropLeft + (touchX - cropLeft) / 3 * 2, cropBottom);


            slenderLines.moveTo(cropLeft, touchY + (cropBottom - touchY) / 3);
            slenderLines.lineTo(touchX, touchY + (cropBottom - touchY) / 3);

            slenderLines.moveTo(cropLeft, touchY + (cropBottom - touchY) / 3 * 2);
            slenderLines.lineTo(touchX, touchY + (cropBottom - touchY) / 3 * 2);
            resizeWidth = touchX - cropLeft;
            resizeHeight = cropBottom - touchY;
        } else if (dragHandle == 3) { //左下角
            lines.moveTo(touchX, cropTop);
            lines.lineTo(touchX, touchY);
            lines.lineTo(cropRight, touchY);
            lines.lineTo(cropRight, cropTop);
            lines.close();

            slenderLines.moveTo(touchX + (cropRight - touchX) / 3, cropTop);
            slenderLines.lineTo(touchX + (cropRight - touchX) / 3, touchY);

            slenderLines.moveTo(touchX + (cropRight - touchX) / 3 * 2, cropTop);
            slenderLines.lineTo(touchX + (cropRight - touchX) / 3 * 2, touchY);

            slenderLines.moveTo(touchX, cropTop + (touchY - cropTop) / 3);
            slenderLines.lineTo(cropRight, cropTop + (touchY - cropTop) / 3);

            slenderLines.moveTo(touchX, cropTop + (touchY - cropTop) / 3 * 2);
            slenderLines.lineTo(cropRight, cropTop + (touchY - cropTop) / 3 * 2);

            resizeWidth = cropRight - touchX;
            resizeHeight = touchY - cropTop;
        } else if (dragHandle == 4) { //右下脚
            lines.moveTo(cropLeft, cropTop);
            lines.lineTo(cropLeft, touchY);
            lines.lineTo(touchX, touchY);
            lines.lineTo(touchX, cropTop);
            lines.close();

            slenderLines.moveTo(cropLeft + (touchX - cropLeft) / 3, cropTop);
            slenderLines.lineTo(cropLeft + (touchX - cropLeft) / 3, touchY);

            slenderLines.moveTo(cropLeft + (touchX - cropLeft) / 3 * 2, cropTop);
            slenderLines.lineTo(cropLeft + (touchX - cropLeft) / 3 * 2, touchY);

            slenderLines.moveTo(cropLeft, cropTop + (touchY - cropTop) / 3);
            slenderLines.lineTo(touchX, cropTop + (touchY - cropTop) / 3);

            slenderLines.moveTo(cropLeft, cropTop + (touchY - cropTop) / 3 * 2);
            slenderLines.lineTo(touchX, cropTop + (touchY - cropTop) / 3 * 2);
            resizeWidth = touchX - cropLeft;
            resizeHeight = touchY - cropTop;
        }

        shadowPaint.setStrokeWidth(4);
        canvas.drawPath(path, shadowPaint);
        shadowPaint.setStrokeWidth(8);
        canvas.drawPath(lines, shadowPaint);
        shadowPaint.setStrokeWidth(5);

        canvas.drawPath(slenderLines, shadowPaint);
        // borderPaint is set back to white at width 6 afterwards, because the same paint outlines
        // the cached frame.
        borderPaint.setColor(Color.YELLOW);
        borderPaint.setStrokeWidth(2);
        canvas.drawPath(path, borderPaint);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(6);
        canvas.drawPath(lines, borderPaint);
        borderPaint.setStrokeWidth(3);
        canvas.drawPath(slenderLines, borderPaint);
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 多指触摸
        if (event.getPointerCount() == 2) {
            return handleMultiTouch(event);
        }// 单指触摸
        else if (event.getPointerCount() == 1) {
            return handleSingleTouch(event);
        }

        return false;
    }

    /// <summary>
    /// 单指手势：四种拖拽模式
    /// </summary>
    private boolean handleSingleTouch(MotionEvent event) {
        switch (event.getAction()) {
            // Per-gesture flags reset on each press, and the current rotation becomes the base
            // that a dial turn adds to.
            case MotionEvent.ACTION_DOWN: {
                touchX = event.getX();
                touchY = event.getY();
                moved = false;
                moving = false;
                rotating = false;
                touchActive = true;
                snapped = false;
                initialRotation = this.model.getRotation();
                // 默认设置拖拽手柄为无
                dragHandle = 0;
                // Besides its result, hitTestHandle sets dragHandle to the corner that was hit.
                boolean handleHit = hitTestHandle();
                // 未命中裁剪顶点且在裁剪框外，或超出裁剪框右、上、下边界
                if (!handleHit && (touchX < cropLeft || touchX > cropRight || touchY < cropTop || touchY > cropBottom)) {
                    if (!locked) {
                        // The dial band lies below the box, above indicatorY + 40, and within 40%
                        // of the box width from the centre line; a locked dial ignores it.
                        if (touchY < indicatorY + 40 && touchY > cropBottom && Math.abs(touchX - getWidth() / 2f) < cropWidth * 0.4f) {
                            rotating = true;
                        }
                    }
                    if (touchX > lockRect.left && touchX < lockRect.right && touchY > lockRect.top && touchY < lockRect.bottom) {
                        moving = true;
                        removeCallbacks(longPressRunnable);
                        postDelayed(longPressRunnable, 1000);
                    }
                    return rotating || moving;
                }
                // The listener is notified when a press lands on a corner.
                if (handleHit) {
                    if (listener != null) listener.onClickCropIndicator();
                }

                // Inside the box or on a corner, this switches drawImage to its direct path for
                // the rest of the gesture.
                pinching = true;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // 拖动返回true
                if (!touchActive) return false;
                if (rotating)  // 允许旋转
                {
                    // The turn is the change in angle, measured about the view centre, from the
                    // press point to the current point, added to the rotation at press time.
                    // Because screen y points down, clockwise is positive. For example, moving
                    // from right of centre to below it adds 90.
                    float angle = (float) ((Math.atan2((float) event.getY() - (float) getHeight() / 2, (float) event.getX() - (float) getWidth() / 2) -
                            Math.atan2(touchY - (float) getHeight() / 2, touchX - (float) getWidth() / 2)) * 180 / Math.PI);
                    angle = angle + initialRotation;
                    // An active snap is released once the finger's angle is more than 10 degrees
                    // from the held rotation.
                    if (snapped && Math.abs(model.getRotation() - angle) > 10)
                    {
                        snapHandler.removeMessages(22);
                        snapped = false;
                    }

                    boolean shouldSnap = false;
                    // A snap fires only when the rotation is not already within 5 degrees of a
                    // multiple of 90 and the new angle is. Java's % keeps the sign, so -92 % 90 is
                    // -2.
                    if (!snapped && Math.abs(model.getRotation() % 90) >= 5 && Math.abs(model.getRotation() % 90) <= 85) {
                        if (Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85) {
                            shouldSnap = true;
                        }
                    }
                    // The angle is rounded to the nearest multiple of 90: 87.3 becomes 90, 183
                    // becomes 180, -3 becomes 0 and -87 becomes -90.
                    if (shouldSnap) {
                        if (angle > 0) {
                            if (angle % 90 < 5) {
                                angle = (int) (angle / 90) * 90;
                            } else if (angle % 90 > 85) {
                                angle = (int) (angle / 90) * 90 + 90;
                            }
                        } else {
                            if (angle % 90 > -5) {
                                angle = (int) (angle / 90) * 90;
                            } else if (angle % 90 < -85) {
                                angle = (int) (angle / 90) * 90 - 90;
                            }
                        }
                        TimeUtils.vibrate(getContext());
                        snapped = true;
                        snapHandler.removeMessages(22);
                        snapHandler.sendEmptyMessageDelayed(22, 500);
                        model.setRotation(angle);
                    }
                    // While snapped, finger motion within 10 degrees leaves the model's rotation
                    // unchanged.
                    if (!snapped) {
                        model.setRotation(angle);
                    }
                } else if (dragHandle != 0)  // 允许裁剪
                {
                    moved = true;
                    touchX = event.getX();
                    touchY = event.getY();
                    if (dragHandle == 1) //左上角
                    {
                        if (touchX < cropLeft) touchX = cropLeft;
                        else if (touchX > cropRight - minSize)
                            touchX = cropRight - minSize;
                        if (touchY < cropTop) touchY = cropTop;
                        else if (touchY > cropBottom - minSize)
                            touchY = cropBottom - minSize;
                    } else if (dragHandle == 2) //右上角
                    {
                        if (touchX < cropLeft + minSize) touchX = cropLeft + minSize;
                        else if (touchX > cropRight) touchX = cropRight;
                        if (touchY < cropTop) touchY = cropTop;
                        else if (touchY > cropBottom - minSize)
                            touchY = cropBottom - minSize;
                    } else if (dragHandle == 3) //左下角
                    {
                        if (touchX < cropLeft) touchX = cropLeft;
                        else if (touchX > cropRight - minSize)
                            touchX = cropRight - minSize;
                        if (touchY < cropTop + minSize) touchY = cropTop + minSize;
                        else if (touchY > cropBottom) touchY = cropBottom;
                    } else if (dragHandle == 4) //右下角
                    {
                        if (touchX < cropLeft + minSize) touchX = cropLeft + minSize;
                        else if (touchX > cropRight) touchX = cropRight;
                        if (touchY < cropTop + minSize) touchY = cropTop + minSize;
                        else if (touchY > cropBottom) touchY = cropBottom;
                    }
                } else if (!moving)  // 允许平移
                {
                    float diffX = event.getX() - touchX;
                    float diffY = event.getY() - touchY;

                    // 直接对标准化坐标进行操作
                    float offsetX = diffX * model.getArea().width() / cropWidth;
                    float offsetY = diffY * model.getArea().height() / cropHeight;
                    model.setPivotX(offsetX + model.getPivotX());
                    model.setPivotY(offsetY + model.getPivotY());

                    touchX = event.getX();
                    touchY = event.getY();
                }

                // 避免滑动过小误判点击
                if (!moved) {
                    float sloppiness = 10;
                    if (Math.abs(event.getX() - touchX) > sloppiness || Math.abs(event.getY() - touchY) > sloppiness)
                        moved = true;
                }
                invalidate();
            }
            return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A press on the lock that was neither dragged nor held for a second toggles it.
                if (!moved) if (moving) this.locked = !this.locked;

                // Turns the dragged box into a new crop area and adjusts the scale and pivot so
                // the chosen part of the picture fills the refitted box.
                if (dragHandle != 0 && moved) {
                    RectF area = new RectF(model.getArea());
                    // These are the new box's width and height in area units. Every area this view
                    // sets starts at (0,0), so there right and bottom equal width and height.
                    float w = (resizeWidth / cropWidth) * area.right;
                    float h = (resizeHeight / cropHeight) * area.bottom;
                    // The longer side becomes 1. For example, w 0.8 and h 0.4 give an area of 1 by
                    // 0.5, and w 0.3 and h 0.6 give 0.5 by 1.
                    float s = w / h;
                    if (s > 1) {
                        model.setArea(new RectF(0, 0, 1, h / w));
                    } else {
                        model.setArea(new RectF(0, 0, s, 1));
                    }
                    // r is the zoom needed to fill the new area from the part that was kept. For
                    // example, shrinking a 990x990 box over a 1x1 area to 495x495 keeps the area
                    // at 1x1 and gives r = 2, doubling the scale.
                    float r = model.getArea().width() / (resizeWidth * area.width() / cropWidth);

                    float x1 = 0;
                    float y1 = 0;
                    float x = (float) sourceBitmap.getWidth() / 2f;
                    float y = (float) sourceBitmap.getHeight() / 2f;
                    float ox = (float) sourceBitmap.getWidth() * model.getArea().centerX();
                    float oy = (float) sourceBitmap.getHeight() * model.getArea().centerY();

                    if (dragHandle == 1) { //左上角
                        x1 = (cropRight + touchX) / 2f;
                        y1 = (cropBottom + touchY) / 2f;
                    } else if (dragHandle == 2) { //右上角
                        x1 = (cropLeft + touchX) / 2f;
                        y1 = (cropBottom + touchY) / 2f;
                    } else if (dragHandle == 3) { //左下角
                        x1 = (cropRight + touchX) / 2f;
                        y1 = (cropTop + touchY) / 2f;
                    } else if (dragHandle == 4) { //右下角
                        x1 = (cropLeft + touchX) / 2f;
                        y1 = (cropTop + touchY) / 2f;
                    }
                    // The new box's screen centre is mapped back into source pixels by removing
                    // the box offset, the display scale and the pivot shift. It is then scaled by
                    // r about the bitmap centre to match the new zoom.
                    x1 = x1 - cropLeft;
                    y1 = y1 - cropTop;
                    x1 = x1 / displayScale;
                    y1 = y1 / displayScale;

                    x1 = x1 - (model.getPivotX() - 0.5f) * sourceBitmap.getWidth();
                    y1 = y1 - (model.getPivotY() - 0.5f) * sourceBitmap.getHeight();

                    x1 = (x1 - x) * r + x;
                    y1 = (y1 - y) * r + y;

                    // The pivot is set so the mapped point lands at the centre of the new area.
                    float mx = (x1 - ox) / (float) sourceBitmap.getWidth();
                    float my = (y1 - oy) / (float) sourceBitmap.getHeight();
                    model.setPivotX(0.5f - mx);
                    model.setPivotY(0.5f - my);

                    model.setScale(model.getScale() * r);

                    // Clears the layout so the next draw fits a box to the new area.
                    resetCrop(0);
                }

                // These lines end the gesture mode, then control falls through to the
                // ACTION_OUTSIDE break.
                pinching = false;
                dragHandle = 0;

            }
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Tests each corner's hit area in the order top-left, top-right, bottom-left, bottom-right,
     * and the first match wins. Each area extends a quarter of the corner image's size plus
     * touchSlop from the vertex; a 60 px wide image gives 75 px horizontally.
     */
    private boolean hitTestHandle() {
        // 检查是否触碰到左上角裁剪标记
        if (Math.abs(touchX - cropLeft) < (cornerHalfWidth / 2f + touchSlop) && Math.abs(touchY - cropTop) < (cornerHalfHeight / 2f + touchSlop)) {
            dragHandle = 1;
            return true;
        }
        // 检查是否触碰到右上角裁剪标记
        else if (Math.abs(touchX - cropRight) < (cornerHalfWidth / 2f + touchSlop) && Math.abs(touchY - cropTop) < (cornerHalfHeight / 2f + touchSlop)) {
            dragHandle = 2;
            return true;
        }
        // 检查是否触碰到左下角裁剪标记
        else if (Math.abs(touchX - cropLeft) < (cornerHalfWidth / 2f + touchSlop) && Math.abs(touchY - cropTop - cropHeight) < (cornerHalfHeight / 2f + touchSlop)) {
            dragHandle = 3;
            return true;
        } else if (Math.abs(touchX - cropLeft - cropWidth) < (cornerHalfWidth / 2f + touchSlop) && Math.abs(touchY - cropTop - cropHeight) < (cornerHalfHeight / 2f + touchSlop)) {
            dragHandle = 4;
            return true;
        }

        return false;
    }

    /// <summary>
    /// 多指手势：两指捏合时，进行缩放和旋转
    /// </summary>
    private boolean handleMultiTouch(MotionEvent event) {
        // Masking removes the pointer index bits, so the action is matched whichever finger
        // changed.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // On a second finger landing, single-finger moves stop and the scale, rotation, finger
            // spacing and finger angle are recorded as the baseline.
            case MotionEvent.ACTION_POINTER_DOWN: { // 双指按下：禁止单指操作，记录初始状态
                touchActive = false;
                snapped = false;
                dragHandle = 0;
                pinching = false;
                // 记录初始缩放与旋转
                this.initialScale = model.getScale();
                this.initialRotation = model.getRotation();
                // 记录初始状态参数
                pinchDistance = getPinchDistance(event);
                initialFingerAngle = getPinchAngle(event);
                // 两个触点都须在裁剪框内
                touchX = event.getX(0);
                touchY = event.getY(0);
                // If either finger is outside the box, pinching stays false and the following
                // moves are ignored.
                if (touchX < cropLeft || touchX > cropRight || touchY < cropTop || touchY > cropBottom) {
                    return false;
                }
                touchX = event.getX(1);
                touchY = event.getY(1);
                if (touchX < cropLeft || touchX > cropRight || touchY < cropTop || touchY > cropBottom) {
                    return false;
                }
                pinching = true;
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            // Lifting either finger ends the pinch and cancels any pending snap release.
            case MotionEvent.ACTION_CANCEL: {
                pinching = false;
                snapped = false;
                snapHandler.removeMessages(22);
            }
            return false;
            case MotionEvent.ACTION_MOVE:
                if (!pinching) return false;
                double distance = getPinchDistance(event);
                float scale = model.getScale();

                // After a snap the fields hold -1000, so the next move rebases spacing, angle,
                // rotation and scale on the snapped state instead of the pinch start.
                if (touchX == -1000f && touchY == -1000f) {
                    pinchDistance = distance;
                    initialFingerAngle = getPinchAngle(event);
                    initialRotation = model.getRotation();
                    initialScale = model.getScale();
                    touchX = 0f;
                    touchY = 0f;
                }
                // For example, a spacing of 300 px at the start and 450 px now gives a ratio of
                // 1.5, so the scale becomes 1.5 times the baseline.
                float ratio = (float) (distance / pinchDistance);
                // While snapped, the scale holds until the spacing differs from the baseline by
                // more than 30%.
                if (snapped) {
                    // 当启用吸附后，保持当前scale不变
                    if (ratio < 0.7 || ratio > 1.3) { //捏合手势解除阀值 自由状态无阀值
                        snapHandler.removeMessages(22);
                        snapped = false;
                        scale = initialScale * ratio;
                    }
                } else {
                    scale = initialScale * ratio;
                }


                // 限制缩放范围
                if (scale <= 0.3f) scale = 0.3f;
                else if (scale >= 3.0f) scale = 3f;

                // A locked dial lets a pinch change only the scale.
                if (locked) {
                    model.setScale(scale);
                } else {
                    // The rotation is the baseline plus the change in finger angle, truncated to
                    // whole degrees. For example, a baseline of 30 with fingers turning from 10 to
                    // 55 degrees gives 75.
                    int rotation = (int) (initialRotation + getPinchAngle(event) - initialFingerAngle); //拨盘角度
                    if (snapped && Math.abs(getPinchAngle(event) - initialFingerAngle) > 10)
                    {
                        snapHandler.removeMessages(22);
                        snapped = false;
                    }

                    if (!snapped) {
                        // The same snap rules as the dial apply, using int arithmetic: 88 becomes
                        // 90, -2 becomes 0 and -87 becomes -90.
                        if (Math.abs(model.getRotation() % 90) >= 5 && Math.abs(model.getRotation() % 90) <= 85) {
                            if (Math.abs(rotation % 90) < 5 || Math.abs(rotation % 90) > 85) {
                                snapped = true;
                            }
                        }
                        if (snapped) {
                            if (rotation > 0) {
                                if (rotation % 90 < 5) {
                                    rotation = (int) (rotation / 90) * 90;
                                } else if (rotation % 90 > 85) {
                                    rotation = (int) (rotation / 90) * 90 + 90;
                                }
                            } else {
                                if (rotation % 90 > -5) {
                                    rotation = (int) (rotation / 90) * 90;
                                } else if (rotation % 90 < -85) {
                                    rotation = (int) (rotation / 90) * 90 - 90;
                                }
                            }
                            TimeUtils.vibrate(getContext());
                            snapped = true;
                            snapHandler.sendEmptyMessageDelayed(22, 500);
                            // The sentinel makes the next move take the snapped state as its new
                            // baseline.
                            touchX = -1000f;
                            touchY = -1000f;
                            model.setScale(scale);
                            model.setRotation(rotation);
                        }
                    }
                    if (!snapped) {
                        model.setScale(scale);
                        model.setRotation(rotation);
                    }
                }
                break;
        }

        invalidate(); // 触发重绘
        return true;
    }


    // 计算两指间距离
    private double getPinchDistance(MotionEvent event) {
        // 兼容单指/双指模式
        if (event.getPointerCount() < 2) {
            // With a single pointer it returns the last spacing, or 1 if none, so the ratio's
            // divisor from this path is not zero.
            return pinchDistance > 0 ? pinchDistance : 1; // 返回安全值
        }
        // The pointers at indices 0 and 1 are used, the same pair read in getPinchAngle.
        int disX = Math.abs((int) event.getX(0) - (int) event.getX(1));
        int disY = Math.abs((int) event.getY(0) - (int) event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    // 计算两指连线的角度
    private int getPinchAngle(MotionEvent event) {
        Point pt1 = new Point((int) event.getX(0), (int) event.getY(0));
        Point pt2 = new Point((int) event.getX(1), (int) event.getY(1));

        float deltaX = pt2.x - pt1.x;
        float deltaY = pt2.y - pt1.y;
        return (int) (Math.atan2(deltaY, deltaX) * 180 / Math.PI);
    }

    /**
     * Uses exact float equality against the setBitmap snapshot. The crop area is compared by size
     * only, and the flips are paired crossed, the same way setBitmap stored them.
     */
    public boolean hasChanged() {
        return !(centerX == this.model.getPivotX() &&
                centerY == this.model.getPivotY() &&
                flipVertical == this.model.isFlipHorizontal() &&
                flipHorizontal == this.model.isFlipVertical() &&
                rotation == this.model.getRotation() &&
                scale == this.model.getScale() &&
                cropRegion.width() == this.model.getArea().width() &&
                cropRegion.height() == this.model.getArea().height() &&
                backgroundColor == this.model.getColor());
    }


    /**
     * Writes the setBitmap snapshot back into the model, discarding the edits made through this
     * view since then.
     */
    public void restoreState() {
        this.model.setPivotX(centerX);
        this.model.setPivotY(centerY);
        this.model.setRotation(rotation);
        this.model.setScale(scale);
        this.model.setArea(cropRegion);
        this.model.setFlipHorizontal(flipVertical);
        this.model.setFlipVertical(flipHorizontal);
        this.model.setColor(backgroundColor);
    }

    /**
     * Recycles every bitmap this view decoded or cached and drops pending snap messages. The
     * bitmap passed to setBitmap is not recycled here.
     */
    public void release() {
        for (int i = 0; i < cornerBitmaps.length; i++) {
            cornerBitmaps[i].recycle();
            cornerBitmaps[i] = null;
        }
        cornerBitmaps = null;
        if (cropMaskBitmap != null && !cropMaskBitmap.isRecycled()) {
            cropMaskBitmap.recycle();
            cropMaskBitmap = null;
        }

        if (dialBitmap != null && !dialBitmap.isRecycled()) {
            dialBitmap.recycle();
            dialBitmap = null;
        }
        lockBitmap.recycle();
        lockBitmap = null;
        unlockBitmap.recycle();
        unlockBitmap = null;
        snapHandler.removeCallbacksAndMessages(null);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * onClickCropIndicator is called when a press lands on one of the crop box corners.
     */
    public interface CropListener {
        void onClickCropIndicator();
    }
}
