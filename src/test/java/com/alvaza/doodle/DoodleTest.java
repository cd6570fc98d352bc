/*
 * Draws one red stroke across a 100 by 200 preview, then checks the undo and redo flags. It also
 * checks the picture that VirtualVideo builds for the doodle, which has the preview's size and
 * ends at the doodle's timeline end. Finally it checks that undo and deletion remove the picture
 * files.
 */
package com.alvaza.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alvaza.VirtualVideo;
import com.alvaza.models.caption.CaptionLiteObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The editor's painting over the video: strokes with undo and redo, drawn into the picture the
 * video shows for the doodle's time.
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleTest {

    @Test
    public void strokesUndoRedoAndThePictureTheVideoShows() {
        Doodle doodle = new Doodle();
        doodle.setPreviewSize(100, 200);
        // The timeline end of 4 is the value the shown picture's end is checked against below.
        doodle.setTimeline(1, 4);
        doodle.initDoodle(Color.RED, 10, 1f, 1f, Doodle.SHAPE_FREE);
        doodle.startPoint(10, 100, 1, 0);
        doodle.painting(50, 100, 1, 0);
        doodle.painting(90, 100, 1, 0);
        doodle.endPoint();
        // After one finished stroke, undo is available and redo is not yet.
        assertTrue(doodle.isRevoke());
        assertFalse(doodle.isReduction());

        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.updateDoodle(doodle);
        CaptionLiteObject picture = doodle.getShownPicture();
        assertEquals(4f, picture.getTimelineEnd(), 0f);
        Bitmap drawn = BitmapFactory.decodeFile(picture.getPath());
        // The bitmap has the preview's size, not the size of the stroke's extent.
        assertEquals(100, drawn.getWidth());
        assertEquals(200, drawn.getHeight());

        doodle.revoke();
        assertTrue(doodle.isReduction());
        virtualVideo.updateDoodle(doodle);
        // After the undo, updateDoodle yields a new picture object and the old picture's file is
        // gone. The doodle is now empty, since its only stroke was undone.
        assertNotSame(picture, doodle.getShownPicture());
        assertFalse(new File(picture.getPath()).exists());
        assertTrue(doodle.isEmpty());
        // Redo restores the stroke, and redo is then no longer available.
        doodle.reduction();
        assertFalse(doodle.isReduction());

        // The path is read before deleteDoodle so the check can look for the file afterwards.
        String path = doodle.getShownPicture().getPath();
        virtualVideo.deleteDoodle(doodle);
        assertFalse(new File(path).exists());
    }
}
