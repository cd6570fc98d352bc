/*
 * Static helpers that round a bitmap's corners and draw it onto a caller's canvas, with an
 * optional border stroke or a clockwise progress arc. Both draw methods follow the same steps.
 * scaleBitmap sizes the source to width by height. roundBitmapWithBorder or roundCorners then
 * masks it into a fresh ARGB_8888 bitmap, which is drawn and recycled. drawableToBitmap and
 * drawableToSizedBitmap rasterise a Drawable into a new bitmap.
 */
package com.dalrivio.publik.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 *  draw some view of drwable image
 */
public class GraphicsHelper {

    // 给图片添加边框
    public static Bitmap roundBitmapWithBorder(Bitmap bitmap, int radius, int borderWidth, int borderColor) {

        // The output is a new bitmap the size of the input; ARGB_8888 lets the area outside the
        // rounded corners hold alpha 0.
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // 创建一个mask,用于创建圆角
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        canvas.drawARGB(0, 0, 0, 0);
        // This opaque round rect is the mask: only its pixels carry alpha, and radius is used as
        // both the x and y corner radius in pixels.
        canvas.drawRoundRect(rectF, radius, radius, paint);
                //copy bitmap layout mask
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // drawn next shows inside the mask and nothing outside it.
        paint.setXfermode(porterDuffXfermode);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The paint still carries SRC_IN, so the border stroke only lands on pixels already inside
        // the rounded image; with Color.TRANSPARENT, as drawRoundImageWithProgress passes, the
        // stroke leaves those pixels at alpha zero.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return rounded;
    }

    /**
     * Uses the same mask and SRC_IN steps as roundBitmapWithBorder but draws no border;
     * seekBarProgress is used directly as the corner radius in pixels, so 0 gives square corners.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int seekBarProgress) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        canvas.drawRoundRect(rectF, seekBarProgress, seekBarProgress, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return rounded;
    }


    /**
     * Draws nothing when showProgress is false; progress is read as a percentage of a full circle.
     */
    public static void drawProgressArc(Canvas canvas,int width,int height,int borderWidth,int borderColor,boolean showProgress,int progress)
    {
        if (showProgress) {
            // The stroke is centred on the oval edge, so insetting by half its width keeps it
            // inside the width by height area; borderWidth 8 gives an inset of 4 on each side.
            int offset = borderWidth / 2;

            Rect rect = new Rect(offset, offset, width - offset, height - offset);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // Start angle 270 is the top of the oval, and the sweep runs clockwise in integer
            // math, so progress 25 gives 90 degrees and progress 33 gives 11880 / 100 = 118.
            canvas.drawArc(new RectF(rect), 270.0F, 360 * progress / 100, false, paint);
        }
    }

    /**
     * Scales the image to width by height, rounds it with radius shapeSize, draws it over a
     * bgColor rounded rect inset by borderWidth, then draws an optional progress arc along that
     * rect.
     */
    public static void drawRoundImageWithProgress(Canvas canvas, int width, int height, Bitmap bitmap, int shapeSize, int
            borderWidth, int borderColor, int bgColor, boolean showProgress, int progress) {
        Bitmap source = bitmap;
        bitmap= GraphicsHelper.scaleBitmap(bitmap, width,height);
        Bitmap bitmapArr = GraphicsHelper.roundBitmapWithBorder(bitmap, shapeSize, borderWidth, Color.TRANSPARENT);
        // scaleBitmap can return the caller's own bitmap when no resize is needed, so only a
        // separate scaled copy is recycled; this method never recycles the caller's bitmap.
        if (bitmap != source) bitmap.recycle();
        bitmap = bitmapArr;
        //draw rounded rect
        final Rect dstRect = new Rect(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        RectF rectF = new RectF(dstRect);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rectF, shapeSize, shapeSize, paint);
        // A null source rect draws the whole rounded bitmap scaled into dstRect, and a null paint
        // draws it with no transfer mode.
        canvas.drawBitmap(bitmap, null, dstRect, null);
        bitmap.recycle();

        if (showProgress) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // Unlike drawProgressArc, this arc follows dstRect itself with no half-stroke inset,
            // reusing the same paint switched to stroke style.
            canvas.drawArc(new RectF(dstRect), 270.0F, 360 * progress / 100, false, paint);

        }
    }

    //produce round image
    public static void drawRoundImageWithBorder(Canvas canvas, int width, int height, Bitmap bitmap, int borderWidth, int borderColor, int bgColor, int shapeSize) {
        // Scales the image to width by height, rounds it with shapeSize, draws it over a bgColor
        // rounded rect inset by borderWidth, then strokes a borderColor outline along the same
        // rect.
        Bitmap source = bitmap;
        bitmap= GraphicsHelper.scaleBitmap(bitmap, width, height);

        Bitmap rounded = GraphicsHelper.roundCorners(bitmap, shapeSize);
        // Only a scaled copy that is distinct from the caller's bitmap is recycled here.
        if (bitmap != source) bitmap.recycle();
        bitmap = rounded;
        //draw rounded rect
        RectF rectF = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rectF, shapeSize, shapeSize, paint);
        paint.setColor(Color.BLACK);
        Rect rect = new Rect(0, 0, width, height);
        // The source rect covers the whole scaled bitmap, which is exactly width by height, and
        // squeezes it into rectF; width 200 with borderWidth 10 fits 200 pixels into 180.
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        bitmap.recycle();

        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rectF, shapeSize, shapeSize, paint);
    }

    //convert drawable to bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {
        //get intrinsic size
        Rect bounds = drawable.getBounds();
        // Bounds already set on the drawable take priority over its intrinsic size.
        if (bounds != null && !bounds.isEmpty())
            return drawableToSizedBitmap(drawable, bounds.width(), bounds.height());
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1 here, so with
        // empty bounds this method returns null.
        if (intrinsicWidth > 0 && intrinsicHeight > 0)
            return drawableToSizedBitmap(drawable, intrinsicWidth, intrinsicHeight);
        return null;
    }

    public static Bitmap drawableToSizedBitmap(Drawable drawable, int width, int height) {
        // Width and height must be positive, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (drawable instanceof BitmapDrawable){
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b.isRecycled()){
                // a recycled source bitmap cannot be drawn, so give up here
                bitmap.recycle();
                Log.e("GraphicsHelper", "getBitmap:  is recyced");
                return null;
            }
        }
        // This changes the drawable's own bounds, and they stay set after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap srcBm, int newWidth, int newHeight) {
        int width = srcBm.getWidth();
        int height = srcBm.getHeight();
        // The scale factors are per axis and do not keep the aspect ratio: 200 by 100 to 100 by
        // 100 gives 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(srcBm,0,0,width,height,matrix,true);
        return newbm;
    }
}
