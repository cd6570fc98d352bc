/*
 * Loads the native engine once, writes a 6 s 640 by 360 video, and opens the crop screen through
 * CropMediaContract on a clip with a 1 to 5 s window and a full show rectangle. It taps the
 * left-right mirror and then the confirm button, and reads the result back through the contract's
 * parseResult: a horizontal flip, a trim start of 1 s and a show rectangle. Unlike the picture
 * cropper, the screen must be finishing straight after the confirm click, with no waiting loop.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.pelvovik.R;
import com.pelvovik.contracts.CropMediaContract;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The crop screen as CropMediaContract opens it (the beats screen's and the live room's crop). */
@RunWith(RobolectricTestRunner.class)
public class InterceptAndCropActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * BeforeClass runs once before any test in the class, so the native library is loaded before
     * AlvaZa is first used.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void mirroredVideoComesBackFlippedWithItsWindowStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine works in a "ve" folder under the app's external files.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 640, 360, 6000);
        MediaObject media = new MediaObject(app, video.getAbsolutePath());
        // The clip's window is 1 s to 5 s of the 6 s video; the trimStart of 1 checked at the end
        // is this start coming back.
        media.setTimeRange(1, 5);
        // The show rectangle starts as (0, 0, 1, 1); the test checks only that some rectangle
        // comes back.
        media.setShowRectF(new RectF(0, 0, 1, 1));
        // CropParams gets the same MediaObject twice, 2000, a 16:9 ratio and a 1080 by 608 size;
        // 1080 divided by 16/9 is 607.5, so 608 is that height rounded up.
        Intent intent = new CropMediaContract().createIntent(app,
                new CropMediaContract.CropParams(media, 2000, media, 16 / 9f, 1080, 608));

        InterceptAndCropActivity activity = Robolectric.buildActivity(InterceptAndCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ivMirrorLeftright).performClick();
        activity.findViewById(R.id.ivSure).performClick();

        // No looper idle runs before this check: the confirm click itself must have finished the
        // screen.
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        CropMediaContract.CropResult result = new CropMediaContract().parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(result);
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, result.flipType);
        assertEquals(1f, result.trimStart, 0.01f);
        assertNotNull(result.showRect);
    }
}
