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
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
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

import java.io.File;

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

    @Test
    public void smartCompressIsRefusedByTheLicenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        File out = folder.newFolder("out");
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(out.getAbsolutePath()).get(), null);
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        String path = TestMedia.mp4(folder.newFile("clip.mp4"), 1280, 720, 3000, true).getAbsolutePath();
        // what the device's media framework reads from the file: 4 Mbps, 3 s, 30 frames a second
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[16]);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, path));
        Intent intent = new Intent(app, VideoCompressActivity.class).putExtra("intent_extra_scene", scene);

        VideoCompressActivity activity = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_smart_mode)).isChecked());
        assertEquals("1280*720", ((TextView) activity.findViewById(R.id.srcSize)).getText().toString());
        assertEquals("30/s", ((TextView) activity.findViewById(R.id.srcFrame)).getText().toString());

        activity.findViewById(R.id.non_mCustom).performClick();
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, out.list().length);
        assertFalse(activity.isFinishing());

        // the title bar's export: the compression (SdkEntry.onCompressVideo) refused, no result
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new File(PathManager.getTempDir()).list((dir, name) -> name.startsWith("compress_")).length);
        assertEquals(null, shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }
}
