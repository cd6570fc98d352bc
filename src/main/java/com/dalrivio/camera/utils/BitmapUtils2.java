/*
 * Rounds the corners of bitmaps, turns drawables into bitmaps and scales bitmaps to exact sizes.
 * drawRoundProgress chains these steps. It scales the source, rounds it and draws it over a
 * rounded background on the caller's canvas, then can add a progress arc. The bitmaps it creates
 * along the way are recycled before it returns.
 */
package com.dalrivio.camera.utils;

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

public class BitmapUtils2 {

    public static Bitmap roundCorners(Bitmap source,int radius, int borderWidth,int borderColor)
    {
        Bitmap outputBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx =radius;

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // The canvas is cleared to transparent and the black rounded rectangle then acts as a
        // mask: with SRC_IN, source pixels survive only where the mask was drawn, so the corners
        // stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return outputBitmap;
    }

    public static void drawRoundProgress(Canvas c,int width,int height,
                                         Bitmap source,int radius,int width_stroke,int strokeColor,int backgroundColor,
                                         boolean hasText,int progress)
    {
        Bitmap bitmap=scaleBitmap(source,width,height);
        Bitmap rounded=BitmapUtils2.roundCorners(bitmap,radius,width_stroke,0);
        // scaleBitmap may hand back the source object itself when no resizing is needed, so only a
        // distinct scaled copy is recycled and the caller's bitmap stays usable.
        if(bitmap!=source) bitmap.recycle();
        // The image area is inset by the stroke width on each side, e.g. 100x100 with stroke 4
        // gives 4,4 to 96,96, leaving room for the arc.
        Rect bitmapSize=new Rect(width_stroke,width_stroke,width-width_stroke,height-width_stroke);
        RectF roundRect=new RectF(bitmapSize);
        Paint p=new Paint();
        p.setAntiAlias(true);
        p.setColor(backgroundColor);
        c.drawRoundRect(roundRect,radius,radius,p);
        c.drawBitmap(rounded, null,bitmapSize, null);
        rounded.recycle();

        if(hasText)
        {
            p.setColor(strokeColor);
            p.setStrokeWidth(1);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(width_stroke);
            RectF oval = new RectF(bitmapSize);
            // The sweep starts at 270 degrees (the top) and runs clockwise; integer math
            // truncates, so progress 25 gives 90 degrees and 33 gives 118.
            c.drawArc(oval, 270, 360 * progress / 100, false, p);
        }
    }

    /**
     * Uses the current bounds when non-empty, else the intrinsic size; returns null when neither
     * gives a positive width and height, or when toBitmapSized returns null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        Bitmap bitmap;
        if ((bounds != null) && (!bounds.isEmpty())) {
            bitmap = toBitmapSized(drawable, bounds.width(), bounds.height());
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if ((width > 0) && (height > 0)) {
                bitmap = toBitmapSized(drawable, width, height);
            } else {
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static Bitmap toBitmapSized(Drawable drawable, int w, int h) {
        Bitmap localBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap);
        // A BitmapDrawable whose bitmap is already recycled cannot be drawn, so the new bitmap is
        // freed and null returned.
        if ((drawable instanceof BitmapDrawable)) {
            Bitmap source = ((BitmapDrawable)drawable).getBitmap();
            if(source.isRecycled())
            {
                localBitmap.recycle();
                Log.e("GraphicsHelper","getBitmap:  is recyced");
                return null;
            }
        }

        // The drawable keeps these new bounds after the call.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(localCanvas);
        return localBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap orgBitmap, int width, int height) {
        int bitmapWidth = orgBitmap.getWidth();
        int bitmapHeight = orgBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 400x200 to 100x100
        // scales by 0.25 and 0.5.
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        return Bitmap.createBitmap(orgBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

}
