package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MediaObject;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.TimelineToolsTest;
import com.pelvovik.ui.edit.EditDragMediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Frames dragged with a finger on the editor's preview (EditDragMediaView): the clip's own (drag_media, the editor's
 * listener) and a picture in picture's (drag_pip, PipEditHandler's). The screen is tall enough for the preview to
 * keep a height with a menu open.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewGesturesTest extends EditorPanelTest {

    /** A finger put down on the preview at (x, y), over {@code frame}, and moved right by a quarter of the preview. */
    private static void dragQuarterRight(View frame, View preview, float x, float y) {
        float dx = preview.getWidth() / 4f;
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theClipsFrameDraggedOnThePreviewMovesTheClip() throws Exception {
        RuntimeEnvironment.setQualifiers("h800dp");
        File video = TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "drag.mp4"), 320, 240, 2000, false);
        EditActivity editor = openEditor(video);
        editor.findViewById(R.id.rb_edit).performClick();
        ShadowLooper.idleMainLooper();
        EditDragMediaView frame = editor.findViewById(R.id.drag_media);
        View preview = editor.findViewById(R.id.linear_container);
        // the clip is fitted across the preview: the finger on the preview's middle is on it
        dragQuarterRight(frame, preview, preview.getWidth() / 2f, preview.getHeight() / 2f);
        // it shows a quarter of the preview further right at its width, its frame on it
        RectF after = clip(editor).getShowRectF();
        assertEquals(0.25f, after.left, 0.01f);
        assertEquals(1.25f, after.right, 0.01f);
        assertEquals(after.centerX() * preview.getWidth(), frame.getCenter().x, 1f);
    }

    @Test
    public void thePictureInPicturesFrameDraggedOnThePreviewMovesIt() throws Exception {
        RuntimeEnvironment.setQualifiers("h800dp");
        EditActivity editor = TimelineToolsTest.editorWithPip();
        EditDragMediaView frame = editor.findViewById(R.id.drag_pip);
        View preview = editor.findViewById(R.id.linear_container);
        MediaObject pip = editor.getParamHandler().getCollages().get(0).getMediaObject();
        RectF before = new RectF(pip.getShowRectF());
        dragQuarterRight(frame, preview, before.centerX() * preview.getWidth(), before.centerY() * preview.getHeight());
        RectF after = pip.getShowRectF();
        assertEquals(before.left + 0.25f, after.left, 0.01f);
        assertEquals(before.width(), after.width(), 0.01f);
        assertEquals(after.centerX() * preview.getWidth(), frame.getCenter().x, 1f);
    }
}
