/*
 * Builds the picture-to-text screen on a plain white 320x240 PNG passed under "picture_path". The
 * test taps llShibie and checks that the screen switches from cropping to showing a result. The
 * title changes to the result title, the crop view is gone, and the text view and sure button
 * show. The picture holds no text, so the checks cover only the view switch, not any words found.
 */
package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture to text on a picture the test writes: recognizing the cropped picture shows the text
 * the recognizer found (the ML Kit stand-in finds none) in place of the crop view.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageToTextActivityTest {
    /**
     * Holds page.png for this test only.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recognizeShowsTheFoundText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = folder.newFile("page.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // A blank white page, so nothing in the picture itself is expected to be read.
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ImageToTextActivity.class).putExtra("picture_path", picture.getAbsolutePath());

        ImageToTextActivity activity = Robolectric.buildActivity(ImageToTextActivity.class, intent).setup().get();
        // Drains the work posted during setup before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.llShibie).performClick();
        // Drains again so whatever the tap posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.vemultitrack_recorder_image2text_result),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // GONE rather than INVISIBLE: the crop view takes no space beside the text.
        assertEquals(View.GONE, activity.findViewById(R.id.cv_crop).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sure).getVisibility());
    }
}
