/*
 * Drives an EditDragView with hand-built touch events against a listener stub that reports a 1000
 * by 1000 area. Each callback is recorded as a string, so the test can check which callbacks fired
 * and in what order.
 */
package com.pelvovik.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The selected item's frame on the preview: a drag moves it, its delete control deletes it. */
@RunWith(RobolectricTestRunner.class)
public class EditDragViewTest {

    @Test
    public void dragMovesTheFrameAndTheDeleteControlDeletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditDragView view = new EditDragView(activity);
        final List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous listener keep the last rectangle it was given; it
        // stays null until onRectChange runs.
        final RectF[] moved = {null};
        view.setListener(new EditDragView.OnDragListener() {
            public float getWidth() { return 1000; }
            public float getHeight() { return 1000; }
            public void onAlign(int align) { calls.add("align" + align); }
            public void onClick(boolean hasEdit, float x, float y) { calls.add("click" + hasEdit); }
            public void onClickOther(int index) { calls.add("other" + index); }
            public void onDelete() { calls.add("delete"); }
            public void onEdit() { calls.add("edit"); }
            // Returning true accepts the new frame, and the test then reads the frame's position
            // from moved.
            public boolean onRectChange(RectF rectF, float rotation) { moved[0] = rectF; return true; }
            public void onTouchDown() { }
            public void onTouchUp() { }
            public void unableTrackView(boolean unable) { }
        });
        // The frame spans 100..300 across and 100..200 down with rotation 0, so its centre is
        // (200, 150), where the drag starts.
        view.setData(new RectF(100, 100, 300, 200), 0);

        touch(view, MotionEvent.ACTION_DOWN, 200, 150);
        touch(view, MotionEvent.ACTION_MOVE, 260, 190);
        touch(view, MotionEvent.ACTION_UP, 260, 190);
        // The finger goes from (200, 150) to (260, 190), a shift of 60 right and 40 down, so the
        // left edge moves from 100 to 160 and the top from 100 to 140.
        assertEquals(160f, moved[0].left, 1e-3);
        assertEquals(140f, moved[0].top, 1e-3);

        // A tap on the frame's top-left corner is its delete control.
        touch(view, MotionEvent.ACTION_DOWN, 160, 140);
        touch(view, MotionEvent.ACTION_UP, 160, 140);
        // A tap outside the frame goes to the preview.
        touch(view, MotionEvent.ACTION_DOWN, 900, 900);
        touch(view, MotionEvent.ACTION_UP, 900, 900);
        // The delete tap came first, so it must be the first recorded call; the outside tap only
        // has to appear somewhere as a click with hasEdit false.
        assertEquals("delete", calls.get(0));
        assertTrue(calls.contains("clickfalse"));
    }

    /**
     * Builds one event at (x, y) with no meta state and passes it straight to onTouchEvent without
     * dispatch, then returns it to the pool with recycle.
     */
    private static void touch(EditDragView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
