/*
 * Tests the music panel on its own, hosted by a plain FragmentActivity. openCloudSounds writes a
 * WAV sound in a temporary folder, serves that folder with a list server, and copies the sound to
 * the media cache path for its served URL. It points the SDK's cloud music URLs at the server,
 * taps the one category and waits for the sound list; each test then acts on row 0. The server is
 * kept in a field so stopServer can stop it after each test.
 */
package com.dalrivio.lite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.MusicPlayer;
import com.alvaza.VirtualVideoTest;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.utils.PathManager;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The matting tool's music panel on a list server (this machine) serving one cloud sound the test
 * writes, saved on the device before: the panel lists the server's category, a tap on it opens the
 * category's sounds, and "use" hands the sound to the host whole; closing the panel releases the
 * player of the sound previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {
    /**
     * Holds the served files, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListServer server;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls every 50 ms for up to 60 s, running the main looper each time so results posted by
     * background loads are delivered. It fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lays the list out at 1080x1600 so its rows bind. It returns the row at position, or null if
     * no holder exists for that position yet.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void handsTheUsedCloudSoundToTheHost() throws Exception {
        MusicFragment fragment = new MusicFragment();
        // A one-element array, so the anonymous listener can store the sound it receives.
        AudioMusicInfo[] picked = new AudioMusicInfo[1];
        fragment.setListener(new MusicFragment.MusicSelectListener() {
            @Override
            public void onSoundSelected(AudioMusicInfo info) {
                picked[0] = info;
            }

            @Override
            public void onCancel() {
            }
        });
        RecyclerView sounds = openCloudSounds(fragment);
        row(sounds, 0).findViewById(R.id.item_add).performClick();

        assertEquals("Chirp", picked[0].getName());
        // Equal lengths show the host receives a path to the whole sound file.
        assertEquals(new File(folder.getRoot(), "cloud_music/Birds/Chirp.wav").length(), new File(picked[0].getPath()).length());
    }

    @Test
    public void closingThePanelReleasesThePreviewedSoundsPlayer() throws Exception {
        MusicFragment fragment = new MusicFragment();
        RecyclerView sounds = openCloudSounds(fragment);
        row(sounds, 0).performClick(); // checks the sound, which loads its preview
        // The adapter's player keeps the previewed audio in its audio field. Removing the fragment
        // must set that field back to null.
        MusicPlayer player = ReflectionHelpers.getField(sounds.getAdapter(), "player");
        assertNotNull(ReflectionHelpers.getField(player, "audio"));

        // commitNow removes the fragment synchronously, so its teardown has run before the check.
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();

        assertNull(ReflectionHelpers.getField(player, "audio"));
    }

    /** The panel on a host, with the server's one category tapped: the category's sound list. */
    private RecyclerView openCloudSounds(MusicFragment fragment) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File sound = VirtualVideoTest.writeWav(new File(folder.newFolder("cloud_music", "Birds"), "Chirp.wav"), 8000, 1, 1);
        server = new ListServer(folder.getRoot());
        String base = server.start();
        // Putting the sound at the cache path for its served URL makes it count as already saved,
        // so the test can use it without a download.
        Files.copy(sound.toPath(), new File(PathManager.getMediaCachePath(base + "/files/cloud_music/Birds/Chirp.wav")).toPath());
        // Initializes the SDK entry with an empty callback. It then gives the SDK the server's
        // category list and file list URLs for cloud music and leaves the other URL slots null.
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setNewCloudMusicUrl(base + "/api/v1/category/list", base + "/api/v1/file/list", null, null, null, null, null).get());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView sorts = fragment.getView().findViewById(R.id.rv_sort_sound);
        // Waits until the one category has loaded and its row has been laid out.
        waitFor(() -> sorts.getAdapter().getItemCount() == 1 && row(sorts, 0) != null);
        row(sorts, 0).findViewById(R.id.icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sounds = fragment.getView().findViewById(R.id.rvSound);
        // Waits for the sound list and also for row 0's add button, which is shown for a saved
        // sound.
        waitFor(() -> sounds.getAdapter().getItemCount() == 2 && row(sounds, 0) != null
                && row(sounds, 0).findViewById(R.id.item_add).getVisibility() == View.VISIBLE);
        return sounds;
    }
}
