/*
 * Loads the native library once and initialises the engine before each test under the app's
 * external files folder. In the local test, VideoStore is registered under authority "media" and
 * answers every query with one row. MoreMusicActivity lists that row, and a tap hands back a
 * result built from it. In the online test, a ListServer serves one written wav, and the test
 * copies that wav to the cache path for its url first. Tapping the listed sound reveals the use
 * button, and clicking it finishes the activity with the sound. waitFor polls both tests' async
 * loading.
 */
package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.dalrivio.lite.TestMediaStore;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.utils.PathManager;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The sound picker on a list server (this machine) serving one sound file the test writes, saved
 * on the device before (the download itself runs on the device's HttpURLConnection, which the JVM's
 * does not stand in for: a chunked GET): the category's page lists it as saved, a tap checks it and
 * "use" hands it back as the picked sound. The local form on the videos of a media store (a
 * provider of the test's, holding one video the test writes) hands back the tapped video's sound.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMusicActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListServer server;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * The engine is initialised before each test, after the class has loaded its library.
     */
    @Before
    public void initEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    /**
     * Stops the server after each test; server is null in the local test.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Checks every 50 ms while idling the main looper, for up to 10 seconds. The final assert
     * makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static class VideoStore extends TestMediaStore {
        /**
         * Static because Robolectric creates the provider itself, so the test sets the file before
         * registering it.
         */
        static File video;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The values fill the projection in order (path, name, 2000). MatrixCursor.addRow
            // throws unless the projection has exactly three columns.
            cursor.addRow(new Object[]{video.getAbsolutePath(), video.getName(), 2000});
            return cursor;
        }
    }

    @Test
    public void localFormHandsBackAVideosSound() throws Exception {
        // VideoStore.video must be set before setupContentProvider, because the provider reads it
        // on every query.
        VideoStore.video = VirtualVideoTest.writeMp4(folder.newFile("Trip.mp4"), 64, 64, 2000);
        Robolectric.setupContentProvider(VideoStore.class, "media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // musicSourceType is static and set before launch, so it stays set for later tests in the
        // same JVM.
        MoreMusicActivity.musicSourceType = 1;
        MoreMusicActivity.startLocalMusic(host, true, 1000);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        MoreMusicActivity activity = Robolectric.buildActivity(MoreMusicActivity.class, intent).setup().get();

        // The local list is the first child of fl_more_music, not a view with its own id.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.fl_more_music)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);

        AudioMusicInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertEquals(VideoStore.video.getAbsolutePath(), info.getPath());
        // The end comes from the row's third value, 2000.
        assertEquals(2000, info.getEnd());
    }

    @Test
    public void handsBackTheTappedSound() throws Exception {
        // Writing under audio/Birds lets the server list the sound in that category.
        File sound = VirtualVideoTest.writeWav(new File(folder.newFolder("audio", "Birds"), "Chirp.wav"), 8000, 1, 1);
        server = new ListServer(folder.getRoot());
        String base = server.start();
        // The copy lands at the cache path derived from the sound's url, so the activity finds it
        // already saved.
        Files.copy(sound.toPath(), new File(PathManager.getMediaCachePath(base + "/files/audio/Birds/Chirp.wav")).toPath());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches with the category list url, the file list url and request code 5.
        MoreMusicActivity.startForResult(host, base + "/api/v1/category/list", base + "/api/v1/file/list", 5);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        MoreMusicActivity activity = Robolectric.buildActivity(MoreMusicActivity.class, intent).setup().get();

        waitFor(() -> {
            ListView list = activity.findViewById(R.id.expandable_mymusic);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView list = activity.findViewById(R.id.expandable_mymusic);
        // Gives the list a size so that its item views can be built and clicked.
        list.layout(0, 0, 1080, 1600);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getView is rebuilt on each poll, so it reflects the adapter's current state for the use
        // button.
        waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.btn_music_use).getVisibility() == View.VISIBLE);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_music_use).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioMusicInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertEquals("Chirp", info.getName());
        // The file at the returned path has the written wav's length.
        assertEquals(sound.length(), new File(info.getPath()).length());
    }
}
