/*
 * Builds a one-clip edit bound to a preview view, puts a mosaic area on it, then moves the area
 * and refreshes it with fastRefresh. Before the move the test keeps the bound internal object and
 * the lite object's picture path. After the move the binding must be a different MosaicEffect, the
 * picture path must be unchanged, and the lite object's show rectangle must be the moved one. The
 * engine library is loaded once for the class, before the initialize call the test makes.
 */
package com.alvaza.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoTest;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.internal.MosaicEffect;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A mosaic area over the preview, moved by hand (the editor's overlay drag): it shows at its new
 * place without its picture being drawn again.
 */
@RunWith(RobolectricTestRunner.class)
public class DewatermarkObjectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void movedMosaicShowsAtItsNewPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialize runs before any scene or media object is created, with a "ve" folder under
        // the app's external files directory as its working path.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        Scene scene = VirtualVideo.createScene();
        // The clip is a 1280x720 video of 4000 ms, written into the temporary folder by the shared
        // helper.
        scene.addMedia(new MediaObject(app, VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000).getAbsolutePath()));
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        virtualVideo.build(view);
        // Runs every task queued on the main looper before the mosaic is attached to the built
        // edit.
        shadowOf(Looper.getMainLooper()).idle();
        DewatermarkObject mosaic = new DewatermarkObject();
        // The rectangle is given in fractions of the preview: left 0.1, top 0.1, right 0.4, bottom
        // 0.3.
        mosaic.setMORectF(DewatermarkObject.Type.mosaic, new RectF(0.1f, 0.1f, 0.4f, 0.3f));
        mosaic.setTimelineRange(0, 2);
        mosaic.setVirtualVideo(virtualVideo, view);
        // the preview's caption layer as laid out on a screen
        mosaic.setParentSize(1080, 608);
        mosaic.apply();
        // Kept so that, after the move, the test can check that the binding was replaced and that
        // the picture path stayed the same.
        Object shown = mosaic.getBindInternalObject();
        String picture = mosaic.getLiteObject().getPath();

        // The box keeps its size of 0.3 by 0.2 and now starts at the preview's centre.
        mosaic.setShowRectF(new RectF(0.5f, 0.5f, 0.8f, 0.7f));
        mosaic.fastRefresh();

        assertTrue(mosaic.getBindInternalObject() instanceof MosaicEffect);
        // assertNotSame compares identity only, so an equal but new MosaicEffect passes; the path
        // check below shows that the picture itself was kept.
        assertNotSame(shown, mosaic.getBindInternalObject());
        assertEquals(new RectF(0.5f, 0.5f, 0.8f, 0.7f), mosaic.getLiteObject().getShowRectF());
        assertEquals(picture, mosaic.getLiteObject().getPath());
    }
}
