/*
 * Opens the extract-sound tool on a 3 s clip with an audio track and presses its export. The test
 * then polls until a toast appears and checks the toast text, the empty save folder and that the
 * activity is still open. The AVC encoder, the SDK, the save path and the reported free space are
 * all set up before the activity is built, because the export reads them when it starts.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvaza.models.MediaObject;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.publik.utils.DialogToastHelper;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The extract-sound tool on a video with sound: its export of the trimmed sound is refused by the
 * licence check, the tool says so, leaves no file and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractSoundActivityTest {
    /**
     * Temporary root for the clip and the "out" folder, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void exportIsRefusedByTheLicenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        File out = folder.newFolder("out");
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(out.getAbsolutePath()).get(), null);
        // Reports 90000 of 100000 blocks free under the temp root. A free-space query for the save
        // folder then does not see a full disk.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        // The last argument is true here, unlike the silent clips used elsewhere, because this
        // tool works on the clip's sound.
        File video = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, true);
        // This tool takes one MediaObject under "extra_media_list", not a list and not a Scene.
        Intent intent = new Intent(app, ExtractSoundActivity.class)
                .putExtra("extra_media_list", new MediaObject(app, video.getAbsolutePath()));

        ExtractSoundActivity activity = Robolectric.buildActivity(ExtractSoundActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the toast helper keeps one Toast for the process, whose text under Robolectric stays the first one it showed
        ReflectionHelpers.setStaticField(DialogToastHelper.class, "toastRef", null);
        activity.findViewById(R.id.btnRight).performClick();
        // Up to 600 passes of 100 ms, about a minute. Each pass drains the main looper so the
        // export's posted failure can show its toast. The loop ends at the first toast.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // No file may be left in the save folder after the failed export.
        assertEquals(0, out.list().length);
        assertFalse(activity.isFinishing());
    }
}
