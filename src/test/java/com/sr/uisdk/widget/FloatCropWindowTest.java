/*
 * Shows the recorder's crop window and drags the box's corner in by a quarter of the box width. It
 * confirms with ivSure and checks the fractions the callback receives.
 */
package com.sr.uisdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sr.uisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The region window of the recorder: it opens with a centred square box; dragging the box's
 * top-left corner inwards and confirming reports the box as fractions of the display.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatCropWindowTest {

    @Test
    public void draggedCornerGivesTheRegion() {
        Application app = RuntimeEnvironment.getApplication();
        // Holds the rectangle passed to the callback; it stays null unless the window reports a
        // region.
        final RectF[] region = new RectF[1];
        FloatCropWindow window = new FloatCropWindow(app, (context, rect) -> region[0] = rect);
        window.show();
        shadowOf(Looper.getMainLooper()).idle();

        View crop = window.findViewById(R.id.cropView);
        int w = crop.getWidth();
        int h = crop.getHeight();
        // The square box is w wide and centred vertically, so its top is (h - w) / 2; for example,
        // w 1000 and h 1600 give 300.
        int top = (h - w) / 2;
        // The drag starts 2 px inside the corner so the touch lands on it, and moves w/4 both
        // ways. With w 1000 and h 1600, the box becomes 250..1000 across and 550..1300 down.
        drag(crop, 2, top + 2, w / 4f + 2, top + w / 4f + 2);
        window.findViewById(R.id.ivSure).performClick();

        // Across, 250 / 1000 gives 0.25. Down, the values are divided by h, so 550 / 1600 ≈ 0.344
        // and 1300 / 1600 = 0.8125.
        assertEquals(0.25f, region[0].left, 0.01f);
        assertEquals((top + w / 4f) / h, region[0].top, 0.01f);
        assertEquals(1f, region[0].right, 0.01f);
        assertEquals((float) (top + w) / h, region[0].bottom, 0.01f);
    }

    /**
     * Sends down, a midpoint move, the end move and up, 10 ms apart, through dispatchTouchEvent so
     * the view's own touch handling runs.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
