package com.dalrivio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.model.MediaCoverInfo;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

/**
 * pro's cover screen: a frame of the video taken as the cover comes back as a video cover.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void videoFrameComesBackAsTheCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        PathManager.initDirs(app, null);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CoverActivity.start(host, Collections.singletonList(scene), 16 / 9f, new MediaCoverInfo(), 615);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.btn_cover_video).performClick();
        activity.findViewById(R.id.btnExport).performClick();
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        MediaCoverInfo cover = shadow.getResultIntent().getParcelableExtra("extra_cover");
        assertTrue(cover.isCoverVideo());
        assertNotNull(cover.getCover());
    }
}
