package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.fragment.MusicAEFragment;
import com.dalrivio.publik.fragment.SubtitleFragment;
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

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The music album's panels: the template panel on a list server (this machine) with one template
 * group, which comes after the "none" entry with its template listed below; the caption tab, where
 * publik's subtitle panel takes the screen and back hands it to the template tab again.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAlbumActivityTest {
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void templatePanelListsTheServersGroupAndItsTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File groups = folder.newFolder("lists", "mvae2", "Travel");
        assertTrue(new File(groups, "Sea.zip").createNewFile());
        server = new ListServer(new File(folder.getRoot(), "lists"));
        String base = server.start();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), new UIConfiguration.Builder()
                .setResouceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        ArrayList<String> media = new ArrayList<>();
        media.add(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath());
        MusicAlbumActivity activity = Robolectric.buildActivity(MusicAlbumActivity.class,
                new Intent(app, MusicAlbumActivity.class).putStringArrayListExtra("extra_media_list", media)).setup().get();

        RecyclerView sorts = activity.findViewById(R.id.rv_ae_sort);
        RecyclerView templates = activity.findViewById(R.id.rv_ae);
        waitFor(() -> sorts.getAdapter().getItemCount() == 2 && templates.getAdapter().getItemCount() == 1);
        assertEquals(1, ((com.dalrivio.camera.adapter.SortAdapter) sorts.getAdapter()).getChecked());
        assertEquals("Travel", ((com.dalrivio.camera.adapter.SortAdapter) sorts.getAdapter()).getSelectedId());
    }

    @Test
    public void captionTabOpensTheSubtitlePanelAndBackReturnsToTheTemplates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), null);
        ArrayList<String> media = new ArrayList<>();
        media.add(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath());
        MusicAlbumActivity activity = Robolectric.buildActivity(MusicAlbumActivity.class,
                new Intent(app, MusicAlbumActivity.class).putStringArrayListExtra("extra_media_list", media)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rb_word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof SubtitleFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar_layout).getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_fragment_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_layout).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_ae) instanceof MusicAEFragment);
    }
}
