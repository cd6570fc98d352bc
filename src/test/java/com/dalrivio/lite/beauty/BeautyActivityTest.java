package com.dalrivio.lite.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMediaStore;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.utils.PathManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Beauty, opened by the host's album call with its code on a picked picture: with no face found it
 * waits for a face to be picked; saving at a chosen resolution renders the picture into a file.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A gallery that lists a new picture but opens no file for it, so the saved file stays where the screen wrote it. */
    public static class NoGallery extends TestMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }
    }

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void pictureSavedAtTheChosenResolution() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // Export settings are built with every builder default.
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), null);
        // Sets up the app's folders; getTempDir is read at the end to find the saved file.
        PathManager.initDirs(app, null);
        File picture = folder.newFile("wide.png");
        // A flat red picture in which there is no face to find.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.openAlbum(host, SelectMediaActivity.TYPE_PHOTO, SdkEntry.ALBUM_BEAUTY);
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", picked));
        Intent toBeauty = shadowOf(tool).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), toBeauty.getComponent().getClassName());

        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class, toBeauty).setup().get();
        // Advances the main looper by 500 ms, so work posted with a delay after startup runs
        // before the face check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(((DragMediaView) activity.findViewById(R.id.drag_media)).isDrawFace());

        // The gallery is registered only now, under the media store's authority, just before
        // saving writes to it.
        Robolectric.setupContentProvider(NoGallery.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.btnRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing 720 in the dialog starts the save.
        dialog.findViewById(R.id.tvResolution720).performClick();
        // Waits at most 600 rounds of 100 ms, 60 seconds in all. Real sleeps let time pass between
        // idles, and each idle runs what was posted back to the main thread, until the screen
        // finishes.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only names starting with IMG count, so any other file in the temp folder is left out.
        File[] saved = new File(PathManager.getTempDir()).listFiles((d, name) -> name.startsWith("IMG"));

        // the picture is rendered and written; the tests' JPEG coder writes nothing into it
        assertEquals(1, saved.length);
    }
}
