package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sticker tracking's frame step: a box chosen on the first frame is followed into the next
 * frame, where the pattern under it has moved, and given as fractions of the frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectTrackerTest {

    @Test
    public void aChosenBoxFollowsItsPatternIntoTheNextFrame() {
        ObjectTracker tracker = new ObjectTracker();
        tracker.init(320, 240, 320, 240);
        tracker.selectRegion(new RectF(100, 80, 164, 144));
        KeyFrameTracker item = new Item();
        RectF first = new RectF(100 / 320f, 80 / 240f, 164 / 320f, 144 / 240f);
        // the first frame starts the tracking: the chosen box comes back
        TrackResult start = tracker.getTrackResult(item, frame(100, 80), 0, first, 0, 0, null);
        assertEquals(first, start.rect);
        TrackResult next = tracker.getTrackResult(item, frame(110, 86), 0.5f, first, 0, 0, start.rect);
        assertNotNull(next);
        assertEquals(0.5f, next.time, 0.001f);
        assertEquals(110 / 320f, next.rect.left, 0.01f);
        assertEquals(86 / 240f, next.rect.top, 0.01f);
    }

    /** A grey frame with the same 64-pixel patch of random cells at (x, y). */
    private static Bitmap frame(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        Paint paint = new Paint();
        Random cells = new Random(7);
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                int v = cells.nextInt(256);
                paint.setColor(Color.rgb(v, v, v));
                canvas.drawRect(x + i * 4, y + j * 4, x + i * 4 + 4, y + j * 4 + 4, paint);
            }
        }
        return bitmap;
    }

    private static class Item implements KeyFrameTracker {
        public int getTimeLineFrom() { return 0; }
        public int getTimeLineTo() { return 1000; }
        public void trackerRefresh(VirtualVideo video) { }
        public void setTrackRectF(RectF rectF) { }
        public RectF getTrackRectF() { return null; }
        public void addFrameRect(float time, RectF trim, RectF rect, float sx, float sy) { }
        public boolean isEnableTracking() { return true; }
        public void setEnableTracking(boolean enable) { }
        public void clearAllKeyFrame() { }
    }
}
