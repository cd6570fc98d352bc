/*
 * Exercises the subtitle panel inside MusicAlbumActivity against a local ListServer whose folders
 * give the sorts of bubbles (sub_title) and animations (ani_subtitle). openPanel starts the
 * server, points the SDK at it, opens the album on a generated clip, switches to the caption tab,
 * adds an item and types a text. page switches a tab and returns the child page, and waitFor polls
 * while draining the main looper. The tests check the bubble listing and the animation page's
 * error once the server stops, a downloaded bubble landing on the caption, and in and out
 * animations picked on two visits both staying on the caption.
 */
package com.dalrivio.publik.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.MusicAlbumActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.StickerDataAdapter;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.subtitle.SubtitleAnimFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleBubbleFragment;
import com.dalrivio.publik.fragment.subtitle.adapter.SubtitleAnimAdapter;
import com.pelvovik.model.WordInfoExt;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The subtitle panel as the music album opens it: a new text's bubble page lists the list
 * server's bubbles of each sort, and with the server gone the animation page shows its error.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListServer server;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Stops the server and releases the shared TimelineStore instance so captions from one test do
     * not reach the next.
     */
    @After
    public void stopServer() {
        server.stop();
        TimelineStore.getInstance().release();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows up to 60 s, polling every 50 ms and draining the main looper each round; the
        // final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the rv_data list of the first child page that has a view, or null while no page has
     * one yet.
     */
    private static RecyclerView grid(Fragment bubblePage) {
        for (Fragment page : bubblePage.getChildFragmentManager().getFragments()) {
            if (page.getView() != null) {
                return page.getView().findViewById(R.id.rv_data);
            }
        }
        return null;
    }

    /**
     * The music album on a test-made video, with the list server on root; its caption tab opened
     * and a new text typed: the subtitle panel.
     */
    private SubtitleFragment openPanel(File root) throws Exception {
        server = new ListServer(root);
        String base = server.start();
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // Both list URLs point at the local server; exports go into a temporary "out" folder.
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                        .setSavePath(folder.newFolder("out").getAbsolutePath()).get(),
                new UIConfiguration.Builder().setResouceTypeUrl(base + "/api/v1/category/list")
                        .setTitlingUrl(base + "/api/v1/file/list").get());
        ArrayList<String> media = new ArrayList<>();
        media.add(TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false).getAbsolutePath());
        MusicAlbumActivity album = Robolectric.buildActivity(MusicAlbumActivity.class,
                new Intent(app, MusicAlbumActivity.class).putStringArrayListExtra("extra_media_list", media)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // rb_word and the fragment container come from the lite module's R, not this package's.
        album.findViewById(com.dalrivio.lite.R.id.rb_word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SubtitleFragment panel = (SubtitleFragment) album.getSupportFragmentManager()
                .findFragmentById(com.dalrivio.lite.R.id.fl_fragment_container);
        panel.getView().findViewById(R.id.btn_add_item).performClick();
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        return panel;
    }

    /**
     * Writes one entry per name with the content at the same index, so contents must have at least
     * as many arrays as names.
     */
    private static void zip(File zip, String[] names, byte[]... contents) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
    }

    /**
     * Clicks a tab, drains the looper so the fragment transaction runs, and returns the page now
     * in the panel's fragment container.
     */
    private static Fragment page(SubtitleFragment panel, int tab) {
        panel.getView().findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return panel.getChildFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void bubblePageListsTheServersBubblesAndAnimationPageShowsAFailedList() throws Exception {
        File root = folder.newFolder("lists");
        File sort = new File(root, "sub_title/Clouds");
        assertTrue(sort.mkdirs());
        // Two bytes are enough here: this test only checks the listing, not a usable bubble.
        Files.write(new File(sort, "Round.zip").toPath(), new byte[]{'P', 'K'});
        SubtitleFragment panel = openPanel(root);
        Fragment bubblePage = page(panel, R.id.subtitle_bubble);
        assertTrue(bubblePage instanceof SubtitleBubbleFragment);
        waitFor(() -> grid(bubblePage) != null && grid(bubblePage).getAdapter() != null
                && grid(bubblePage).getAdapter().getItemCount() == 1);

        // With the server stopped, the animation page's list request fails, and the test waits for
        // the loading view to show as its error.
        server.stop();
        Fragment animPage = page(panel, R.id.subtitle_anim);
        assertTrue(animPage instanceof SubtitleAnimFragment);
        View error = animPage.getView().findViewById(R.id.loading);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappedBubbleIsDownloadedFromTheServerAndGoesOnTheCaption() throws Exception {
        File root = folder.newFolder("lists");
        File sort = new File(root, "sub_title/Clouds");
        assertTrue(sort.mkdirs());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40×20 PNG, matching the width and height given in config.json.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        zip(new File(sort, "Round.zip"), new String[]{"config.json", "Round0.png"},
                ("{\"name\":\"Round\",\"width\":40,\"height\":20,\"frameArray\":[{\"pic\":\"0\",\"time\":0}],"
                        + "\"text\":\"Tap\"}").getBytes(StandardCharsets.UTF_8), png.toByteArray());
        SubtitleFragment panel = openPanel(root);
        Fragment bubblePage = page(panel, R.id.subtitle_bubble);
        waitFor(() -> grid(bubblePage) != null && grid(bubblePage).getAdapter() != null
                && grid(bubblePage).getAdapter().getItemCount() == 1);
        // The grid is laid out by hand so its first child exists to click.
        layOut(grid(bubblePage)).getChildAt(0).performClick();
        StickerDataAdapter bubbles = (StickerDataAdapter) grid(bubblePage).getAdapter();
        // Waits for the first style's isdownloaded flag, which marks the finished download.
        waitFor(() -> bubbles.getStyle(0).isdownloaded);

        // btnRight saves the caption; the wait expects the store to hold one word whose resource
        // id is the sort and file name, Clouds/Round.zip.
        panel.getView().findViewById(R.id.btnRight).performClick();
        waitFor(() -> TimelineStore.getInstance().getWordInfos().size() == 1
                && "Clouds/Round.zip".equals(TimelineStore.getInstance().getWordInfos().get(0).getResourceId()));
    }

    @Test
    public void outAnimationPickedOnTheReopenedPageKeepsTheCaptionsInAnimation() throws Exception {
        File root = folder.newFolder("lists");
        // Sort folders "in" and "out" give the animation page two sorts, each with one zip holding
        // a config and a shader file.
        for (String kind : new String[]{"in", "out"}) {
            File sort = new File(root, "ani_subtitle/" + kind);
            assertTrue(sort.mkdirs());
            zip(new File(sort, kind + "Fade.zip"), new String[]{"config.json", "fade.frag"},
                    "{\"ver\":2,\"name\":\"fade\",\"fragShader\":\"fade.frag\"}".getBytes(StandardCharsets.UTF_8),
                    "void main() {}".getBytes(StandardCharsets.UTF_8));
        }
        SubtitleFragment panel = openPanel(root);
        // Picks an in animation, moves to the style page, then reopens the animation page to pick
        // an out animation, so the second pick happens on the reopened page.
        pickAnimation(page(panel, R.id.subtitle_anim), 0);
        page(panel, R.id.subtitle_style);
        pickAnimation(page(panel, R.id.subtitle_anim), 1);

        panel.getView().findViewById(R.id.btnRight).performClick();
        // Drains the looper so the save has reached the store before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WordInfoExt caption = TimelineStore.getInstance().getWordInfos().get(0);
        assertNotNull(caption.getAnimIn());
        assertNotNull(caption.getAnimOut());
    }

    /**
     * Taps the sort (0 in, 1 out) and its one animation (after the "none" entry), and waits until
     * the animation's download is in.
     */
    private void pickAnimation(Fragment animPage, int sort) throws InterruptedException {
        RecyclerView sorts = animPage.getView().findViewById(R.id.rv_sort);
        // Waits until both sorts, in and out, are listed.
        waitFor(() -> sorts.getAdapter().getItemCount() == 2);
        ViewPager pager = animPage.getView().findViewById(R.id.vp_data);
        // instantiateItem returns the pager's fragment for that sort, creating it if needed, so
        // its list can be reached even while the page is off screen.
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, sort)).getView()
                .findViewById(R.id.rv_data);
        // Two rows: the "none" entry at 0 and the served animation at 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        SubtitleAnimAdapter adapter = (SubtitleAnimAdapter) list.getAdapter();
        // The reopened page's lists come twice (the panel's cached ones, then the server's): the
        // later answer turns the pager back to the caption's sort, so the item is tapped only while
        // its page is shown, as a person sees it.
        waitFor(() -> {
            if (pager.getCurrentItem() != sort) {
                layOut(sorts).getChildAt(sort).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (pager.getCurrentItem() == sort) {
                layOut(list).getChildAt(1).performClick();
            }
            // The wait ends when the animation's download flag is set; until then each round may
            // click the sort and the item again.
            return adapter.getItem(1).isDownloaded();
        });
    }

    /**
     * Gives the list an exact 400×400 size and lays it out so its children exist to be clicked.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        return list;
    }
}
