/*
 * Shows a fixed crop frame over a dimmed overlay and lets the user pan and pinch-zoom the media
 * rectangle beneath it. The media position is kept in normalizedMediaRect as fractions of the view
 * size. Touch handling updates that rectangle, rotates it by the listener's angle into showRect,
 * and reports fraction rectangles through OnProportionalListener.onChange. initDefaultCrop reads
 * getWidth and getHeight, so it must run after layout; it sizes the frame and centers the media.
 * getMediaCropRectF later turns the frame into fractions of the source media, with rotation and
 * flip applied.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

/**
 * 等比裁剪控制View
 */
public class ProportionalCropView extends View {
    /**
     * Receives tap, down and change callbacks and supplies the angle, flip type and media pixel
     * size; onTouchEvent ignores all input while it is null, but getMediaCropRectF and
     * setShowRectF call it directly.
     */
    private OnProportionalListener listener;

    /**
     * Reused destination rectangle that stretches the shadow bitmap over the whole view in onDraw
     * without allocating each frame.
     */
    private final RectF viewRect = new RectF();

    //裁剪框(px)
    private final RectF cropRect = new RectF();

    //是否响应触摸
    private boolean controlEnabled = true;

    private GestureDetector gestureDetector;
    private Paint shadowPaint;
    /**
     * Created lazily in onDraw as a 200x200 bitmap filled with shadowColor and stretched to the
     * view; setShadowColor clears it so the next draw rebuilds it in the new color.
     */
    private Bitmap shadowBitmap;
    /**
     * DST_OUT keeps the destination only where the source is transparent, so drawing the opaque
     * mask over cropRect removes the shadow inside the frame.
     */
    private PorterDuffXfermode xfermode;
    /**
     * Opaque black bitmap; under DST_OUT only its alpha counts, so its color does not show.
     */
    private Bitmap maskBitmap;
    private Paint borderPaint;

    public ProportionalCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public ProportionalCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Rectangles passed to onChange are fractions of the view width and height; getMediaSize is
     * read as {width, height} of the source media in pixels, and getAngle is compared against 90,
     * 180 and 270.
     */
    public interface OnProportionalListener {
        //点击
        void onClick();
        void onDown();
        void onChange(RectF rectF);

        int getAngle();
        FlipType getFlipType();
        int[] getMediaSize();
    }

    /**
     * cropRect expressed as fractions of the view size, filled in by initDefaultCrop.
     */
    private final RectF normalizedCropRect = new RectF();

    /**
     * Unrotated media bounds as fractions of view width and height; pan and zoom both write here,
     * and pixel rectangles are derived from it with scaleToPixels.
     */
    private final RectF normalizedMediaRect = new RectF();

    /**
     * Set when a second finger goes down and cleared only by the next ACTION_DOWN, so one-finger
     * moves after a pinch are ignored rather than panned from a stale touch-down point.
     */
    private boolean scaling = false;

    /**
     * First finger position at gesture start; pan offsets are measured from here.
     */
    private float touchDownX = 0.0f;
    private float touchDownY = 0.0f;
    /**
     * Snapshot of normalizedMediaRect taken at gesture start; pan and zoom are applied to this
     * snapshot each move rather than added up, so small errors do not build up over a gesture.
     */
    private final RectF savedRect = new RectF();

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            touchDownX = e.getX();
            touchDownY = e.getY();
            // Snapshot taken here because the pan branch restores savedRect and then offsets it on
            // every move.
            savedRect.set(normalizedMediaRect);
            listener.onDown();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            listener.onClick();
            return true;
        }
    }

    /**
     * Distance between the two fingers when the pinch starts; the current distance divided by it
     * gives the zoom factor.
     */
    private double startSpacing;

    private double getSpacing(MotionEvent event) {
        return TimeUtils.getPointerSpacing(event, startSpacing);
    }

    /**
     * Reused for pinch scaling; created in initPaints.
     */
    private Matrix scaleMatrix;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN means Android sends this view no more events of that
        // gesture.
        if (listener == null || !controlEnabled) {
            return false;
        }
        // The detector runs first so that, on ACTION_DOWN, onDown records touchDownX/Y and
        // savedRect before any later move reads them.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        int width = getWidth();
        int height = getHeight();
        // Events with three or more pointers fall to the final else and are rejected.
        if (event.getPointerCount() == 2) {
            // The action is masked because ACTION_POINTER_DOWN carries the pointer index in its
            // upper bits.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                scaling = true;
                savedRect.set(normalizedMediaRect);
                startSpacing = getSpacing(event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Example: fingers start 200 px apart and are now 300 px apart, so scale is 1.5
                // and the saved rectangle grows by 1.5 about its own center.
                float scale = (float) (getSpacing(event) / startSpacing);
                scaleMatrix.reset();
                scaleMatrix.postScale(scale, scale, savedRect.centerX(), savedRect.centerY());
                scaleMatrix.mapRect(normalizedMediaRect, savedRect);

                // Zoom-out floor: the media is scaled back up about its center by the larger of
                // the two shortfall ratios. Example: frame 600x400 and media 500x450 give s =
                // max(1.2, 0.89) = 1.2, which makes the media 600x540.
                if (scale < 1f) {
                    RectF scaledPixelRect = scaleToPixels(normalizedMediaRect, width, height);
                    if (scaledPixelRect.width() < cropRect.width() || scaledPixelRect.height() < cropRect.height()) {
                        float s = Math.max(cropRect.width() / scaledPixelRect.width(), cropRect.height() / scaledPixelRect.height());
                        scaleMatrix.reset();
                        scaleMatrix.postScale(s, s, normalizedMediaRect.centerX(), normalizedMediaRect.centerY());
                        scaleMatrix.mapRect(normalizedMediaRect, normalizedMediaRect);
                    }
                }

                //normalizedMediaRect 旋转
                int rotate = listener.getAngle();
                setRotatedShowRect(rotate, normalizedMediaRect);
                invalidate();


                //下面是为了输出真实值
                RectF scaledMediaRect = scaleToPixels(normalizedMediaRect, width, height);
                //逆向旋转
                scaledMediaRect = rotateRect(rotate, rotateRect(-rotate, rotateRect(-rotate, scaledMediaRect)));
                //转换成 百分比显示
                scaledMediaRect = pixelsToFraction(scaledMediaRect, width, height);
                // Reports the media rectangle as fractions of the view after the rotation chain on
                // the line above.
                listener.onChange(scaledMediaRect);
            }
        } else if (event.getPointerCount() == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                scaling = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (scaling) {
                    return false;
                }
                // The drag distance becomes a fraction of the view. Example: a 100 px drag on a
                // 1000 px wide view gives dx = 0.1.
                float dx = (event.getX() - touchDownX) / width;
                float dy = (event.getY() - touchDownY) / height;
                // Offsets are applied to the snapshot, not the current rectangle, so each move
                // uses the total distance from touch-down.
                normalizedMediaRect.set(savedRect);
                normalizedMediaRect.offset(dx, dy);

                //normalizedMediaRect 旋转
                int rotate = listener.getAngle();
                setRotatedShowRect(rotate, normalizedMediaRect);
                invalidate();

                //下面是为了输出真实值
                RectF scaledMediaRect = scaleToPixels(normalizedMediaRect, width, height);
                //逆向旋转
                scaledMediaRect = rotateRect(rotate, rotateRect(-rotate, rotateRect(-rotate, scaledMediaRect)));
                //转换成 百分比显示
                scaledMediaRect = pixelsToFraction(scaledMediaRect, width, height);
                listener.onChange(scaledMediaRect);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int rotate = listener.getAngle();
                //转换成绝对值
                RectF scaledMediaRect = scaleToPixels(normalizedMediaRect, width, height);
                // Snaps the media so it covers the frame. Example: media left at 120 with frame
                // left at 100 shifts the media 20 px left. Left and top are checked before right
                // and bottom, so media narrower than the frame would end up aligned to the frame's
                // right or bottom edge.
                if (scaledMediaRect.left > cropRect.left) {
                    scaledMediaRect.offset(cropRect.left - scaledMediaRect.left, 0);
                }
                if (scaledMediaRect.top > cropRect.top) {
                    scaledMediaRect.offset(0, cropRect.top - scaledMediaRect.top);
                }
                if (scaledMediaRect.right < cropRect.right) {
                    scaledMediaRect.offset(cropRect.right - scaledMediaRect.right, 0);
                }
                if (scaledMediaRect.bottom < cropRect.bottom) {
                    scaledMediaRect.offset(0, cropRect.bottom - scaledMediaRect.bottom);
                }

                //逆向旋转
                RectF rotateRect = rotateRect(-rotate, scaledMediaRect);
                // Reported rectangle is turned by -rotate about its center and divided by the view
                // size.
                listener.onChange(pixelsToFraction(rotateRect, width, height));

                //turn to fraction and keep normalized
                normalizedMediaRect.set(pixelsToFraction(scaledMediaRect, width, height));

                // Keeps showRect in step with the snapped unrotated rectangle.
                setRotatedShowRect(rotate, normalizedMediaRect);
                invalidate();
            }
        } else {
            return false;
        }
        return true;
    }

    //normalizedMedia 按当前旋转角度显示
    private void setRotatedShowRect(int rotate, RectF showRect) {
        // Converts to pixels and turns by -rotate about the rectangle's own center; mapRect
        // returns the axis-aligned bounds, so at 90 or 270 the width and height swap.
        RectF needShowRect = scaleToPixels(showRect, getWidth(), getHeight());
        RectF rotateRect = rotateRect(-rotate, needShowRect);
        this.showRect.set(rotateRect);
    }

    /**
     * Returns a new rectangle; a zero width or height gives Infinity or NaN under float division.
     */
    public RectF pixelsToFraction(RectF rectF, int width, int height) {
        return new RectF(
                rectF.left / width,
                rectF.top / height,
                rectF.right / width,
                rectF.bottom / height
        );
    }

    /**
     * Shared by every rotateRect call, which resets it before use.
     */
    private Matrix rotateMatrix = new Matrix();


    /**
     * Result keeps the same center. Example: a 400x200 rectangle centered at (300,300) turned by
     * 90 gives 200x400 centered at (300,300).
     */
    private RectF rotateRect(int angle, RectF originRect) {
        rotateMatrix.reset();
        rotateMatrix.postRotate(angle, originRect.centerX(), originRect.centerY());
        RectF rotatedRect = new RectF();
        rotateMatrix.mapRect(rotatedRect, originRect);
        return rotatedRect;
    }

    /**
     * Inverse of pixelsToFraction; allocates a new rectangle on each call.
     */
    public RectF scaleToPixels(RectF normalizedRect, int width, int height) {
        return new RectF(
                normalizedRect.left * width,
                normalizedRect.top * height,
                normalizedRect.right * width,
                normalizedRect.bottom * height
        );
    }

    /**
     * First expresses the frame relative to the media rectangle (0..1 when fully inside), then
     * scales it to media pixels. Next it maps the result back to the unrotated source, mirrors it
     * for flips, and divides by the source size. Example: media 0..1000 by 0..500 view px with
     * frame 250..750 by 0..500 gives 0.25..0.75 by 0..1.
     */
    public RectF getMediaCropRectF() {
        int rotate = listener.getAngle();
        int[] mediaSize = listener.getMediaSize();
        RectF mediaRect = scaleToPixels(normalizedMediaRect, getWidth(), getHeight());
        float mediaWidth = mediaRect.width();
        float mediaHeight = mediaRect.height();
        RectF cropRF = new RectF(
                (cropRect.left - mediaRect.left) / mediaWidth,
                (cropRect.top - mediaRect.top) / mediaHeight,
                (cropRect.right - mediaRect.left) / mediaWidth,
                (cropRect.bottom - mediaRect.top) / mediaHeight
        );
        // At 90 or 270 the displayed media is as wide as the source is tall, so the scale factors
        // are swapped.
        if (rotate == 90 || rotate == 270) {
            cropRF = scaleToPixels(cropRF, mediaSize[1], mediaSize[0]);
        } else {
            cropRF = scaleToPixels(cropRF, mediaSize[0], mediaSize[1]);
        }
        int width = mediaSize[0];
        int height = mediaSize[1];


        rotate = listener.getAngle();
        RectF rotateF = null;
        // Each branch maps the displayed rectangle into source coordinates; at 90 and 270 its
        // width and height swap.
        if (rotate == 90) {
            float left = width - cropRF.bottom;
            float top = cropRF.left;
            rotateF = new RectF(left, top, left + cropRF.height(), top + cropRF.width());
        } else if (rotate == 180) {
            float left = width - cropRF.right;
            float top = height - cropRF.bottom;
            rotateF = new RectF(left, top, left + cropRF.width(), top + cropRF.height());
        } else if (rotate == 270) {
            float left = cropRF.top;
            float top = height - cropRF.right;
            rotateF = new RectF(left, top, left + cropRF.height(), top + cropRF.width());
        } else {
            rotateF = new RectF(cropRF.left, cropRF.top, cropRF.right, cropRF.bottom);
        }

        FlipType flipType = listener.getFlipType();
        // Both flip branches take their edges from cropRF, the rectangle before rotation, and
        // mirror them across the source height or width.
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flipType == FlipType.FLIP_TYPE_VERTICAL) {
            float top = cropRF.top;
            float bottom = cropRF.bottom;
            rotateF.top = height - bottom;
            rotateF.bottom = height - top;
        }
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            float left = cropRF.left;
            float right = cropRF.right;
            rotateF.left = width - right;
            rotateF.right = width - left;
        }

        // Divides by the source width and height so the result is fractional.
        RectF fractionCropF = new RectF(
                rotateF.left / width,
                rotateF.top / height,
                rotateF.right / width,
                rotateF.bottom / height
        );

        return fractionCropF;
    }

    /**
     * showRatio 0 means the view's own aspect ratio. The frame is the largest rectangle of that
     * ratio inside the view inset 20 px per side. The media then matches the frame's height when
     * it is wider than the ratio, otherwise its width. Example: a 1080x1920 view with ratio 1
     * gives frame 20..1060 by 440..1480. A 1920x1080 media then gets horizontal fractions 0.5 ±
     * 0.856, overhanging both sides.
     */
    public RectF initDefaultCrop(float showRatio, MediaObject mediaObject) {

        int width = getWidth();
        int height = getHeight();

        float viewRatio = width * 1.0f / height;
        float targetRatio = showRatio == 0 ? viewRatio : showRatio;
        float showWidth = width - 40;
        float showHeight = height - 40;
        float viewHeight;
        float viewWidth;
        if (showWidth * 1.0f / showHeight > targetRatio) {
            viewHeight = showHeight;
            viewWidth = showHeight * targetRatio;
        } else {
            viewWidth = showWidth;
            viewHeight = showWidth / targetRatio;
        }
        cropRect.set(width / 2f - viewWidth / 2f,
                height / 2f - viewHeight / 2f,
                width / 2f + viewWidth / 2f,
                height / 2f + viewHeight / 2f);
        normalizedCropRect.set(
                cropRect.left / width,
                cropRect.top / height,
                cropRect.right / width,
                cropRect.bottom / height
        );
        Log.e("ProportionalCropView", "initDefaultCrop: " + cropRect + " " + normalizedCropRect);

        float mediaRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        RectF mediaRect = new RectF();
        if (mediaRatio > targetRatio) {
            float h = cropRect.height() / height / 2;
            float w = cropRect.height() * mediaRatio / width / 2;
            mediaRect.set(0.5f - w, 0.5f - h, 0.5f + w, 0.5f + h);
        } else {
            float w = cropRect.width() / width / 2;
            float h = cropRect.width() / mediaRatio / height / 2;
            mediaRect.set(0.5f - w, 0.5f - h, 0.5f + w, 0.5f + h);
        }
        Log.e("ProportionalCropView", "initDefaultCrop: " + mediaRect);
        normalizedMediaRect.set(mediaRect);
        invalidate();
        //turn to pixels
        mediaRect = scaleToPixels(mediaRect, getWidth(), getHeight());
        return new RectF(mediaRect);
    }

    /**
     * Also builds the gesture detector and scale matrix, so constructors must call this before any
     * touch arrives.
     */
    private void initPaints(Context context) {
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(ContextCompat.getColor(context, R.color.fragment_titlebar_bg));

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        gestureDetector = new GestureDetector(context, new MyGestureDetector());

        // Starts with the same color resource as shadowPaint; setShadowColor changes only this
        // field.
        shadowColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
        scaleMatrix = new Matrix();
    }

    /**
     * Order matters: the shadow covers the view, then the mask with DST_OUT clears the frame area.
     * The xfermode is removed before the border so the outline draws normally.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowBitmap == null) {
            shadowBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            new Canvas(shadowBitmap).drawColor(shadowColor);
        }
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            new Canvas(maskBitmap).drawColor(Color.BLACK);
        }
        viewRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(shadowBitmap, null, viewRect, shadowPaint);
        shadowPaint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, null, cropRect, shadowPaint);
        shadowPaint.setXfermode(null);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(cropRect, 4, 4, borderPaint);
    }

    private int shadowColor;

    // 蒙层的颜色
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        this.shadowBitmap = null;
        invalidate();
    }

    /**
     * With false, onTouchEvent returns false for every event.
     */
    public void setControl(boolean enabled) {
        controlEnabled = enabled;
    }


    public void setListener(OnProportionalListener listener) {
        this.listener = listener;
    }

    //需要显示的图片范围
    private RectF showRect = new RectF();

    /**
     * Takes a pixel rectangle, turns it by the listener's angle, and stores the result as the
     * media fractions, so at 90 or 270 its width and height end up swapped.
     */
    public void setShowRectF(RectF showRectF) {
        int rotate = listener.getAngle();
        setRotatedShowRect(rotate, showRectF);
        normalizedMediaRect.set(pixelsToFraction(showRect, getWidth(), getHeight()));
        invalidate();
    }
}
