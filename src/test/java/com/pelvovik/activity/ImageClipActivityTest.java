/*
 * Writes a 400 by 300 blue PNG into a temporary folder, opens the cropper on it through
 * ClipImageContract's intent, picks the square ratio and exports, then polls until the screen
 * finishes. The result is read back through the same contract's parseResult, so the intent, the
 * screen and the result parsing are checked together. Only the decoded bounds of the saved file
 * are checked: a width above zero that equals the height.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.pelvovik.R;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.utils.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The picture cropper as ClipImageContract opens it: a square crop comes back as a new file. */
@RunWith(RobolectricTestRunner.class)
public class ImageClipActivityTest {
    /**
     * A fresh folder for each test, removed after it, holds the source picture.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void squareCropComesBackAsAPictureFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's storage folders are set up before the cropper is built.
        StoragePaths.initStorageDirs(app, null);
        File picture = folder.newFile("photo.png");
        // The source is not square, so a saved file with equal sides can come only from the 1:1
        // crop and not from the picture as it was.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect on what is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new ClipImageContract().createIntent(app, picture.getAbsolutePath());
        ImageClipActivity activity = Robolectric.buildActivity(ImageClipActivity.class, intent).setup().get();
        // Runs what the screen posted to the main looper while it was being created, before the
        // ratio and export buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ll_1_1).performClick();
        activity.findViewById(R.id.btnExport).performClick();
        // The crop is saved on a worker thread; the screen closes when it is written.
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            // Each round waits 50 ms for the worker, then runs what it posted to the main looper;
            // 1200 rounds cap the wait near 60 s, after which the assertions run whether or not
            // the screen finished.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(activity);
        // The result code is checked on its own before parseResult reads the result intent.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = new ClipImageContract().parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(path);
        assertTrue(new File(path).isFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight and returns
        // null, so no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertTrue(options.outWidth > 0);
        // Equal sides show the 1:1 ratio was applied; the size itself is not checked.
        assertEquals(options.outWidth, options.outHeight);
    }
}
