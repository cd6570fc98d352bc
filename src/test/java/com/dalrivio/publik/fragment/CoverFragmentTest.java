/*
 * Walks the cover screen through importing a picture. After setting up the SDK, the export folder
 * and the app's directories, it builds a scene from a generated 3000 ms clip. It writes a 400×200
 * blue PNG and opens CoverNewActivity on the scene. It then presses the panel's import button and
 * answers the media picker with the PNG's path and the crop screen with the scene it was sent.
 * Finally it polls until the imported view appears and checks the import mode, the cover's import
 * path and that the cover file is not empty.
 */
package com.dalrivio.publik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.CoverNewActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.activity.CropRotateMirrorActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The cover screen's cover from a picture: picked in the media picker, cropped on the crop screen,
 * it is rendered into the cover file the screen uses, and the panel shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void pickedAndCroppedPictureBecomesTheCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The callback passed to initialize does nothing; the test only needs the SDK set up.
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // Exports go into a temporary "out" folder.
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), null);
        PathManager.initDirs(app, null);
        Scene video = VirtualVideo.createScene();
        video.addMedia(new MediaObject(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath()));
        File picture = folder.newFile("cover.png");
        // A solid-color 400×200 picture, saved as a lossless PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CoverNewActivity screen = Robolectric.buildActivity(CoverNewActivity.class,
                new Intent(app, CoverNewActivity.class).putExtra("intent_extra_scene", video)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CoverFragment panel = null;
        // Keeps the CoverFragment found among the screen's fragments; with several, the last one
        // wins.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CoverFragment) {
                panel = (CoverFragment) fragment;
            }
        }

        panel.getView().findViewById(R.id.btnImport).performClick();
        // Robolectric records activities started for a result, so the test can check where each
        // one points and answer it with receiveResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // The picker's answer is a list of paths under "album_result"; here it holds only the PNG.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropRotateMirrorActivity.class.getName(), crop.getComponent().getClassName());
        Scene cropped = crop.getParcelableExtra("intent_extra_scene");
        // The crop screen is answered with the same scene it was sent.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("intent_extra_scene", cropped));

        View imported = panel.getView().findViewById(R.id.cover_import);
        // Gives background work time: it sleeps 50 ms and drains the main looper up to 1200 times,
        // about 60 s, and stops as soon as the view shows.
        for (int i = 0; i < 1200 && imported.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, imported.getVisibility());
        assertTrue(panel.isImportMode());
        assertEquals(picture.getAbsolutePath(), screen.getCover().getImportPath());
        // The cover's own path must point at a file with content, not just be set.
        assertTrue(new File(screen.getCover().getPath()).length() > 0);
    }
}
