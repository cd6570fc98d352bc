package com.pelvovik.demo.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.pro.picture.PictureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The picture editor's crop: dragging the frame's top-left corner inwards crops the picture to
 * the dragged part (the 4:3 crop becomes narrower than high and is zoomed in); cancelCrop gives the crop up and the
 * model holds what it held before.
 */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    @Test
    public void cornerDragCropsAndCancelRestores() {
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null);
        final int[] told = {0};
        view.setListener(() -> told[0]++);
        PictureData model = new PictureData();
        model.setSize(1600, 1200);
        view.setDataModel(model);
        view.setBitmap(Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        // The 4:3 picture fills the width less the 30 px margin: frame 1050 x 787.5 at (15, 566).
        touch(view, MotionEvent.ACTION_DOWN, 15, 566);
        touch(view, MotionEvent.ACTION_MOVE, 365, 766);
        view.draw(canvas);
        touch(view, MotionEvent.ACTION_UP, 365, 766);

        assertEquals(1, told[0]);
        RectF crop = model.getCropRect();
        assertTrue(crop.width() / crop.height() < 1f);
        assertTrue(model.getScale() > 1f);

        view.cancelCrop();
        assertEquals(new RectF(0, 0, 1, 1), model.getCropRect());
        assertEquals(1f, model.getScale(), 0f);
        assertEquals(0.5f, model.getCenterX(), 0f);
        assertEquals(0.5f, model.getCenterY(), 0f);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
