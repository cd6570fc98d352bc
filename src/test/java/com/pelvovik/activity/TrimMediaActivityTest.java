/*
 * Drives the trim screen as a Robolectric activity built from a trim intent, on an MP4 the test
 * writes into a temporary folder. The confirm test sets a range on the media and checks that the
 * label shows it. It then taps confirm and parses the finished activity's result back through
 * TrimContract, expecting the range on both the media's trim and its VideoOb tag. The cancel test
 * builds its intent with the activity's own createIntent and expects a cancelled result that
 * parses to null.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.contracts.TrimContract;
import com.pelvovik.model.VideoOb;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The trim screen as the picker's TrimContract opens it, on a video the test writes. */
@RunWith(RobolectricTestRunner.class)
public class TrimMediaActivityTest {
    /**
     * Gives each test a fresh folder for its clip, removed once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void loadEngine() {
        // Runs once before all tests of the class, so the native library is loaded before setUp
        // calls into the engine.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    @Test
    public void confirmReturnsTheMediaTrimmedToTheRange() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 6000);
        MediaObject media = new MediaObject(app, video.getAbsolutePath());
        media.setTimeRange(1, 4);
        Intent intent = new TrimContract().createIntent(app, media);

        ActivityController<TrimMediaActivity> controller = Robolectric.buildActivity(TrimMediaActivity.class, intent).setup();
        TrimMediaActivity activity = controller.get();
        // Runs what the screen posted to the main thread while starting, so the label is read
        // after any posted update.
        shadowOf(Looper.getMainLooper()).idle();
        // Start 1 and end 4 read as 00:01 and 00:04, and their difference 4 - 1 = 3 as the length
        // 00:03.
        assertEquals("00:01 - 00:04 (00:03)",
                ((android.widget.TextView) activity.findViewById(R.id.tvTrimRange)).getText().toString());

        activity.findViewById(R.id.tvTrimSure).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // The contract's parseResult is fed the code and data the activity set before finishing,
        // just as the caller would receive them.
        Scene scene = new TrimContract().parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(scene);
        MediaObject trimmed = scene.getAllMedia().get(0);
        assertEquals(1f, trimmed.getTrimStart(), 0.01f);
        assertEquals(4f, trimmed.getTrimEnd(), 0.01f);
        // The tag holds the range as well, in rStart and rEnd, and must agree with the trim.
        VideoOb tag = (VideoOb) trimmed.getTag();
        assertEquals(1f, tag.rStart, 0.01f);
        assertEquals(4f, tag.rEnd, 0.01f);
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 3000);
        Intent intent = TrimMediaActivity.createIntent(app, new MediaObject(app, video.getAbsolutePath()));
        TrimMediaActivity activity = Robolectric.buildActivity(TrimMediaActivity.class, intent).setup().get();
        activity.findViewById(R.id.tvTrimCancel).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Cancel sets RESULT_CANCELED, for which the contract gives no scene.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(null, new TrimContract().parseResult(shadow.getResultCode(), shadow.getResultIntent()));
    }
}
