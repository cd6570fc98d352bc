/*
 * Lets the user pick a color from a bitmap that is shown rotated and cropped inside the view.
 * Touch points are rotated back by the stored rotation around the crop center, shifted by the crop
 * offset and clamped into the bitmap before a pixel is read. The clamped point is then mapped
 * forward again, so the cursor stays over the image. The picked color is stored in selectedColor
 * and passed to the listener, and onDraw shows a crosshair and a color bubble above the cursor.
 * Touches and drawing do nothing until setOriginalDrawable supplies a bitmap, and a Handler hides
 * the bubble one second after the finger lifts.
 */
package com.dalrivio.lite.ui.color;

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

import com.dalrivio.lite.R;

public class TextColorpickerView extends View {
    /**
     * Message code for the delayed bubble hide; ACTION_DOWN removes any pending one, so a new
     * touch keeps the bubble visible.
     */
    private static final int TYPE_HIDDEN_ZOOM_VIEW = 45;
    private Paint paint;
    /**
     * Refreshed by setOriginalDrawable and by every touch event; it is the fill color of the
     * bubble.
     */
    private int selectedColor = -1;
    private PorterDuffXfermode xferMode;
    private Bitmap bubbleBitmap;
    private Bitmap bubbleBitmapPressed;
    private Point cursorPoint;
    /**
     * Angle in degrees around center that maps bitmap space to screen space; it is negated to map
     * back.
     */
    private float rotation = 0;
    /**
     * Crop's left edge in view pixels, subtracted from an unrotated point to get the bitmap column
     * (offsetY does the same for rows).
     */
    private float offsetX;
    private float offsetY;
    private Matrix matrix;
    /**
     * Crop center in view pixels, used as the pivot for both rotations.
     */
    private float[] center;
    private Bitmap sourceBitmap;
    private ColorSelectListener listener;

    /**
     * Gates the crosshair and bubble in onDraw; the handler clears it, and ACTION_DOWN,
     * setListener and setShowZoom can set it again.
     */
    private boolean zoomVisible = true;

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns 0 when no bitmap is set; callers must pass in-range coordinates, which getColor and
     * onTouchEvent ensure by clamping.
     */
    private int pickPixel(int x, int y) {
        if (sourceBitmap != null) {
            return sourceBitmap.getPixel(x, y);
        }
        return 0;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.FILL);

        center = new float[2];
        // Only read once a bitmap is set, and setOriginalDrawable moves it to the crop center
        // first.
        cursorPoint = new Point(500, 500);
        matrix = new Matrix();

        // DST_IN keeps destination pixels only where the source is opaque; onDraw uses it to cut
        // the color fill to the bubble's shape.
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble);
        bubbleBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble_p);
    }

    /**
     * 获取拾取的颜色
     *
     * @return color
     */
    public int getColor() {
        // Without a bitmap this yields 0 through pickPixel.
        if (sourceBitmap == null) {
            return pickPixel(cursorPoint.x, cursorPoint.y);
        }
        float[] pt = {cursorPoint.x, cursorPoint.y};
        matrix.reset();
        // Undo the screen rotation around the crop center so the cursor is expressed in unrotated
        // crop space.
        matrix.setRotate(-rotation, center[0], center[1]);
        matrix.mapPoints(pt);
        // Clamping keeps getPixel in range: with a 200 px wide bitmap and offsetX 50, a point at x
        // 300 gives 250, which is clamped to 199.
        int x = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, pt[0] - offsetX));
        int y = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, pt[1] - offsetY));
        return pickPixel(x, y);
    }

    /**
     * 获取拾取的颜色
     *
     * @return color
     */
    public int getSelectColor() {
        return selectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before a bitmap is set or while the bubble is hidden.
        if (sourceBitmap != null && zoomVisible) {
            paint.setColor(Color.WHITE);
            // Four white segments running from 6 to 16 px off the cursor form a crosshair with an
            // open center.
            canvas.drawLine(cursorPoint.x - 16, cursorPoint.y, cursorPoint.x - 6, cursorPoint.y, paint);
            canvas.drawLine(cursorPoint.x + 6, cursorPoint.y, cursorPoint.x + 16, cursorPoint.y, paint);
            canvas.drawLine(cursorPoint.x, cursorPoint.y - 16, cursorPoint.x, cursorPoint.y - 6, paint);
            canvas.drawLine(cursorPoint.x, cursorPoint.y + 6, cursorPoint.x, cursorPoint.y + 16, paint);

            // Bubble sized like the pressed bitmap, centered horizontally on the cursor, with its
            // bottom 52 px above it.
            RectF bound = new RectF(
                    cursorPoint.x - bubbleBitmapPressed.getWidth() / 2.0f,
                    cursorPoint.y - bubbleBitmapPressed.getHeight() - 52,
                    cursorPoint.x + bubbleBitmapPressed.getWidth() / 2.0f,
                    cursorPoint.y - 52);

            // The fill and mask are composited in a separate layer, so DST_IN clips only the fill
            // and not what is already on the canvas; the layer reaches 300 px past each edge.
            int saveCount = canvas.saveLayer(-300, -300, getWidth()+300, getHeight()+300, paint, Canvas.ALL_SAVE_FLAG);
            paint.setColor(selectedColor);
            // The fill is inset 2 px so the color stays inside the outline drawn afterwards.
            canvas.drawRect(new RectF(bound.left+2, bound.top+2, bound.right-2, bound.bottom-2), paint);
            paint.setXfermode(xferMode);
            canvas.drawBitmap(bubbleBitmap, null, bound, paint);
            // Reset the mode before reuse, otherwise the next frame's crosshair would also be
            // masked.
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
            paint.setColor(Color.WHITE);
            // The outline bitmap is drawn over the masked fill, outside the layer.
            canvas.drawBitmap(bubbleBitmapPressed, null, bound, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even without a bitmap, so the gesture stays with this view.
        if (sourceBitmap == null) {
            return true;
        }
        int px = (int) event.getX();
        int py = (int) event.getY();
        matrix.reset();
        matrix.setRotate(-rotation, center[0], center[1]);
        float[] dst = {px, py};
        float[] pxpy = {px, py};

        // Same inverse mapping as getColor, applied to the touch point and then clamped into the
        // bitmap.
        matrix.mapPoints(pxpy, dst);
        pxpy[0] = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, pxpy[0] - offsetX));
        pxpy[1] = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, pxpy[1] - offsetY));

        final int selectColor = pickPixel((int) pxpy[0], (int) pxpy[1]);

        // Back to view space before rotation; the forward rotation then places the cursor over the
        // clamped pixel, so dragging past the image edge leaves the cursor at the edge.
        int curX = (int) (pxpy[0] + offsetX);
        int curY = (int) (pxpy[1] + offsetY);

        dst[0] = curX;
        dst[1] = curY;//position
        matrix.reset();
        matrix.setRotate(rotation, center[0], center[1]);
        matrix.mapPoints(pxpy, dst);
        cursorPoint.set((int) (pxpy[0]), (int) (pxpy[1]));

        // The listener fires on every touch event, moves included, not only on release.
        selectedColor = selectColor;
        if (listener != null) {
            listener.onColorSelected(selectColor);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.removeMessages(TYPE_HIDDEN_ZOOM_VIEW);
            // Hides the bubble one second after the finger lifts.
            handler.sendEmptyMessageDelayed(TYPE_HIDDEN_ZOOM_VIEW, 1000);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeMessages(TYPE_HIDDEN_ZOOM_VIEW);
            zoomVisible = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onUp();
            }
        }
        invalidate();
        return true;
    }

    public void setListener(ColorSelectListener listener) {
        this.zoomVisible = true;
        this.listener = listener;
    }

    public interface ColorSelectListener {
        void onColorSelected(int color);
        void onUp();
    }

    /**
     * Created on the thread that builds the view, so hide messages run there; only
     * TYPE_HIDDEN_ZOOM_VIEW is acted on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TYPE_HIDDEN_ZOOM_VIEW) {
                zoomVisible = false;
                invalidate();
            }
            return false;
        }
    });

    /**
     * crop holds fractions of width and height; null or empty means the full area. Example: crop
     * (0.25, 0, 0.75, 1) at 400 x 300 gives center (200, 150), offsetX 100 and offsetY 0.
     */
    public void setOriginalDrawable(Bitmap originalDrawable, float rotation, RectF crop,
                                    int width, int height) {
        if (originalDrawable == null || originalDrawable.isRecycled()) {
            return;
        }

        sourceBitmap = Bitmap.createBitmap(originalDrawable);
        if (crop == null || crop.isEmpty()) {
            crop = new RectF(0, 0, 1, 1);
        }
        center[0] = crop.centerX() * width;
        center[1] = crop.centerY() * height;
        cursorPoint.set((int)center[0], (int)center[1]);
        offsetX = crop.left * width;
        offsetY = crop.top * height;
        // This runs before the new rotation is stored, but the cursor sits on the pivot, which any
        // rotation maps to itself, so the result is the same.
        selectedColor = getColor();
        // Normalize into 0..360 and invert: 90 gives 270, -90 gives 90, and 0 gives 360, which
        // acts like 0.
        this.rotation = 360 - ((rotation % 360) + 360) % 360;
        invalidate();
    }

    /**
     * 显示默认拾取颜色提示
     */
    public void setShowZoom(boolean show) {
        // A pending hide message is not removed here, so it can still hide the bubble afterwards.
        this.zoomVisible = show;
        invalidate();
    }
}
