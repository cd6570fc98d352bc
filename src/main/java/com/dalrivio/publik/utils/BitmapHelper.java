/*
 * Makes rounded-corner copies of bitmaps and draws them onto a caller's canvas, optionally with a
 * background, border or progress arc, and also converts drawables to bitmaps and scales bitmaps.
 * Rounding draws an opaque black rounded rect into a transparent ARGB_8888 bitmap of the same
 * size, then draws the source over it with SRC_IN, so only pixels inside the shape stay. The draw
 * methods first scale the source to w×h, round that copy, recycle each intermediate they created,
 * and then draw into a target inset by strokeWidth. Bitmaps returned by the public methods are new
 * and belong to the caller.
 */
package com.dalrivio.publik.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class BitmapHelper {
    private static float cornerRadius = 10;
    private static float strokeWidth = 10;
    private static int padding = 7;

    /**
     * 圆角图片（带周边框）
     *
     * @param bitmap       源图片
     * @param pixels       圆角半径
     * @param strokeWidth  边框宽度
     * @param strokeColor  边框颜色
     * @return 圆角图片
     */
    public static Bitmap roundedBorderBitmap(Bitmap bitmap, int pixels,
                                             int strokeWidth, int strokeColor) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);

        // Only the alpha of this black shape matters, because it is the mask that the SRC_IN draw
        // below keeps.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN the result is the source scaled by the destination alpha, so source pixels
        // outside the mask drop out. The mask must already be drawn, or nothing would remain.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // 画边
        paint.setStyle(Style.STROKE);
        // The paint still has SRC_IN, so the stroke colour only lands where the rounded image
        // already has alpha. With Color.TRANSPARENT, as drawRoundedProgressBitmap passes, this
        // band is cleared instead of painted.
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the bitmap's edge, so half of it is clipped away: strokeWidth
        // 10 leaves a 5 px band inside.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return output;
    }

    /**
     * 圆角图片
     *
     * @param bitmap 源图片
     * @param pixels 圆角半径
     * @return 圆角图片
     */
    public static Bitmap roundedBitmap(Bitmap bitmap, int pixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        paint.setColor(color);

        // A radius of at least half the shorter side gives a capsule or circle: 100×100 with
        // pixels 50 gives a circle.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * @param drawable 传入的Drawable对象
     * @param w        期望宽度
     * @param h        期望高度.
     * @return Bitmap，源图已回收时返回 null
     */
    public static Bitmap drawableToBitmapSized(Drawable drawable, int w, int h) {
        // The target is made before the recycled check, so on that path it is recycled again
        // before null is returned.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (drawable instanceof BitmapDrawable) {
            final Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
            // Only a BitmapDrawable is checked, because drawing a recycled bitmap would fail.
            // Other drawables are drawn as they are.
            if (sourceBitmap.isRecycled()) {
                bitmap.recycle();
                Log.e("GraphicsHelper", "getBitmap: " + " is recyced");
                return null;
            }
        }
        // This leaves the drawable's bounds at 0,0,w,h after the call. The content is stretched to
        // fill w×h, whatever its aspect ratio.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmapAuto(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        // Current bounds win, and intrinsic size is the fallback. A drawable with empty bounds and
        // no intrinsic size, such as a ColorDrawable, gives null.
        if (bounds != null && !bounds.isEmpty()) {
            return drawableToBitmapSized(drawable, bounds.width(), bounds.height());
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            if (w > 0 && h > 0) {
                return drawableToBitmapSized(drawable, w, h);
            }
        }
        return null;
    }


    /**
     * 缩放
     *
     * @param w      宽
     * @param h      高
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200×100 to 100×100
        // gives scaleX 0.5 and scaleY 1.0.
        float scaleX = w / (float) width;
        float scaleY = h / (float) height;
        matrix.postScale(scaleX, scaleY);
        // filter=true smooths the scaled pixels. With an identity matrix, createBitmap may hand
        // back the source itself.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 绘制圆角图片，可选绘制进度弧
     */
    public static void drawRoundedProgressBitmap(Canvas canvas, int w, int h, Bitmap bt,
                                                 int radius, int strokeWidth, int strokeColorId, int weekColorId, boolean drawProgress, int progress) {
        final Bitmap scaledBitmap = scaleBitmap(bt, w, h);
        Bitmap bitmap = roundedBorderBitmap(scaledBitmap, radius, strokeWidth, Color.TRANSPARENT);
        // When w×h equals the source size, scaleBitmap can return bt itself, and recycling that
        // would destroy the caller's bitmap.
        if (scaledBitmap != bt) {
            scaledBitmap.recycle();
        }

        //绘制背景
        final Rect dest = new Rect(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        final RectF rectF = new RectF(dest);
        final float roundPx = radius;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(weekColorId);
        // The filled background shows through the image's transparent corners.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //绘制bitmap
        canvas.drawBitmap(bitmap, null, dest, null);
        bitmap.recycle();

        if (drawProgress) {
            paint.setColor(strokeColorId);
            final Rect rect = new Rect(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);

            paint.setStrokeWidth(1);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // 270° starts the arc at 12 o'clock, and it sweeps clockwise. The sweep uses integer
            // maths: progress 25 gives 90°, and 33 gives 11880/100 = 118°. The arc follows the
            // oval inside rect, so it is circular only when w equals h.
            canvas.drawArc(new RectF(rect), 270, progress * 360 / 100, false, paint);
        }
    }

    /**
     * 绘制带背景和边框的圆角图片
     */
    public static void drawRoundedBitmap(Canvas canvas, int w, int h, Bitmap bt,
                                         int strokeWidth, int strokeColorId, int weekColorId, int pixels) {
        final Bitmap scaledBitmap = scaleBitmap(bt, w, h);
        //绘制圆角
        Bitmap bitmap = roundedBitmap(scaledBitmap, pixels);

        // Same guard as in drawRoundedProgressBitmap, so the caller's bt is never recycled.
        if (scaledBitmap != bt) {
            scaledBitmap.recycle();
        }

        //绘制背景
        final RectF rectF = new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        final float roundPx = pixels;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(weekColorId);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //绘制bitmap
        paint.setColor(Color.BLACK);
        // The scaled, rounded copy is about w×h, so this source rect covers all of it. It is then
        // shrunk into the inset rectF.
        final Rect src = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, src, rectF, paint);
        bitmap.recycle();

        //绘制border
        paint.setColor(strokeColorId);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The border is centred on rectF's edge: strokeWidth 4 spans 2..6, over the image edge and
        // the inset margin.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    }

    /**
     * 绘制圆环
     */
    public static void drawProgressRing(Canvas canvas, int w, int h, int strokeWidth, int weekColorId, boolean drawProgress, int progress) {
        if (drawProgress) {
            // An inset of half the stroke keeps the centred stroke inside the canvas: w=100 and
            // stroke 10 give an oval at 5..95 whose stroke covers 0..100.
            int offset = strokeWidth / 2;
            final Rect rect = new Rect(offset, offset, w - offset, h - offset);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(weekColorId);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Same integer sweep as above. A progress of 100 or more gives a sweep of 360° or
            // more, which draws the full oval.
            canvas.drawArc(new RectF(rect), 270, progress * 360 / 100, false, paint);
        }
    }

}
