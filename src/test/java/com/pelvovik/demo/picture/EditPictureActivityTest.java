/*
 * Opens the picture editor the way a caller does: EditPictureActivity.start is called on a host
 * activity, and the intent it recorded is replayed into a built editor. open() writes a red
 * 400x200 PNG first, so each test works on a picture of known size. The mirror test reads the
 * editor's dataModel field to watch the mirror and flip flags. The save test clicks export and
 * polls the main looper until the editor finishes. It then decodes the file named in the result.
 */
package com.pelvovik.demo.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.dalrivio.pro.picture.PictureData;
import com.pelvovik.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture editor opened from the cover panel as PadCoverFragment opens it (crop mode, ratio
 * 1, from the cover) on a 400x200 picture the test writes: saving hands back the picture cropped
 * to the cover's square; the menu's mirror mirrors the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPictureActivityTest {
    /**
     * Holds wide.png, which is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * open() is called once per test. TemporaryFolder.newFile throws for a name that already
     * exists, so a second call in the same test would fail.
     */
    private EditPictureActivity open() throws Exception {
        File picture = folder.newFile("wide.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records the intent on the host under Robolectric, so the next line takes it
        // as the next started activity.
        EditPictureActivity.start(host, picture.getAbsolutePath(), 1f, "Cover", 1, true, 613);
        Intent intent = shadowOf(host).getNextStartedActivity();

        EditPictureActivity activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        // Runs work the editor posted during setup, so its views and model are ready before a test
        // touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mirrorTappedMirrorsThePicture() throws Exception {
        EditPictureActivity activity = open();
        // The model is read by field name through reflection, so renaming dataModel breaks this
        // test.
        PictureData picture = ReflectionHelpers.getField(activity, "dataModel");
        View mirror = activity.findViewById(R.id.rb_mirror_h);
        // isShown is false if any parent is hidden, so the tap below reaches a button that is on
        // screen.
        assertTrue(mirror.isShown());
        mirror.performClick();
        assertTrue(picture.isMirrorH());
        // Only the horizontal flag changes; the vertical flip stays off.
        assertFalse(picture.isFlipV());
        // tapped again, the picture is back the way it came
        mirror.performClick();
        assertFalse(picture.isMirrorH());
    }

    @Test
    public void coverCropSavesTheSquare() throws Exception {
        EditPictureActivity activity = open();
        activity.findViewById(R.id.btnExport).performClick();
        // Saving does not finish within the click. The loop sleeps and drains the main looper
        // until the editor finishes or 60 seconds pass. The assert below then reports a timeout as
        // "not finishing".
        long end = System.currentTimeMillis() + 60000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("picture_path");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        // At ratio 1, the 400x200 picture keeps its shorter side: 200 wide by 200 high.
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }
}
