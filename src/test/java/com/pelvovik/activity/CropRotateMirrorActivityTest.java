package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropRotateMirrorActivityTest {

    @Test
    public void aConfirmedCropHandsTheSceneBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "crop.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        // The scene holds one media item built from the test video's path.
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();

        CropRotateMirrorActivity.openCrop(editor, scene, 16 / 9f, 0.5f, false, 606);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The request code passed to openCrop is the one the start is recorded with.
        assertEquals(606, started.requestCode);
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Confirming with nothing changed still returns a result.
        crop.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Scene cropped = shadowOf(crop).getResultIntent().getParcelableExtra("intent_extra_scene");
        assertNotNull(cropped);
        // The returned scene still points at the same video file.
        assertEquals(video.getAbsolutePath(), cropped.getAllMedia().get(0).getMediaPath());
    }

    @Test
    public void aCropOpenedWithoutAnAngleHandsTheClipBackAtItsOwnAngle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "crop.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();

        // the crop without the ratio options, which is handed no angle
        CropRotateMirrorActivity.startCrop(editor, scene, false, 607);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        Scene cropped = shadowOf(crop).getResultIntent().getParcelableExtra("intent_extra_scene");
        // The returned clip's angle is 0.
        assertEquals(0, cropped.getAllMedia().get(0).getShowAngle());
    }
}
