/*
 * Robolectric checks of the filter tool's adjust panel, driven only through its views. The native
 * library loads once per class, and the SDK is set up with placeholder keys before each test. The
 * test builds a one-clip scene, launches the tool from a plain host activity and replays the
 * resulting intent. It then reads the picked setting back from the scene's first media's first
 * filter.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The filter tool's adjust panel (FilterConfigFragment): an item's button picks what the bar sets,
 * and a second tap on the picked item soon after clears its value.
 */
@RunWith(RobolectricTestRunner.class)
public class ToningPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called before the SDK is initialised, keeping the order this setup relies on.
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
    }

    @Test
    public void contrastPickedAndDraggedThenTappedAgainIsCleared() throws Exception {
        VideoFilterActivity activity = openFilterTool();
        activity.findViewById(R.id.btn_contrast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging the bar fully to its end is what makes contrast exactly 1 in the assertion
        // below.
        drag(activity.findViewById(R.id.sbar_range));

        // The scene holds one clip, so index 0 at each level is the filter that the panel edited.
        VisualFilterConfig filter = activity.getSceneList().get(0).getAllMedia().get(0).getFilterList().get(0);
        // the bar's end is full contrast; brightness, not picked, stays unset
        assertEquals(1f, filter.getContrast(), 0.001f);
        // An unset value may read as either NaN or 0, so both are accepted here and after the
        // clear.
        assertTrue(Float.isNaN(filter.getBrightness()) || filter.getBrightness() == 0f);

        activity.findViewById(R.id.btn_contrast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        filter = activity.getSceneList().get(0).getAllMedia().get(0).getFilterList().get(0);
        assertTrue(Float.isNaN(filter.getContrast()) || filter.getContrast() == 0f);
    }

    /**
     * SeekBar.setProgress reports fromUser as false, so the listener is called directly with true
     * to act like a finger. The looper is idled before the stop callback so posted work lands
     * first.
     */
    private void drag(SeekBar bar) {
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        drag.onProgressChanged(bar, bar.getMax(), true);
        shadowOf(Looper.getMainLooper()).idle();
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The filter tool in toning mode: nothing in the program opens it, so its own launch call.
     */
    private VideoFilterActivity openFilterTool() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath()));
        VideoFilterActivity.launch(host, scene, 1, false);
        // The tool is started for a result, so its intent is taken from that queue.
        Intent toTool = shadowOf(host).getNextStartedActivityForResult().intent;
        VideoFilterActivity activity = Robolectric.buildActivity(VideoFilterActivity.class, toTool).setup().get();
        // Lets work posted during setup run before the test clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
