/*
 * Robolectric tests that export a one-scene project through ShortVideoExporter: a 1280x720 clip
 * written with length 3000, wrapped in a Scene and set on a ShortVideoInfoImp. The two tests
 * differ only in the last argument, false in the first and true in the second. Both expect
 * onExportEnd exactly once, with VirtualVideo.RESULT_APPVERIFY_ERROR. The first also checks that a
 * path was returned and that nothing remains at it.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.net.Uri;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoTest;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.MediaLoadUtils;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * A saved project (a draft) exported as a video: the project is loaded and handed to the engine,
 * whose licence check refuses the export; the output made for it is taken away again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoExporterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loads the native engine library once for the class, before any test runs.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void draftExportStopsAtTheLicenceCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestMedia.addAvcEncoder();
        SdkEntry.initVEApi(activity);
        // The engine is initialised with a "ve" working directory under the activity's external
        // files directory.
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File clip = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 3000);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(activity, clip.getAbsolutePath()));
        ArrayList<Scene> scenes = new ArrayList<>();
        scenes.add(scene);
        ShortVideoInfoImp project = new ShortVideoInfoImp(1000L, 3f);
        project.setSceneList(scenes);

        // end[0] starts at 1 so the reported result has to overwrite it; end[1] counts onExportEnd
        // calls.
        final int[] end = {1, 0};
        // The last argument is false here; the second test passes true, which its name ties to a
        // watermark.
        String output = new ShortVideoExporter(activity).exportShortVideo(activity, project, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                end[0] = result;
                end[1]++;
            }
        }, false);

        assertNotNull(output);
        // onExportEnd must fire exactly once, even though the export is refused.
        assertEquals(1, end[1]);
        assertEquals(VirtualVideo.RESULT_APPVERIFY_ERROR, end[0]);
        // The output may be a content URI or a plain file path, so the check that it is gone takes
        // one of two forms: a query whose cursor has no first row, or a file that does not exist.
        if (MediaLoadUtils.isUriString(output)) {
            assertFalse(activity.getContentResolver().query(Uri.parse(output), null, null, null, null).moveToFirst());
        } else {
            assertFalse(new File(output).exists());
        }
    }

    @Test
    public void draftExportWithWatermarkReachesTheEngine() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestMedia.addAvcEncoder();
        SdkEntry.initVEApi(activity);
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File clip = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 3000);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(activity, clip.getAbsolutePath()));
        ArrayList<Scene> scenes = new ArrayList<>();
        scenes.add(scene);
        ShortVideoInfoImp project = new ShortVideoInfoImp(1000L, 3f);
        project.setSceneList(scenes);

        final int[] end = {1, 0};
        // With true as the last argument the export still reaches the engine and ends in the same
        // licence result.
        new ShortVideoExporter(activity).exportShortVideo(activity, project, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                end[0] = result;
                end[1]++;
            }
        }, true);

        assertEquals(1, end[1]);
        assertEquals(VirtualVideo.RESULT_APPVERIFY_ERROR, end[0]);
    }
}
