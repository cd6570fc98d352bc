package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The text editor opened as the text animation's subtitle list opens it, on a caption at 5-6 s:
 * OK hands the caption back with its text, on the editor's fixed 0-3 s preview timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleEditActivityTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void okHandsTheCaptionBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        WordInfoExt word = new WordInfoExt();
        word.initDefault("Hello");
        word.setText("Hello");
        word.setTimeline(5000, 6000);

        SubtitleEditActivity activity = Robolectric.buildActivity(SubtitleEditActivity.class,
                SubtitleEditActivity.createIntent(app, word, 1f)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_sure).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WordInfoExt edited = shadowOf(activity).getResultIntent().getParcelableExtra("wordInfo");
        assertEquals("Hello", edited.getText());
        assertEquals(0, edited.getStart());
        assertEquals(3000, edited.getEnd());
    }
}
