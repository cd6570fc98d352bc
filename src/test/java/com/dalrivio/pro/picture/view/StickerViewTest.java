/*
 * Checks that StickerView hit-tests stickers with the newest on top, and that dragging the focused
 * sticker moves its centre by the finger's offset as a fraction of the picture. The view and the
 * picture are both 200x100, measured and laid out at that size, so view pixels and picture pixels
 * match.
 */
package com.dalrivio.pro.picture.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.pro.picture.PictureData;
import com.dalrivio.pro.picture.model.ImageElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /**
     * Calls onTouch directly instead of dispatchTouchEvent, then recycles the event it obtained.
     */
    private static void touch(StickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouch(view, event);
        event.recycle();
    }

    @Test
    public void dragMovesTheFocusedStickerOverThePicture() {
        PictureData picture = new PictureData();
        picture.setSize(200, 100);
        StickerView view = new StickerView(RuntimeEnvironment.getApplication(), null);
        view.setPicture(picture, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ImageElement below = new ImageElement(bitmap, 200, 100);
        // Centre (0.1, 0.2) of a 200x100 picture is pixel (20, 20), which the hit test below
        // relies on.
        below.setCenter(0.1f, 0.2f);
        view.addSticker(below);
        ImageElement top = new ImageElement(bitmap, 200, 100);
        view.addSticker(top);
        // The sticker added last takes the selection away from the earlier one.
        assertTrue(top.isSelected());
        assertFalse(below.isSelected());
        // Draws once before hit-testing, as the sticker positions are then in place.
        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

        assertSame(top, view.findStickerAt(100, 50));
        assertSame(below, view.findStickerAt(20, 20));

        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        touch(view, MotionEvent.ACTION_MOVE, 140, 60);
        touch(view, MotionEvent.ACTION_UP, 140, 60);
        // The drag from (100, 50) to (140, 60) adds 40/200 = 0.2 and 10/100 = 0.1, so the centre
        // moves from (0.5, 0.5) to (0.7, 0.6).
        assertEquals(0.7f, top.getCenterX(), 1e-4);
        assertEquals(0.6f, top.getCenterY(), 1e-4);
        assertSame(top, view.findStickerAt(140, 60));
        assertTrue(top.isSelected());
    }
}
