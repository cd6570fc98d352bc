/*
 * Robolectric test of exporting a one-clip project as a template and reading it back.
 * ShortVideoExporter.exportTemplate builds the template folder asynchronously and reports through
 * a callback, which the test polls for while running main-looper work. It then moves the folder
 * and deletes the source clip, so the read can use only the folder's own files. Finally it points
 * TemplateManager at the new place and checks the restored project, its media path and its replace
 * slots.
 */
package com.pelvovik.model.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.tradplus.ads.ShortVideoExporter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The editor's "export as template": the project is packed into a template folder with its media,
 * and the folder, moved elsewhere, reads back as the same project with one slot to fill.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loads the native engine library once for the class, before any test touches AlvaZa.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void exportedTemplateReadsBackFromAnotherFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initializes the engine with a working folder named ve under the activity's external
        // files folder.
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // A 1280x720 clip, the size the exported template is asserted to keep.
        File clip = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 3000);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(activity, clip.getAbsolutePath()));
        ArrayList<Scene> scenes = new ArrayList<>();
        scenes.add(scene);
        ShortVideoInfoImp project = new ShortVideoInfoImp(1000L, 3f);
        project.setSceneList(scenes);
        project.setCoverInfo(new MediaCoverInfo());

        AtomicReference<TemplateInfo> ready = new AtomicReference<>();
        new ShortVideoExporter(activity).exportTemplate(project, new ExportInfo(), new ShortVideoExporter.TemplateCallback() {
            @Override
            public void onTemplateReady(TemplateInfo templateInfo) {
                ready.set(templateInfo);
            }

            @Override
            public void onTemplateFailed(String errorMsg) {
                // A failed export surfaces as an AssertionError carrying the reported message.
                throw new AssertionError(errorMsg);
            }
        });
        // Polls up to 1200 times at 50 ms, about 60 s, and idles the main looper each round so
        // callbacks posted there can run.
        for (int i = 0; i < 1200 && ready.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        TemplateInfo written = ready.get();
        assertNotNull(written);
        // 16:9 at the export's shorter side of 720.
        assertEquals(1280, written.getWidth());
        assertEquals(720, written.getHeight());

        File moved = new File(folder.getRoot(), "moved");
        // With the folder moved and the source clip deleted, the read below can succeed only from
        // files inside the template folder.
        assertTrue(new File(written.getPath()).renameTo(moved));
        assertTrue(clip.delete());

        // setLocalPath must report success before the template info is read from it.
        assertTrue(TemplateManager.getInstance().setLocalPath(moved.getAbsolutePath()));
        TemplateInfo read = TemplateManager.getInstance().getTemplateInfo();
        ShortVideoInfoImp restored = read.getShortInfoImp();
        String path = restored.getSceneList().get(0).getAllMedia().get(0).getMediaPath();
        // The media path is rebuilt under the moved folder and the file exists there; the path
        // itself is the failure message.
        assertTrue(path, path.startsWith(moved.getAbsolutePath()));
        assertTrue(new File(path).isFile());
        ArrayList<ReplaceMedia> slots = TemplateManager.getInstance().getReplaceMediaList();
        // The one clip becomes one slot of scene type, and the template's base asks for one video.
        assertEquals(1, slots.size());
        assertEquals(ReplaceType.TypeScene, slots.get(0).getMediaType());
        assertEquals(1, read.getBase().mVideoNeed);
    }
}
