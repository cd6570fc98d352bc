/*
 * Follows the host's album call with the crop code through every step. openAlbum starts the album
 * tool for a result under that code. The tool opens the album, takes the picked path from the
 * album's result and starts the crop screen with a Scene holding that video. The crop result then
 * becomes the tool's own result, the same "edit_result" path under RESULT_OK.
 */
package com.dalrivio.lite.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.CropActivity;
import com.dalrivio.publik.SelectMediaActivity;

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
import java.util.ArrayList;

/**
 * The host's album call with a tool's code: the album opens, the picked video goes to that tool
 * (crop), and the tool's result comes back to the host under the code.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loads the native engine once for the class, before any test builds a Scene.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void albumWithTheCropCodeOpensTheCropToolOnThePickedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is set up with fixed key strings and a callback that does nothing, before the
        // album call needs it.
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // A 2-second 640 by 360 clip without sound, written as MP4 boxes for the engine to read.
        File video = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 2000, false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        SdkEntry.openAlbum(host, SelectMediaActivity.TYPE_VIDEO, SdkEntry.ALBUM_CROP);
        ShadowActivity.IntentForResult toTool = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AlbumToolActivity.class.getName(), toTool.intent.getComponent().getClassName());
        // The album code comes back as the request code, which is how the host's onActivityResult
        // can tell which tool answered.
        assertEquals(SdkEntry.ALBUM_CROP, toTool.requestCode);

        // Building the tool with the host's intent is what makes it start the album.
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class, toTool.intent).setup().get();
        Intent toAlbum = shadowOf(tool).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), toAlbum.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(video.getAbsolutePath());
        // The album hands back its picks as a string list under "album_result".
        shadowOf(tool).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));

        Intent toCrop = shadowOf(tool).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        Scene scene = toCrop.getParcelableExtra("intent_extra_scene");
        assertNotNull(scene);
        // The crop screen's scene holds the picked file as its first media.
        assertEquals(video.getAbsolutePath(), scene.getAllMedia().get(0).getMediaPath());

        shadowOf(tool).receiveResult(toCrop, Activity.RESULT_OK, new Intent().putExtra("edit_result", "/out/cropped.mp4"));
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        // The crop screen's path is passed back unchanged as the tool's result.
        assertEquals("/out/cropped.mp4", shadowOf(tool).getResultIntent().getStringExtra("edit_result"));
    }
}
