/*
 * Robolectric test that takes one DoodleInfo through a free-hand stroke, undo and redo, placement
 * on a 320x180 preview, a timeline offset and a Parcel round trip, and checks that each state
 * reaches the restored copy.
 */
package com.pelvovik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.doodle.Doodle;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleInfoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A painting over the video: strokes with undo and redo, its picture's place, time and draft copy. */
@RunWith(RobolectricTestRunner.class)
public class DoodleInfoTest {

    @Test
    public void paintingUndoesRedoesAndKeepsItsPlaceInADraft() {
        DoodleInfo info = new DoodleInfo();
        info.getDoodle().setPreviewSize(320, 180);
        // The timeline is set in seconds, 1 s to 4 s, which reads as a start of 1000 ms before the
        // offset below.
        info.setTimeLine(1f, 4f);
        info.setConfig(new DoodleInfoConfig(new ISortApi("-101", "pen"), new ICategoryApi("asset://pen.zip", "", "pen")));
        info.initDoodle(Color.RED, 4, 1f, 1f, Doodle.SHAPE_FREE);
        info.startPoint(10, 10, 2, 0);
        info.painting(100, 90, 2, 0);
        info.endPoint();
        // After one start, paint and end stroke there is one step to undo.
        assertTrue(info.isRevoke());
        info.revoke();
        assertFalse(info.isRevoke());
        // Undoing the only stroke leaves nothing to undo and one step to redo.
        assertTrue(info.isReduction());
        info.reduction();
        assertTrue(info.isRevoke());

        info.setShowRectF(new RectF(0.1f, 0.1f, 0.6f, 0.6f));
        info.setShowAngle(30);
        info.refresh(false, true);
        CaptionLiteObject picture = info.getDoodle().getShownPicture();
        assertNotNull(picture);
        // The shown picture takes the fractional rectangle set above, so its right edge stays 0.6.
        assertEquals(0.6f, picture.getShowRectF().right, 1e-4);

        // The timeline moves in seconds or milliseconds alike.
        info.offset(500);
        // offset(500) is in milliseconds: start 1000 + 500 = 1500, while the duration stays 4 - 1
        // = 3 s.
        assertEquals(1500, info.getStart());
        assertEquals(3f, info.getDuration(), 1e-4);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first written value.
        parcel.setDataPosition(0);
        DoodleInfo back = DoodleInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(info.getId(), back.getId());
        // The end moves by the same offset: 4000 + 500 = 4500 ms. The redone stroke, the sort id
        // and the 30 degree angle also come back.
        assertEquals(4500, back.getEnd());
        assertTrue(back.isRevoke());
        assertEquals("-101", back.getConfig().getSortApi().getId());
        assertEquals(30f, back.getAngle(), 1e-4);
    }
}
