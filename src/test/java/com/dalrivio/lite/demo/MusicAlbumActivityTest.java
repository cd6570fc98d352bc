package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.fragment.MusicAEFragment;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.SubtitleFragment;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The music album's panels: the template panel on a list server (this machine) with one template
 * group, which comes after the "none" entry with its template listed below; the caption tab, where
 * publik's subtitle panel takes the screen and back hands it to the template tab again, and its
 * animation page, whose list knows an animation unpacked on an earlier run.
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
        TimelineStore.getInstance().release();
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

    @Test
    public void captionAnimationUnpackedEarlierGoesOnTheCaptionWithoutADownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sort = folder.newFolder("lists", "ani_subtitle", "in");
        assertTrue(new File(sort, "Fade.zip").createNewFile());
        server = new ListServer(new File(folder.getRoot(), "lists"));
        String base = server.start();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), new UIConfiguration.Builder()
                .setResouceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list").get());
        File unpacked = new File(PathManager.getAnimPath(base + "/files/ani_subtitle/in/Fade.zip"));
        assertTrue(unpacked.mkdirs());
        Files.write(new File(unpacked, "config.json").toPath(),
                "{\"ver\":2,\"name\":\"fade\",\"fragShader\":\"fade.frag\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(unpacked, "fade.frag").toPath(), "void main() {}".getBytes(StandardCharsets.UTF_8));
        ArrayList<String> media = new ArrayList<>();
        media.add(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath());
        MusicAlbumActivity activity = Robolectric.buildActivity(MusicAlbumActivity.class,
                new Intent(app, MusicAlbumActivity.class).putStringArrayListExtra("extra_media_list", media)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rb_word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SubtitleFragment panel = (SubtitleFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_container);
        panel.getView().findViewById(com.dalrivio.publik.R.id.btn_add_item).performClick();
        ((EditText) panel.getView().findViewById(com.dalrivio.publik.R.id.subtitle_et)).setText("Hello");
        panel.getView().findViewById(com.dalrivio.publik.R.id.subtitle_anim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = panel.getChildFragmentManager().findFragmentById(com.dalrivio.publik.R.id.fragment).getView();
        ViewPager pager = page.findViewById(com.dalrivio.publik.R.id.vp_data);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView()
                .findViewById(com.dalrivio.publik.R.id.rv_data);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        server.stop(); // no download from here on
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        panel.getView().findViewById(com.dalrivio.publik.R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unpacked.getPath(), TimelineStore.getInstance().getWordInfos().get(0).getAnimIn().getPath());
    }
}
