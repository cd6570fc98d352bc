/*
 * Lets the user pick a colour from a bitmap that is shown, rotated, inside a region of a canvas.
 * setOriginalDrawable stores the bitmap, the region offset, the rotation pivot and the angle. Each
 * touch is rotated back about the pivot and shifted by the offset into bitmap pixels, clamped to
 * the bitmap and sampled. The sampled point is then mapped forward again, so the crosshair sits on
 * the pixel that was read. While showZoom is true, onDraw paints the crosshair and a bubble filled
 * with the sampled colour; a handler message hides the bubble one second after the finger lifts.
 * Until a bitmap is set, touches are consumed without effect and nothing is drawn.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;

import java.util.List;

public class TextColorpickerView extends View {
    private Bitmap sourceBitmap;
    private Paint paint;
    private Point selectPoint; // 选中点的绝对坐标
    private int selectColor = Color.WHITE; // 选中点的颜色
    private Matrix matrix; // 用于坐标点变化
    private float[] centerPoint; // 默认待识别区域中心的坐标
    private PorterDuffXfermode xfermode;
    private Bitmap bubbleBitmap;
    private Bitmap bubbleBitmapP;
    /**
     * Stored in (0, 360] as 360 minus the normalised input angle; see setOriginalDrawable.
     */
    private float rotation = 0;
    private boolean showZoom = true;
    private float offsetX; // 识别区域左上角相对画布的偏移
    private float offsetY; // 识别区域左上角相对画布的偏移

    private ColorListener listener;

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Created without an explicit looper, so it uses the looper of the thread that constructs the
     * view. Message 45 is the delayed hiding of the bubble.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 45) {
                showZoom = false;
                invalidate();
            }
            return false;
        }
    });

    private int getPixelAt(int x, int y) {
        // Bitmap.getPixel throws for coordinates outside the bitmap, so each caller here clamps
        // first. With no bitmap the result is 0.
        if (sourceBitmap != null) {
            return sourceBitmap.getPixel(x, y);
        }
        return 0;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.FILL);

        centerPoint = new float[2];

        // Placeholder until setOriginalDrawable moves it to the region centre.
        selectPoint = new Point(500, 500);
        matrix = new Matrix();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble);
        bubbleBitmapP = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble_p);
    }

    public int getColor() {
        if (sourceBitmap == null) {
            return getPixelAt(selectPoint.x, selectPoint.y);
        }
        // selectPoint is in view coordinates: mapped back into bitmap pixels as a touch is.
        float[] map = {selectPoint.x, selectPoint.y};
        matrix.reset();
        matrix.setRotate(-rotation, centerPoint[0], centerPoint[1]);
        matrix.mapPoints(map);
        // For a bitmap 300 px wide with offsetX 200, a mapped x of 520 gives 320, which is clamped
        // to 299.
        int x = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, map[0] - offsetX));
        int y = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, map[1] - offsetY));
        return getPixelAt(x, y);
    }

    public int getSelectColor() {
        return selectColor;
    }

    /**
     * 判断当前点是否在多边形之内
     */
    public boolean isCoordinatePoint(Point point, List<Point> polygonPoints) {
        double x1 = 0;
        double y1 = 0;
        double x2 = 0;
        double y2 = 0;

        double x = point.x;
        double y = point.y;

        if (polygonPoints.size() < 3) {
            return false;
        }

        int intersectCount = 0;
        for (int i = 0, len = polygonPoints.size(); i < len; i++) {
            if (i == len - 1) {
                x1 = polygonPoints.get(i).x;
                y1 = polygonPoints.get(i).y;

                x2 = polygonPoints.get(0).x;
                y2 = polygonPoints.get(0).y;
            } else {
                x1 = polygonPoints.get(i).x;
                y1 = polygonPoints.get(i).y;

                x2 = polygonPoints.get(i + 1).x;
                y2 = polygonPoints.get(i + 1).y;
            }
            // Casts a ray to the left of the point and counts the edges it crosses. The half-open
            // test counts a vertex shared by two edges only once, and a horizontal edge never
            // passes it.
            if ((y >= y1 && y < y2) || (y >= y2 && y < y1)) {
                if (Math.abs(y1 - y2) > 0) {
                    // The x of the edge at height y, found by linear interpolation between the
                    // edge's two ends.
                    double x0 = (x1 - ((x1 - x2) * (y1 - y)) / (y1 - y2));
                    if (x0 < x) {
                        intersectCount++;
                    }
                }
            }
        }
        // An odd count means inside. For the square (0,0), (10,0), (10,10), (0,10) and the point
        // (5,5), only the left edge gives x0 = 0 < 5, so the count is 1.
        return intersectCount % 2 != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null && showZoom) {
            paint.setColor(Color.WHITE);
            // The four arms run from 6 to 16 px out from the point, leaving a gap so the picked
            // pixel itself stays visible.
            canvas.drawLine(selectPoint.x - 16, selectPoint.y, selectPoint.x - 6, selectPoint.y, paint);
            canvas.drawLine(selectPoint.x + 6, selectPoint.y, selectPoint.x + 16, selectPoint.y, paint);
            canvas.drawLine(selectPoint.x, selectPoint.y - 16, selectPoint.x, selectPoint.y - 6, paint);
            canvas.drawLine(selectPoint.x, selectPoint.y + 6, selectPoint.x, selectPoint.y + 16, paint);

            // The bubble is centred horizontally on the point, and its bottom sits 52 px above it.
            RectF rectF = new RectF(selectPoint.x - bubbleBitmapP.getWidth() / 2f, selectPoint.y - bubbleBitmapP.getHeight() - 52, selectPoint.x + bubbleBitmapP.getWidth() / 2f, selectPoint.y - 52);
            // An offscreen layer, 300 px larger than the view on each side, makes DST_IN mask only
            // the rect drawn into it, not whatever lies beneath the view.
            int mClip = canvas.saveLayer(-300, -300, getWidth() + 300, getHeight() + 300, paint, Canvas.ALL_SAVE_FLAG);
            paint.setColor(selectColor);
            canvas.drawRect(new RectF(rectF.left + 2, rectF.top + 2, rectF.right - 2, rectF.bottom - 2), paint);
            paint.setXfermode(xfermode);
            // DST_IN keeps the coloured rect only where the bubble bitmap is opaque, so the colour
            // takes the bubble's shape.
            canvas.drawBitmap(bubbleBitmap, null, rectF, paint);
            // Reset because the same paint then draws the outline bitmap and the crosshair.
            paint.setXfermode(null);
            canvas.restoreToCount(mClip);
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(bubbleBitmapP, null, rectF, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();


        // Undoes the rotation about the region centre, then subtracts the region offset to reach
        // bitmap pixels.
        matrix.reset();
        matrix.setRotate(-rotation, centerPoint[0], centerPoint[1]);
        float[] origin = new float[]{x, y};
        float[] map = new float[2];
        matrix.mapPoints(map, origin);
        float cx = map[0];
        float cy = map[1];

        cx = Math.max(0, Math.min(sourceBitmap.getWidth() - 1, cx - offsetX));
        cy = Math.max(0, Math.min(sourceBitmap.getHeight() - 1, cy - offsetY));

        int cxInt = (int) cx;
        int cyInt = (int) cy;

        // The pixel is read at the clamped, truncated position, so the crosshair stays on the
        // bitmap even when the finger moves off it.
        selectColor = getPixelAt(cxInt, cyInt);
        // Back to canvas coordinates, then rotated forward by the stored angle into view
        // coordinates.
        cxInt = (int) (cxInt + offsetX);
        cyInt = (int) (cyInt + offsetY);

        origin[0] = cxInt;
        origin[1] = cyInt;

        matrix.reset();
        matrix.setRotate(rotation, centerPoint[0], centerPoint[1]);
        matrix.mapPoints(map, origin);
        selectPoint.set((int) map[0], (int) map[1]);
        if (listener != null) {
            // Fires on every event, so on a press it comes before onDown, and on release it comes
            // before onUp.
            listener.onColorSelected(selectColor);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Removing first leaves only one hide pending and restarts the one-second wait.
            handler.removeMessages(45);
            handler.sendEmptyMessageDelayed(45, 1000);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onDown();
            }
            // A new press cancels any pending hide and shows the bubble again.
            handler.removeMessages(45);
            showZoom = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onUp();
            }
        }
        invalidate();

        return true;
    }

    public void recycler() {
        // Clears pending hide messages so that none arrives later.
        handler.removeCallbacksAndMessages(null);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.isRecycled();
        }
    }

    public interface ColorListener {

        void onDown();

        void onUp();

        void onColorSelected(int color);
    }

    public void setListener(ColorListener listener) {
        // Setting a listener also turns the bubble back on.
        showZoom = true;
        this.listener = listener;
    }

    /**
     * @param sourceBitmap 图片
     * @param rotation     旋转角度
     * @param recognRectF  识别区域
     * @param canvasWidth  画布宽
     * @param canvasHeight 画布高
     */
    public void setOriginalDrawable(Bitmap sourceBitmap, float rotation, RectF recognRectF, int canvasWidth, int canvasHeight) {
        // A null or recycled bitmap is ignored, and the previous state is kept.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            this.sourceBitmap = Bitmap.createBitmap(sourceBitmap);

            if (recognRectF == null || recognRectF.isEmpty()) {
                recognRectF = new RectF(0, 0, 1, 1);
            }

            // The region is given as fractions of the canvas: (0.25, 0.1, 0.75, 0.5) on an 800 by
            // 1000 canvas gives centre (400, 300) and offset (200, 100). A null or empty region
            // becomes the whole canvas.
            centerPoint[0] = recognRectF.centerX() * canvasWidth;
            centerPoint[1] = recognRectF.centerY() * canvasHeight;

            selectPoint.set((int) (centerPoint[0]), (int) centerPoint[1]);

            offsetX = recognRectF.left * canvasWidth;
            offsetY = recognRectF.top * canvasHeight;

            // Rotating about the centre leaves the centre where it is, so this reads the pixel at
            // the centre minus the offset, whatever angle is stored.
            selectColor = getColor();

            // Normalises the angle into [0, 360), then stores 360 minus it: -90 becomes 270 and
            // then 90, while 0 becomes 360.
            this.rotation = 360 - ((rotation) % 360 + 360) % 360;
            invalidate();
        }
    }

    public void setShowZoom(boolean showZoom) {
        this.showZoom = showZoom;
        invalidate();
    }

}
