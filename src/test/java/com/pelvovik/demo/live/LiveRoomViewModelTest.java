/*
 * Robolectric tests that drive LiveRoomViewModel from start of preview to its layout and keying
 * state. Each test writes a five-second 720x1280 MP4 into a temporary folder and starts the
 * preview with aspect 0.5625, which is 720/1280. Only the first test builds the timeline into a
 * VirtualVideo on a real view and idles the main looper, so work posted to it runs before the
 * asserts. The other two tests read the project's collage media object straight after
 * startPreview.
 */
package com.pelvovik.demo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoTest;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.listener.PointsCallback;
import com.pelvovik.utils.AppPrefs;
import com.tradplus.ads.LiveCameraController;

import org.junit.Before;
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
 * The live room's preview: the background clip with the camera's collage over it, built into the
 * engine with the camera controller drawing the collage; the layout button shrinks the camera to
 * a small box; the segment panel keys the camera's picture (green curtain, picked colour or the
 * engine's own keying).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomViewModelTest {
    /**
     * Each test gets a fresh directory, so every test can name its clip liveRoom.mp4 without the
     * names clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void loadEngine() {
        // Runs once for the class, before any setUp calls into the engine.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The engine's working directory is a "ve" folder under the application's external files
        // directory.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        AppPrefs.init(app);
    }

    @Test
    public void previewPutsTheCameraOverTheBackground() throws Exception {
        File clip = VirtualVideoTest.writeMp4(folder.newFile("liveRoom.mp4"), 720, 1280, 5000);
        LiveRoomViewModel viewModel = new LiveRoomViewModel();
        viewModel.startPreview(clip.getAbsolutePath(), 0.5625f);
        // Drains the tasks queued on Robolectric's main looper, so anything startPreview posted
        // has run before the status text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("_build_all", viewModel.getStatusText().getValue());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        // The callbacks do nothing here; the test only checks that this exact controller becomes
        // the collage's draw-frame listener.
        LiveCameraController camera = new LiveCameraController(activity, new PointsCallback() {
            @Override
            public void onPoints(PointF[] terrain, PointF[] toDraw, float rotation) {
            }

            @Override
            public void onFail(String message) {
            }
        });
        VirtualVideo virtualVideo = new VirtualVideo();
        // buildTimeline fills the VirtualVideo from the project, and build then attaches it to the
        // view; idling afterwards lets posted build work finish.
        viewModel.buildTimeline(virtualVideo, view, 0.5625f, camera);
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();

        MediaObject background = viewModel.getProject().getBackgrounds().get(0);
        MediaObject collage = viewModel.getProject().getCollage().getMediaObject();
        assertSame(camera, collage.getExtraDrawFrameListener());
        // A lower sort weight for the background than for the collage is read as the background
        // sitting beneath the camera.
        assertTrue(background.getInsertAtImp().getSortWeight() < collage.getInsertAtImp().getSortWeight());
        RectF full = collage.getShowRectF();
        // Before any toggle the collage covers at least the whole 0..1 frame.
        assertTrue(full.left <= 0 && full.top <= 0 && full.right >= 1 && full.bottom >= 1);

        // After one toggle the collage is 0.4 of the frame high and lies inside the 0..1 bounds.
        viewModel.toggleLayout();
        RectF small = collage.getShowRectF();
        assertEquals(0.4f, small.height(), 1e-4f);
        assertTrue(small.left >= 0 && small.top >= 0 && small.right <= 1 && small.bottom <= 1);
    }

    @Test
    public void layoutButtonBeforeTheBuildShrinksTheCameraIntoTheBottomRightCorner() throws Exception {
        File clip = VirtualVideoTest.writeMp4(folder.newFile("liveRoom.mp4"), 720, 1280, 5000);
        LiveRoomViewModel viewModel = new LiveRoomViewModel();
        viewModel.startPreview(clip.getAbsolutePath(), 0.5625f);

        // Toggling with no build changes only the project model; right and bottom both equal to 1
        // place the box in the bottom-right corner.
        viewModel.toggleLayout();
        RectF small = viewModel.getProject().getCollage().getMediaObject().getShowRectF();
        assertEquals(0.4f, small.height(), 1e-4f);
        assertEquals(1f, small.right, 1e-4f);
        assertEquals(1f, small.bottom, 1e-4f);
    }

    @Test
    public void segmentPanelKeysTheCameraPicture() throws Exception {
        File clip = VirtualVideoTest.writeMp4(folder.newFile("liveRoom.mp4"), 720, 1280, 5000);
        LiveRoomViewModel viewModel = new LiveRoomViewModel();
        viewModel.startPreview(clip.getAbsolutePath(), 0.5625f);
        MediaObject collage = viewModel.getProject().getCollage().getMediaObject();

        // Green screen on, then segment on, puts a chroma key set to Color.GREEN on the collage.
        viewModel.setGreenScreen(true);
        viewModel.setSegmentEnabled(true);
        assertEquals(Color.GREEN, keyOf(collage).getColor());

        // Key mode 1 with the chroma key's colour set to BLUE; applyKey copies that colour onto
        // the collage's filter.
        viewModel.getProject().setKeyMode(1);
        viewModel.getProject().getChromaKey().setColor(Color.BLUE);
        viewModel.getProject().applyKey();
        assertEquals(Color.BLUE, keyOf(collage).getColor());

        // With green screen off, enabling segment installs the engine's AutoKeying filter, which
        // keyOf still finds.
        viewModel.setGreenScreen(false);
        viewModel.setSegmentEnabled(true);
        assertTrue(keyOf(collage) instanceof VisualFilterConfig.AutoKeying);

        // Disabling segment removes the key, so keyOf finds none.
        viewModel.setSegmentEnabled(false);
        assertNull(keyOf(collage));
    }

    /**
     * Returns the first ChromaKey in the media's filter list, or null when the list holds none.
     */
    private static VisualFilterConfig.ChromaKey keyOf(MediaObject media) {
        for (VisualFilterConfig config : media.getFilterList()) {
            if (config instanceof VisualFilterConfig.ChromaKey) {
                return (VisualFilterConfig.ChromaKey) config;
            }
        }
        return null;
    }
}
