/*
 * Drives each tool up to its export under a refusing licence check and checks the same outcome
 * each time. Every test but the cover and filter ones goes through openTool: a host's album call
 * with the tool's code, a 3-second clip picked in the album, then the tool screen the album tool
 * starts. The cover screen is started from its own intent and the filter tool through its launch
 * call, each with a scene built around the clip. exportIsRefused then presses the confirm button
 * the given number of times and waits for a toast. The toast must be the export-failed text, the
 * output folder must stay empty and the screen must stay open. setUp gives every test a fresh
 * encoder, SDK set-up, empty output folder and file-system figures.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.demo.matting.VideoMattingActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.CoverFragment;
import com.dalrivio.publik.fragment.filter.FilterGroupFragment;
import com.dalrivio.publik.utils.DialogToastHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tools the launcher opens through the host's album call with their codes (GIF, the matting
 * tool that is the launcher's cutout, the watermark eraser): the picked video opens the tool, whose
 * export is refused by the licence check; the tool says so, writes nothing and stays open. So is
 * the filter tool's, the music album's and the cover screen's.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumToolExportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * The save path handed to the export settings; each test expects it to stay empty.
     */
    private File out;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The AVC encoder is registered before the SDK is set up and the export settings are
        // built.
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        out = folder.newFolder("out");
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(out.getAbsolutePath()).get(), null);
        // Tells StatFs that the temporary folder's file system has 100000 blocks, 90000 of them
        // free and 90000 available.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
    }

    @Test
    public void gifOfThePickedVideoIsRefusedByTheLicenceCheck() throws Exception {
        GIFActivity activity = openTool(SelectMediaActivity.TYPE_ALL, SdkEntry.ALBUM_GIF, GIFActivity.class);
        exportIsRefused(activity, 1);
    }

    @Test
    public void mattedVideoIsRefusedByTheLicenceCheck() throws Exception {
        VideoMattingActivity activity = openTool(SelectMediaActivity.TYPE_VIDEO, SdkEntry.ALBUM_MATTING,
                VideoMattingActivity.class);
        exportIsRefused(activity, 1);
    }

    @Test
    public void erasedVideoIsRefusedByTheLicenceCheck() throws Exception {
        // The watermark eraser is reached with TYPE_ALL and its own album code.
        RemovewatermarkActivity activity = openTool(SelectMediaActivity.TYPE_ALL, SdkEntry.ALBUM_DEWATERMARK,
                RemovewatermarkActivity.class);
        // the panel opens on a new region: the first confirm keeps it, the second exports
        exportIsRefused(activity, 2);
    }

    @Test
    public void musicAlbumOfThePickedMediaIsRefusedByTheLicenceCheck() throws Exception {
        MusicAlbumActivity activity = openTool(SelectMediaActivity.TYPE_ALL, SdkEntry.ALBUM_MUSIC_AE,
                MusicAlbumActivity.class);
        exportIsRefused(activity, 1);
    }

    @Test
    public void coverOfTheVideoIsRefusedByTheLicenceCheck() throws Exception {
        // nothing in the program opens the cover screen yet: its intent with the video's scene
        Scene scene = VirtualVideo.createScene();
        // A 3-second 640 by 360 clip with no sound track becomes the scene's only media.
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath()));
        CoverNewActivity activity = Robolectric.buildActivity(CoverNewActivity.class,
                new Intent(app, CoverNewActivity.class).putExtra("intent_extra_scene", scene)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The cover screen is expected to hold a CoverFragment in its fragment parent before the
        // export is tried.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentParent) instanceof CoverFragment);
        exportIsRefused(activity, 1);
    }

    @Test
    public void toningOfTheVideoIsRefusedByTheLicenceCheck() throws Exception {
        VideoFilterActivity activity = openFilterTool();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof FilterGroupFragment);
        exportIsRefused(activity, 1);
    }

    @Test
    public void brightnessDraggedInTheToningPanelGoesOnTheVideo() throws Exception {
        VideoFilterActivity activity = openFilterTool();
        SeekBar bar = activity.findViewById(R.id.sbar_range);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Drives the bar's listener by hand, since setProgress on its own would report the change
        // as not from the user; onProgressChanged is called with fromUser true, between the start
        // and stop of a touch.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        drag.onProgressChanged(bar, bar.getMax(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Each idle runs what the previous step posted, so the scene is updated before it is read.
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the filter list of the first media in the activity's first scene.
        List<VisualFilterConfig> filters = activity.getSceneList().get(0).getAllMedia().get(0).getFilterList();
        // the bar's end is full brightness, on the video's first clip
        assertEquals(1f, filters.get(0).getBrightness(), 0.001f);
    }

    /**
     * The filter tool in toning mode: nothing in the program opens it yet, so its own launch call.
     */
    private VideoFilterActivity openFilterTool() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath()));
        // The launch call starts the tool for a result, which the next line picks up from the
        // host's shadow.
        VideoFilterActivity.launch(host, scene, 1, false);
        Intent toTool = shadowOf(host).getNextStartedActivityForResult().intent;
        VideoFilterActivity activity = Robolectric.buildActivity(VideoFilterActivity.class, toTool).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The host's album call with the tool's code, a video picked in the album, and the tool it opens.
     */
    private <T extends Activity> T openTool(int type, int albumCode, Class<T> toolClass) throws Exception {
        // The file name is fixed, so openTool can be called only once per test, since
        // TemporaryFolder refuses a name it has already made.
        File video = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        SdkEntry.openAlbum(host, type, albumCode);
        ShadowActivity.IntentForResult toTool = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AlbumToolActivity.class.getName(), toTool.intent.getComponent().getClassName());
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class, toTool.intent).setup().get();
        // The first activity the album tool starts is the album itself.
        Intent toAlbum = shadowOf(tool).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(video.getAbsolutePath());
        shadowOf(tool).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        // After the album result arrives, the next activity the album tool starts is the tool
        // screen for that code.
        Intent toToolScreen = shadowOf(tool).getNextStartedActivity();
        assertEquals(toolClass.getName(), toToolScreen.getComponent().getClassName());

        T activity = Robolectric.buildActivity(toolClass, toToolScreen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Presses confirm the given number of times, then waits up to 600 rounds of 100 ms for any
     * toast before checking the text, the output folder and that the screen is still open.
     */
    private void exportIsRefused(Activity activity, int confirms) throws Exception {
        for (int i = 0; i < confirms; i++) {
            // the toast helper keeps one Toast for the process, whose text under Robolectric stays the first one it showed
            ReflectionHelpers.setStaticField(DialogToastHelper.class, "toastRef", null);
            // Each press is followed by an idle, so the screen's reply to one press is in place
            // before the next.
            activity.findViewById(R.id.btnRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Real sleeps let time pass outside the paused looper, and each idle runs what was posted
        // back to the main thread, until a toast appears.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, out.list().length);
        // A refused export leaves the tool open instead of finishing it.
        assertFalse(activity.isFinishing());
    }
}
