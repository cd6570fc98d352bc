package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.utils.StoragePaths;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Extracting the sound of a video with sound: the sound's export is refused by the licence check,
 * so the screen stays open and hands back no sound file.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void extractionIsRefusedByTheLicenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        StoragePaths.initStorageDirs(app, null);
        File video = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, true);
        Intent intent = new Intent(app, ExtractAudioActivity.class).putExtra("album_result", video.getAbsolutePath());

        ExtractAudioActivity activity = Robolectric.buildActivity(ExtractAudioActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_sure).performClick();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the video has sound (no "no sound" toast): the refused export's failure is told, and it
        // did not end in a result
        assertEquals(activity.getString(R.string.vemultitrack_export_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
