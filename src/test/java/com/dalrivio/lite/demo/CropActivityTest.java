/*
 * Checks the crop tool's 1:1 ratio and what happens when its export fails. A 1280x720 clip is
 * opened with the bottom-menu flag set, the 1:1 option is clicked, and the box is read back from
 * the CropView. The confirm button then starts the export. The test polls the main looper until a
 * toast shows, then checks its text, that the save folder is empty and that the activity did not
 * finish. An AVC encoder is registered and free space is reported before the export starts.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.crop.CropView;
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
 * The crop tool: a 16:9 video cropped to a square; the licence check refuses the export of the
 * cropped copy, the tool says so and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * A fresh folder for each test holds both the clip and the "out" save folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loaded once for the class, before the SDK or any Scene is touched.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void squareCropIsRefusedByTheLicenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        File out = folder.newFolder("out");
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(out.getAbsolutePath()).get(), null);
        // Gives the file system under the temp root 100000 blocks with 90000 free and available. A
        // free-space query there then sees room rather than an empty disk.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 1280, 720, 3000, true).getAbsolutePath()));
        // The bottom-menu flag is passed as true. The 1:1 option and the reset view are still
        // found by id below.
        Intent intent = new Intent(app, CropActivity.class).putExtra("intent_extra_scene", scene)
                .putExtra("param_gone_bottom_menu", true);

        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rbProportion1x1).performClick();
        CropView crop = activity.findViewById(R.id.cvVideoCrop);
        RectF box = crop.getCrop();
        // A 16:9 frame of 1280x720 cut to a square keeps its full height, so the box is 720 by
        // 720, within one pixel either way.
        assertEquals(720f, box.width(), 1f);
        assertEquals(720f, box.height(), 1f);
        // The ratio change must leave the reset-all view selected before the export is tried.
        assertTrue(activity.findViewById(R.id.tvResetAll).isSelected());

        // the toast helper keeps one Toast for the process, whose text under Robolectric stays the first one it showed
        ReflectionHelpers.setStaticField(DialogToastHelper.class, "toastRef", null);
        activity.findViewById(R.id.btnRight).performClick();
        // Polls at most 600 times, 100 ms apart, for about 60 s. Each pass drains the main looper
        // so callbacks posted from the export thread reach the UI. The loop stops as soon as any
        // toast has been shown.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The toast text is compared with the string resource, so the check holds in any locale
        // the test runs under.
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // An empty save folder means the failed export left no output behind.
        assertEquals(0, out.list().length);
        assertFalse(activity.isFinishing());
    }
}
