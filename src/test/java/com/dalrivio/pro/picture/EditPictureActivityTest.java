package com.dalrivio.pro.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.os.Looper;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.demo.editpicture.photoview.PhotoView;
import com.dalrivio.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * pro's picture editor opened for a cover of ratio 1 (crop mode) on a 400x200 picture the test
 * writes: leaving the crop shows the picture cut to the cover's square.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPictureActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void coverCropShowsTheSquare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), null);
        File picture = folder.newFile("wide.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditPictureActivity.start(host, picture.getAbsolutePath(), 1f, "Cover", 1, true, 613);
        Intent intent = shadowOf(host).getNextStartedActivity();

        EditPictureActivity activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // leaves the crop menu: the preview is the picture cut to the cover's square
        activity.findViewById(R.id.btnExport).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Bitmap shown = ((BitmapDrawable) ((PhotoView) activity.findViewById(R.id.show_image)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertFalse(activity.isFinishing());
    }
}
