/*
 * Robolectric test that feeds hand-made MotionEvents to an EditDragMediaView with a recording
 * listener. A move reports the new frame to onRectChange, and the listener's boolean answer is
 * what the asserts tie to whether the view's frame follows the finger. A down and an up at the
 * same point with no move count as one click.
 */
package com.pelvovik.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Dragging a clip's frame: the frame follows the finger unless its owner places it itself (the
 * editor snapping it to the centre), and a tap without a move is a click.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDragMediaViewTest {

    /**
     * Listener over a 400x400 area that records every reported frame, counts clicks and touch-ups,
     * and answers onRectChange with takeRect.
     */
    private static class Owner implements EditDragMediaView.OnDragListener {
        final ArrayList<RectF> rects = new ArrayList<>();
        boolean takeRect = true;
        int clicks;
        int ups;

        @Override public float getWidth() { return 400; }
        @Override public float getHeight() { return 400; }
        @Override public void onDown() { }
        @Override public void onClick(float x, float y) { clicks++; }
        @Override public void onDelete() { }
        @Override public boolean onPointFChange(ArrayList<PointF> points, float angle) { return true; }
        @Override public boolean onRectChange(RectF rect, float angle) {
            // Copied so each recorded entry keeps the frame as it was reported.
            rects.add(new RectF(rect));
            return takeRect;
        }
        @Override public void onTouchUp() { ups++; }
    }

    private static void touch(EditDragMediaView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with equal down and event times and no meta state, recycled after
        // delivery.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void frameFollowsTheFingerUnlessTheOwnerPlacesIt() {
        EditDragMediaView view = new EditDragMediaView(RuntimeEnvironment.getApplication());
        Owner owner = new Owner();
        view.setListener(owner);
        // Start frame 100..200 on both axes at angle 0, centred on 150,150.
        view.setData(new RectF(100, 100, 200, 200), 0);

        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 200, 150);
        touch(view, MotionEvent.ACTION_UP, 200, 150);
        // A 50 px move right shifts the frame to 150..250 in x, so its centre follows the finger
        // to 200,150.
        assertEquals(new RectF(150, 100, 250, 200), owner.rects.get(0));
        assertEquals(new PointF(200, 150), view.getCenter());

        // The owner snaps the frame and says so: the frame stays where the owner put it.
        owner.takeRect = false;
        touch(view, MotionEvent.ACTION_DOWN, 200, 150);
        // The owner places the frame at 150..250 on both axes, centre 200,200, in the middle of
        // the drag.
        view.setMoveShowRect(150, 150, 250, 250);
        touch(view, MotionEvent.ACTION_MOVE, 260, 150);
        touch(view, MotionEvent.ACTION_UP, 260, 150);
        // With onRectChange now returning false, the move to 260 does not shift the frame, so the
        // centre is still the owner's 200,200.
        assertEquals(new PointF(200, 200), view.getCenter());
        // Each of the two drags ended with an up reported to the owner.
        assertEquals(2, owner.ups);

        // A tap is a click.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        // The down and up at one point with no move between them give exactly one click.
        assertEquals(1, owner.clicks);
        // Both drags reported at least one frame each.
        assertTrue(owner.rects.size() >= 2);
    }
}
