/*
 * Drives the AE trim screen's fixed-length window with synthetic touches and checks the trim the
 * screen returns. The setup loads the engine's native library, initialises the SDK, and builds a
 * scene holding one 5-second generated clip. It then starts the trim activity with a 2-second
 * fixed window. The test drags the window far past the view's right edge and confirms. It then
 * reads the trim start and end from the result intent.
 */
package com.dalrivio.publik.ui.extrangseekbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.ae.AETrimMediaActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The AE trim's fixed window dragged past the clip's end stops there: the confirmed clip is the
 * clip's last two seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimFixedViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // The native engine must be loaded once per class, before any scene is built.
        System.loadLibrary("AlvaZa");
    }

    private static void touch(VideoTrimFixedView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event's down time and event time are both now, at y 10 with no meta state;
        // `recycle` below returns it to the pool once handled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void windowDraggedPastTheEndStopsAtTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The empty callback ignores whatever code the SDK reports after initialising.
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        Scene scene = VirtualVideo.createScene();
        // A generated 640×360 MP4 of 5000 ms, so the clip's end is at 5 s.
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 5000, false).getAbsolutePath()));
        Intent intent = new Intent(app, AETrimMediaActivity.class)
                .putExtra("intent_extra_scene", scene)
                .putExtra("crop_aspectratio", 16 / 9f)
                .putExtra("param_singlefixtrim_duration", 2f);
        AETrimMediaActivity activity = Robolectric.buildActivity(AETrimMediaActivity.class, intent).setup().get();
        // Runs 500 ms of posted main-thread work so the activity finishes loading the scene before
        // the view is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        VideoTrimFixedView trim = activity.findViewById(R.id.vtfv_fixed);
        // Gives the view a 1000-px width, since it has no size from a real layout pass.
        trim.layout(0, 0, 1000, 60);
        touch(trim, MotionEvent.ACTION_DOWN, 100);
        // x 2000 is twice the view's width, far past the clip's end.
        touch(trim, MotionEvent.ACTION_MOVE, 2000);
        touch(trim, MotionEvent.ACTION_UP, 2000);
        // The right button confirms and sets the activity's result intent with the trimmed scene.
        activity.findViewById(R.id.btnRight).performClick();

        Scene trimmed = shadowOf(activity).getResultIntent().getParcelableExtra("intent_extra_scene");
        MediaObject media = trimmed.getAllMedia().get(0);
        // With a 5 s clip and a 2 s window clamped to the end, the trim runs from 5 − 2 = 3 s to 5
        // s, within 0.05 s.
        assertEquals(3f, media.getTrimStart(), 0.05f);
        assertEquals(5f, media.getTrimEnd(), 0.05f);
    }
}
