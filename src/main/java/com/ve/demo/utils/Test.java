/*
 * Draws the asset ic_launcher.png, scaled into a 120 by 120 square, on a transparent 750 by 750
 * bitmap and saves the result as ABC.png in external storage, turning any save failure into an
 * IOException.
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
import android.util.Log;

import com.alvaza.base.lib.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class Test {
  private static final String TAG = "Test";

  public static void testSplash(Context context) throws IOException {
      Bitmap b = Bitmap.createBitmap(750, 750, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(b);
      // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
      // which smooths the scaled logo.
      canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
              Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
      // Left 315 and right 435 centre the square on x = 375, half of 750; top 360 and bottom 480
      // put its centre at y = 420, 45 px below the middle.
      Rect rm = new Rect(315, 360, 435, 480);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(Color.BLACK);

      InputStream is = context.getAssets().open("ic_launcher.png");
      Bitmap logo;
      try {
        logo = BitmapFactory.decodeStream(is);
      } finally {
        is.close();
      }
      canvas.drawColor(Color.TRANSPARENT);
      canvas.drawBitmap(logo,
              new Rect(0, 0, logo.getWidth(), logo.getHeight()), rm, paint);

      try {
        BitmapUtils.saveBitmapToFile(b,
                true, 100, Environment.getExternalStorageDirectory() + "/ABC.png");
      } catch (Exception e) {
        e.printStackTrace();
        throw new IOException(e);
      }

      Log.e(TAG, "testSplash: ");

  }
}
