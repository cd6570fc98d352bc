/*
 * Runs SegmentReverseProcessor.reverseSegment on an 8x8 red picture with two blue pixels that a
 * mask marks in white. The processor writes its result to a file and returns the path. The test
 * decodes that file and checks that the masked pixels came back red, that an unmasked pixel stayed
 * red and that the input picture was recycled.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.pelvovik.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The segment reverse of a picture: what the person mask covers is filled from its surroundings.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentReverseProcessorTest {

    @Test
    public void maskedPartIsFilledFromItsSurroundings() {
        Application app = RuntimeEnvironment.getApplication();
        // The storage directories are initialised first, since the result is written to a file
        // whose path is returned.
        StoragePaths.initStorageDirs(app, null);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.setPixel(3, 4, Color.BLUE);
        picture.setPixel(4, 4, Color.BLUE);
        Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Only the white pixels mark the area to fill; a new ARGB_8888 bitmap starts fully
        // transparent elsewhere.
        mask.setPixel(3, 4, Color.WHITE);
        mask.setPixel(4, 4, Color.WHITE);

        String path = new SegmentReverseProcessor().reverseSegment(picture, mask);

        assertNotNull(path);
        // The processor recycles the input bitmap, so a caller must not use picture after this
        // call.
        assertTrue(picture.isRecycled());
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(8, result.getWidth());
        // Both masked pixels, blue before, now carry the surrounding red.
        assertEquals(Color.RED, result.getPixel(3, 4));
        assertEquals(Color.RED, result.getPixel(4, 4));
        assertEquals(Color.RED, result.getPixel(0, 0));
    }
}
