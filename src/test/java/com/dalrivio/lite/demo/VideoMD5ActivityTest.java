/*
 * Runs the MD5 tool on a 640x360, 2 s clip. The media shadows report 2 Mbps and 25 fps for the
 * clip, and the tool's update button starts the re-encode. After a fixed wait, the test reads the
 * SDK's compress configuration to check size, frame rate, bit rate and save folder, then checks
 * that no mp4 was written and no OK result was set.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CompressConfiguration;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The MD5 tool re-encodes the video at its own size and frame rate and a hair more bit rate; the
 * licence check refuses the encode and the tool stays open with no result.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMD5ActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void reencodeKeepsSizeAndFrameRateAndIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // Sets up the folders, so getCompressDir has the value the save path is compared against.
        PathManager.initDirs(app, null);
        String path = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 2000, true).getAbsolutePath();
        // The reported bit rate is 2000000 bits a second.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // The 25 fps the configuration is expected to keep.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[16]);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, path));
        Intent intent = new Intent(app, VideoMD5Activity.class).putExtra("intent_extra_scene", scene);

        VideoMD5Activity activity = Robolectric.buildActivity(VideoMD5Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts the re-encode.
        activity.findViewById(R.id.btn_update).performClick();
        // A fixed wait of 20 turns of 100 ms (about 2 s), idling the main looper each turn; no
        // toast or other signal is polled here.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        CompressConfiguration config = BaseSdkEntry.getSdkService().getCompressConfig();
        assertEquals(640, config.videoWidth);
        assertEquals(360, config.videoHeight);
        assertEquals(25, config.frameRate);
        // The bit rate is in megabits: 2000000 bps reads as 2.0, and the tool asks 0.01 more.
        assertEquals(2.01, config.bitRate, 0.001);
        assertEquals(PathManager.getCompressDir(), config.savePath);
        File[] made = new File(config.savePath).listFiles((dir, name) -> name.endsWith(".mp4"));
        // listFiles returns null when the folder does not exist, which counts as nothing made.
        assertEquals(0, made == null ? 0 : made.length);
        assertFalse(activity.isFinishing());
        // 0 is RESULT_CANCELED, the default when no result was set.
        assertEquals(0, shadowOf(activity).getResultCode());
    }
}
