/*
 * Opens the compress tool through openTool, which sets up the SDK and export folder and feeds
 * Robolectric's media shadows the clip's bit rate, duration and track format. The first test
 * checks the smart-mode default and the source labels, then finds that both the custom export and
 * the title-bar export are refused, leaving no output, no temp file and no result. The second
 * picks a size stop on the custom bar by touch and checks the size recorded in the SDK's compress
 * configuration. Each test calls openTool exactly once, because it creates the "out" folder and
 * assigns the two fields.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.ui.HorizontalSeekbar;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.PathManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The compress tool: a 720p video in smart mode shows its source size; the compressed export is
 * refused by the licence check, the tool says so and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Set by openTool; null until it has run.
     */
    private Application app;
    /**
     * The export's save folder, created by openTool for the current test.
     */
    private File out;

    @Test
    public void smartCompressIsRefusedByTheLicenceCheck() throws Exception {
        VideoCompressActivity activity = openTool();
        // Smart mode is the default on opening.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_smart_mode)).isChecked());
        // Width*height of the 1280x720 source.
        assertEquals("1280*720", ((TextView) activity.findViewById(R.id.srcSize)).getText().toString());
        // The 30 fps set on the extractor track in openTool.
        assertEquals("30/s", ((TextView) activity.findViewById(R.id.srcFrame)).getText().toString());

        // the toast helper keeps one Toast for the process, whose text under Robolectric stays the first one it showed
        ReflectionHelpers.setStaticField(DialogToastHelper.class, "toastRef", null);
        // Starts the compressed export; the refusal arrives as a toast.
        activity.findViewById(R.id.non_mCustom).performClick();
        // Polls for up to about 60 s (600 turns of 100 ms), idling the main looper so posted
        // results arrive; it ends at the first toast.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // The refused export wrote nothing into the save folder.
        assertEquals(0, out.list().length);
        assertFalse(activity.isFinishing());

        // the title bar's export: the compression (SdkEntry.onCompressVideo) refused, no result
        activity.findViewById(R.id.btnRight).performClick();
        // A single idle runs the refusal's posted work before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // No compress_ file in the temp folder, so no compressed result was produced.
        assertEquals(0, new File(PathManager.getTempDir()).list((dir, name) -> name.startsWith("compress_")).length);
        // No result intent is set, and the tool stays open.
        assertEquals(null, shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void customSizePickedOnTheBarIsTheCompressionsSize() throws Exception {
        VideoCompressActivity activity = openTool();
        // Switches to the custom size bar; the idle that follows lets the panel show.
        activity.findViewById(R.id.rb_size_customize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalSeekbar size = activity.findViewById(R.id.hs_compress_size);
        // Lays the bar out at a known 1000 px width, so a touch x maps to a known stop.
        size.layout(0, 0, 1000, 60);
        // the bar's second stop of four (original, 480, 720, 1080)
        float edge = 24 * activity.getResources().getDisplayMetrics().density;
        // Four stops spread over the inner width leave three gaps, so one gap in from the left
        // edge is the second stop; at a density of 1 this is 24 + 952 / 3, about 341.
        float x = edge + (1000 - 2 * edge) / 3;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x is a tap; y 30 is the middle of the 60 px height.
        size.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
        size.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 30, 0));

        // the custom preview's export is refused; its controls wait a second before taking taps again
        View preview = activity.findViewById(R.id.mCustom_preview);
        // Right after the tap the preview is disabled; idling 1100 ms, just over a second, enables
        // it again.
        preview.performClick();
        assertFalse(preview.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(preview.isEnabled());
        // The title-bar export is tapped once the custom size is set.
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The configuration the tool handed to the SDK.
        CompressConfiguration config = BaseSdkEntry.getSdkService().getCompressConfig();
        // The 480 stop sets the height; the width keeps 16:9: 480 * 1280 / 720 = 853.33, kept as
        // 853.
        assertEquals(480, config.videoHeight);
        assertEquals(853, config.videoWidth);
    }

    /**
     * The tool on a 1280x720 video (4 Mbps, 3 s, 30 frames a second), opened by its intent.
     */
    private VideoCompressActivity openTool() throws Exception {
        // Runs inside each test rather than in a @Before method, and must be called only once per
        // test because newFolder fails on a name that already exists.
        app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        out = folder.newFolder("out");
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(out.getAbsolutePath()).get(), null);
        // Free blocks for the temporary folder, so a storage check finds room.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        String path = TestMedia.mp4(folder.newFile("clip.mp4"), 1280, 720, 3000, true).getAbsolutePath();
        // what the device's media framework reads from the file: 4 Mbps, 3 s, 30 frames a second
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        // The duration the media framework reports, 3000 ms, matches the generated clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Robolectric's extractor returns this track for the path: AVC, 1280x720, 30 fps, with 16
        // bytes of sample data.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[16]);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, path));
        // The tool reads its video from the scene passed under this key.
        Intent intent = new Intent(app, VideoCompressActivity.class).putExtra("intent_extra_scene", scene);

        VideoCompressActivity activity = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        // Runs work posted during setup, so the labels are filled before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
