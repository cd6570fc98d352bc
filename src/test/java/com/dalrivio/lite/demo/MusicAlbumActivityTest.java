/*
 * Runs the music album screen's tabs under Robolectric. Some tests serve templates, caption
 * animations or filters from folders through a ListServer on this machine, and point the SDK's
 * URLs at it. Every test initializes the SDK and its save folder before it builds
 * MusicAlbumActivity with one or more generated clips. The screen is then driven through tab
 * clicks, fragment views, activity results and reflective reads of its private fields. State kept
 * per process is cleared around each test: the edit history singleton before it, and the server
 * and TimelineStore after it. waitFor polls the main looper for work finished off the UI thread,
 * such as list loads and the export's toast.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.Music;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.fragment.MusicAEFragment;
import com.dalrivio.lite.demo.fragment.MusicFactorFragment;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.SubtitleFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.tradplus.ads.CloudEffectDao;
import com.tradplus.ads.EditHistory;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The music album's panels: the template panel on a list server (this machine) with one template
 * group, which comes after the "none" entry with its template listed below; the caption tab, where
 * publik's subtitle panel takes the screen and back hands it to the template tab again, and its
 * animation page, whose list knows an animation unpacked on an earlier run; the music tab's local
 * song, the sound tab's volume that goes with it into the export, the media tab's delete, and the
 * filter tab's listed filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAlbumActivityTest {
    /**
     * Serves as both the served list folders and the generated media, and is deleted after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by the tests that serve lists, and left null by the others. stopServer checks for
     * null before stopping it.
     */
    private ListServer server;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * The edit history is one per process and keeps the context it was first made with: a panel
     * of an earlier test in this JVM may have made it without one, and the caption's save then
     * throws.
     */
    @Before
    public void freshHistory() {
        ReflectionHelpers.setStaticField(EditHistory.class, "instance", null);
    }

    @After
    public void stopServer() {
        // Only the list tests start a server, so the others reach here with null.
        if (server != null) {
            server.stop();
        }
        // The store is one per process. Releasing it keeps the caption words of one test out of
        // the next, where the caption tests read entry 0.
        TimelineStore.getInstance().release();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 60 s on the wall clock, with a pass every 50 ms that drains the main
        // looper.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so one met on the last pass still
        // passes and a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void templatePanelListsTheServersGroupAndItsTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Under the served root, mvae2/Travel/Sea.zip gives one group, Travel, holding one
        // template. createNewFile makes the zip empty.
        File groups = folder.newFolder("lists", "mvae2", "Travel");
        assertTrue(new File(groups, "Sea.zip").createNewFile());
        server = new ListServer(new File(folder.getRoot(), "lists"));
        // start returns the base URL that the category and file list paths are joined to below.
        String base = server.start();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // The category URL lists the groups, and the file list URL, passed here as the filter URL,
        // lists what each group holds.
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), new UIConfiguration.Builder()
                .setResouceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        ArrayList<String> media = new ArrayList<>();
        media.add(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath());
        MusicAlbumActivity activity = Robolectric.buildActivity(MusicAlbumActivity.class,
                new Intent(app, MusicAlbumActivity.class).putStringArrayListExtra("extra_media_list", media)).setup().get();

        RecyclerView sorts = activity.findViewById(R.id.rv_ae_sort);
        RecyclerView templates = activity.findViewById(R.id.rv_ae);
        // Two sort rows, the "none" entry and Travel, and one template row are expected once the
        // list loads off the UI thread.
        waitFor(() -> sorts.getAdapter().getItemCount() == 2 && templates.getAdapter().getItemCount() == 1);
        // Index 1 is the first group after "none", and its id is the folder name.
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
        // The caption tab puts publik's subtitle panel in the fragment container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof SubtitleFragment);
        // The screen's own title bar is hidden while the panel is up.
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar_layout).getVisibility());

        // Back closes the panel. The container is hidden, the title bar returns and the template
        // fragment is again in fl_ae.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_fragment_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_layout).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_ae) instanceof MusicAEFragment);
    }

    @Test
    public void captionAnimationUnpackedEarlierGoesOnTheCaptionWithoutADownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ani_subtitle/in/Fade.zip gives one sort, "in", listing one animation.
        File sort = folder.newFolder("lists", "ani_subtitle", "in");
        assertTrue(new File(sort, "Fade.zip").createNewFile());
        server = new ListServer(new File(folder.getRoot(), "lists"));
        String base = server.start();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), new UIConfiguration.Builder()
                .setResouceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list").get());
        // PathManager derives the unpack folder from the animation's download URL. Making it in
        // advance with a config and its shader lets the list count Fade as already unpacked.
        File unpacked = new File(PathManager.getAnimPath(base + "/files/ani_subtitle/in/Fade.zip"));
        assertTrue(unpacked.mkdirs());
        // The config names the shader file, fade.frag, which is written next to it.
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
        // Adds a caption and types its text before the animation page is opened, so the animation
        // has a caption to go on.
        panel.getView().findViewById(com.dalrivio.publik.R.id.btn_add_item).performClick();
        ((EditText) panel.getView().findViewById(com.dalrivio.publik.R.id.subtitle_et)).setText("Hello");
        panel.getView().findViewById(com.dalrivio.publik.R.id.subtitle_anim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = panel.getChildFragmentManager().findFragmentById(com.dalrivio.publik.R.id.fragment).getView();
        ViewPager pager = page.findViewById(com.dalrivio.publik.R.id.vp_data);
        // One page for the one sort. It is built off the UI thread, so the adapter may be null at
        // first.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView()
                .findViewById(com.dalrivio.publik.R.id.rv_data);
        // Two rows. The row at index 1, clicked below, must be Fade for the final assertion to
        // hold.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        server.stop(); // no download from here on
        // A RecyclerView makes its children only in a layout pass, so it is measured and laid out
        // at 400 by 400 before getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The panel's own confirm saves the caption with its animation into TimelineStore.
        panel.getView().findViewById(com.dalrivio.publik.R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The caption's in-animation path is the folder made above. No download was possible after
        // the server stopped.
        assertEquals(unpacked.getPath(), TimelineStore.getInstance().getWordInfos().get(0).getAnimIn().getPath());
    }

    @Test
    public void musicTabsLocalSongIsTheAlbumsMusic() throws Exception {
        MusicAlbumActivity activity = open(1);
        File song = TestMedia.mp4(folder.newFile("song.mp4"), 640, 360, 3000, true);

        pickSong(activity, song);

        assertEquals("Song", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
        Music music = ReflectionHelpers.getField(activity, "bgMusic");
        assertEquals(song.getAbsolutePath(), music.getMusicPath());
        // The picker's AudioMusicInfo gave 500 and 2500 ms, which become a trim of 0.5 s to 2.5 s.
        assertEquals(0.5f, music.getTrimStart(), 0.01f);
        assertEquals(2.5f, music.getTrimEnd(), 0.01f);
    }

    @Test
    public void songReplacedAfterTheVolumeWasConfirmedIsTheAlbumsMusic() throws Exception {
        MusicAlbumActivity activity = open(1);
        File song = TestMedia.mp4(folder.newFile("song.mp4"), 640, 360, 3000, true);
        activity.findViewById(R.id.rb_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MusicFactorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.audioVolumeParent))
                .getView().findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_replace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The music fragment's private listener is fetched by reflection and called as a picked
        // row would call it.
        com.dalrivio.lite.fragment.MusicFragment.MusicSelectListener replace = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "musicFragment"), "listener");
        replace.onSoundSelected(new AudioMusicInfo(song.getAbsolutePath(), "Song", 500, 2500, 3000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Song", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
    }

    @Test
    public void soundTabsVolumeGoesWithTheSongIntoTheExport() throws Exception {
        MusicAlbumActivity activity = open(1);
        // Reports 90000 free of 100000 blocks for the temp root before the export reads free
        // space.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        pickSong(activity, TestMedia.mp4(folder.newFile("song.mp4"), 640, 360, 3000, true));
        activity.findViewById(R.id.rb_sound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = ((MusicFactorFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.audioVolumeParent)).getView();
        SeekBar bar = panel.findViewById(R.id.sbAudio);
        assertTrue(bar.isShown());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Progress 30, passed as a user change and followed by a stop, is the value expected in
        // the exported song's mix factor.
        bar.setProgress(30);
        drag.onProgressChanged(bar, 30, true);
        drag.onStopTrackingTouch(bar);
        panel.findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming hides the volume panel's container.
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentParent).getVisibility());

        activity.findViewById(R.id.btnRight).performClick();
        // The toast marks the end of the export attempt. Only then is activeMusic read.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // the export's copy of the song (refused by the licence check once built)
        Music exported = ReflectionHelpers.getField(activity, "activeMusic");
        assertEquals(30, exported.getMixFactor());
    }

    @Test
    public void mediaTabsDeleteTakesTheClipOutOnceConfirmed() throws Exception {
        MusicAlbumActivity activity = open(2);
        activity.findViewById(R.id.rb_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = activity.findViewById(R.id.rv_album);
        assertTrue(strip.isShown());
        // Row 1 is the second clip, whose delete view opens a confirm dialog.
        strip.getLayoutManager().findViewByPosition(1).findViewById(R.id.part_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Taps the dialog's button whose text is the delete string.
        EditorPanelTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.veliteuisdk_del));
        shadowOf(Looper.getMainLooper()).idle();
        // Two clips less the deleted one leaves one scene.
        assertEquals(1, activity.getSceneList().size());
        assertEquals(2, strip.getAdapter().getItemCount()); // the clip left and the add slot
    }

    @Test
    public void filterTabsTappedFilterIsTheAlbumsOnceConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A four-byte file in filter2/Warm, served as the filter's lookup image.
        File lookup = new File(folder.newFolder("lists", "filter2", "Warm"), "Amber.png");
        Files.write(lookup.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        server = new ListServer(new File(folder.getRoot(), "lists"));
        String base = server.start();
        // saved on the device before, as the filter list keeps a downloaded one
        File saved = new File(app.getFilesDir(), "amber.png");
        // A copy in the app's files folder plays the downloaded filter's local file.
        Files.copy(lookup.toPath(), saved.toPath());
        WebFilterInfo stored = new WebFilterInfo(base + "/files/filter2/Warm/Amber.png", "", "Amber", "",
                lookup.lastModified() / 1000);
        stored.setLocalPath(saved.getAbsolutePath());
        // The DAO is initialized with the app before its first save.
        CloudEffectDao.getFilters().init(app);
        CloudEffectDao.getFilters().save(stored);
        // The filter URL points at the served file list, so the panel lists the Warm folder's one
        // filter.
        MusicAlbumActivity activity = open(1, new UIConfiguration.Builder()
                .setResouceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());

        activity.findViewById(R.id.rb_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.getSupportFragmentManager().findFragmentById(R.id.fllter_fragment_container).getView();
        RecyclerView filters = panel.findViewById(com.dalrivio.publik.R.id.recyclerViewFilter);
        waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() == 1);
        // Raw ints are taken as measure specs. With no mode bits set they mean UNSPECIFIED, with
        // sizes 1080 and 300.
        filters.measure(1080, 300);
        filters.layout(0, 0, 1080, 300);
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap only chooses the filter. The panel's confirm is what sets the screen's
        // filterConfig.
        panel.findViewById(com.dalrivio.publik.R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        VisualFilterConfig confirmed = ReflectionHelpers.getField(activity, "filterConfig");
        // The confirmed filter uses the saved local file and not the served URL.
        assertEquals(saved.getAbsolutePath(), confirmed.getFilterFilePath());
    }

    /**
     * The music tab's local music, the song handed back by the picker as it hands back a tapped row.
     */
    private static void pickSong(MusicAlbumActivity activity, File song) {
        activity.findViewById(R.id.rb_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The local-music entry must be visible on the music tab before it is clicked.
        View local = activity.findViewById(R.id.music_local);
        assertTrue(local.isShown());
        local.performClick();
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MoreMusicActivity.class.getName(), toPicker.getComponent().getClassName());
        // The song comes back with RESULT_OK under the picker's extra key, with a 500 to 2500 ms
        // trim of a 3000 ms file.
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, new Intent()
                .putExtra("musicinfo.....", new AudioMusicInfo(song.getAbsolutePath(), "Song", 500, 2500, 3000)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MusicAlbumActivity open(int clips) throws Exception {
        // No UI configuration, so the SDK is set up with null for it, as in the tests that serve
        // no lists.
        return open(clips, null);
    }

    private MusicAlbumActivity open(int clips, UIConfiguration ui) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(folder.newFolder("out").getAbsolutePath()).get(), ui);
        ArrayList<String> media = new ArrayList<>();
        for (int i = 0; i < clips; i++) {
            // Distinct names clip0, clip1 and so on, because newFile throws on a name that exists.
            // Each clip is silent and 3 s long.
            media.add(TestMedia.mp4(folder.newFile("clip" + i + ".mp4"), 640, 360, 3000, false).getAbsolutePath());
        }
        MusicAlbumActivity activity = Robolectric.buildActivity(MusicAlbumActivity.class,
                new Intent(app, MusicAlbumActivity.class).putStringArrayListExtra("extra_media_list", media)).setup().get();
        // Drains setup work so the tabs are ready when the caller clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
