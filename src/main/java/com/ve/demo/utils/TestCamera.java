/*
 * Builds a fixed 720x730 ARGB image from an app asset and writes it to external storage as a PNG.
 * A solid-colour panel fills all but the bottom 85 pixels, and the asset is scaled into a
 * 170-pixel square centred on the bottom edge. Everything happens in one static call, and errors
 * are only printed, never rethrown.
 */
package com.ve.demo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Environment;

import com.alvaza.base.lib.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class TestCamera {

    public static void set(Context c) {
        try {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            // The stream is closed in the finally block, so it is released even when decoding
            // throws.
            inputStream = c.getAssets().open("ic_launcher.png");
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }

            int w = 720;
            int h = 730;
            int offsetH = 85;
            Bitmap bg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);

            // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas, so
            // the scaled icon is smoothed.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // With h = 730 and offsetH = 85 this is (0, 0, 720, 645), which leaves an 85-pixel
            // transparent strip at the bottom.
            Rect rect = new Rect(0, 0, bg.getWidth(),
                    bg.getHeight() - offsetH);

            Paint paintTop = new Paint();
            paintTop.setAntiAlias(true);
            paintTop.setColor(Color.parseColor("#494848"));
            canvas.drawRect(rect, paintTop);

            int rects = 170;

            // The whole source bitmap is mapped onto a 170x170 square, so any asset size is
            // stretched to fit and its aspect ratio is not kept.
            Rect srcRects = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            // (720 - 170) / 2 = 275, so the icon lands at (275, 560, 445, 730). It overlaps the
            // panel from 560 to 645 and fills the strip below it.
            float senterx = (bg.getWidth() - rects) / 2f;
            Rect destRects = new Rect((int) senterx,
                    (int) (bg.getHeight() - rects), (int) (senterx + rects),
                    bg.getHeight());

            canvas.drawBitmap(bitmap, srcRects, destRects, paintTop);
            BitmapUtils.saveBitmapToFile(bg, true, 100, Environment.getExternalStorageDirectory() + "/AAA.png");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
