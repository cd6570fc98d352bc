/*
 * Drives the editor's overlay panels end to end under Robolectric: stickers and their animations,
 * effects, particles, watermarks, filters and mosaics. Most tests serve zipped packages and icons
 * from a local list server and point the SDK configuration at it, then open an editor on a
 * generated 2 s video. They tap a row of the panel's list, wait for the download and apply to
 * land, confirm, and check the project's parameters. Helper methods build on one another:
 * stickerPanel serves and opens, animPanel puts a sticker on and opens its animations, and
 * tapListed picks an animation per sort. Screens the editor starts for a result, the album and the
 * crop screen, are answered by hand.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.activity.ImageClipActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.adapter.CategoryNameAdapter;
import com.pelvovik.adapter.EffectsDataAdapter;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.particle.ParticleSettingFragment;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.edit.ParticleView;
import com.pelvovik.utils.CollectManager;
import com.tradplus.ads.EffectFilterDao;
import com.tradplus.ads.StickerStyleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The sticker, effect and particle panels, opened from the editor's menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class OverlayEffectsTest extends EditorPanelTest {

    /**
     * Starts the editor as the app would: the SDK is initialised with a working folder under
     * external files, and a one-clip scene built from a 320x240, 2000 ms video is passed through
     * startEdit.
     */
    private static EditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "fx.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        // startEdit needs a launching activity; a bare Activity stands in as the picker.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        // Robolectric records the started intent without launching it, so the editor is built from
        // that intent.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Lets the editor's posted set-up run before any panel is touched.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static RecyclerView page(Fragment panel, int count) throws InterruptedException {
        // Waits for row 0 to carry R.id.icon.
        return page(panel, count, 0, R.id.icon);
    }

    /** The item list of the panel's page on screen, once it holds {@code count} rows, {@code row} an item (with {@code icon}). */
    private static RecyclerView page(Fragment panel, int count, int row, int icon) throws InterruptedException {
        // First waits for the page to hold count rows.
        RecyclerView list = listPage(panel, count);
        waitFor(() -> {
            // A row can exist before its item view is bound; this waits until the bound view has
            // the icon too.
            RecyclerView.ViewHolder item = laidOut(list).findViewHolderForAdapterPosition(row);
            return item != null && item.itemView.findViewById(icon) != null;
        });
        return list;
    }

    /** The main menu's Sticker (no sticker yet: the sticker panel opens) over a list server's sticker (Heart, and those named). */
    private StickerFragment stickerPanel(String... more) throws Exception {
        ArrayList<Object> entries = new ArrayList<>();
        // Heart always comes first. With no extra names, "Heart," splits to just Heart, because
        // trailing empty pieces are dropped; with Star it splits to Heart and Star.
        for (String name : ("Heart," + String.join(",", more)).split(",")) {
            // Skips empty names, such as the middle piece of "Heart,,X".
            if (!name.isEmpty()) {
                String lower = name.toLowerCase();
                // Each sticker adds two path and content pairs: its zip, holding a 40x40 one-frame
                // config.json and its frame picture, and its list icon.
                Collections.addAll(entries, name + ".zip", zip("config.json", ("{\"name\":\"" + lower
                        + "\",\"width\":40,\"height\":40,\"frameArray\":[{\"pic\":\"0\",\"time\":0}]}").getBytes(),
                        lower + "0.png", png()), name + ".png", png());
            }
        }
        // The sticker list is served under stickers/Cute; the returned base URL feeds every list
        // URL below.
        String base = serve("stickers", "Cute", entries.toArray());
        // Effects, special effects and titling all point at the same file list, so whichever list
        // the sticker panel asks for comes from this server.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setSpecialEffectsUrl(base + "/api/v1/file/list")
                .setEffectUrl(base + "/api/v1/file/list").setTitlingUrl(base + "/api/v1/file/list").get());
        EditActivity editor = open();
        // The main Sticker button opens the sticker panel directly, as the project has no sticker
        // yet.
        editor.findViewById(R.id.rb_sticker).performClick();
        ShadowLooper.idleMainLooper();
        return shown(editor.getSupportFragmentManager(), StickerFragment.class);
    }

    @Test
    public void aStickerFromTheListGoesOnTheProject() throws Exception {
        StickerFragment panel = stickerPanel();
        EditActivity editor = (EditActivity) panel.requireActivity();

        // the listed sticker tapped, confirmed
        page(panel, 2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        // A style id other than 0 means the download finished and the sticker's style is set.
        waitFor(() -> panel.currentSticker != null && panel.currentSticker.getStyleId() != 0);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<StickerInfo> stickers = editor.getParamHandler().getStickers();
        assertEquals(1, stickers.size());
        StyleInfo style = StickerStyleManager.getInstance().getStyle(stickers.get(0).getStyleId(), stickers.get(0).getResourceId());
        // The style's local folder holds the unpacked frame picture from the served zip.
        assertTrue(new File(style.mlocalpath, "heart0.png").exists());
    }

    @Test
    public void aStickerTappedAgainAfterAnotherTakesItsStyleBack() throws Exception {
        StickerFragment panel = stickerPanel("Star");
        EditActivity editor = (EditActivity) panel.requireActivity();
        // Two listed stickers make a three-row page.
        RecyclerView list = page(panel, 3);

        // Heart tapped (downloaded, put on), then Star (downloaded, restyles it), then Heart again: already on disk
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        waitFor(() -> panel.currentSticker != null && panel.currentSticker.getStyleId() != 0);
        // Heart's resource id is kept to check later that the restyle and the switch back both
        // happened.
        String heart = panel.currentSticker.getResourceId();
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        // Star has been applied once the current sticker's resource id changes.
        waitFor(() -> !heart.equals(panel.currentSticker.getResourceId()));
        // Heart is already downloaded, so its style is applied without waiting for the server.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<StickerInfo> stickers = editor.getParamHandler().getStickers();
        // Restyling changes the one sticker in place; it does not add a second.
        assertEquals(1, stickers.size());
        assertEquals(heart, stickers.get(0).getResourceId());
        StyleInfo style = StickerStyleManager.getInstance().getStyle(stickers.get(0).getStyleId(), heart);
        assertTrue(new File(style.mlocalpath, "heart0.png").exists());
    }

    /** A listed sticker put on the project, then its menu's Animation over sticker animations {@code packages} (path, bytes). */
    private StickerAnimFragment animPanel(Object... packages) throws Exception {
        StickerFragment stickers = stickerPanel();
        EditActivity editor = (EditActivity) stickers.requireActivity();
        // The arguments come in path and bytes pairs, so the index steps by 2; an odd count throws
        // ArrayIndexOutOfBoundsException, and a non-byte[] content throws ClassCastException.
        for (int i = 0; i < packages.length; i += 2) {
            // Files go into the lists folder under the test's temporary root, next to the served
            // sticker tree, after that tree is already served.
            File file = new File(folder.getRoot(), "lists/" + packages[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (byte[]) packages[i + 1]);
        }
        // The first listed sticker is put on and confirmed before the animation button is used.
        page(stickers, 2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        waitFor(() -> stickers.currentSticker != null && stickers.currentSticker.getStyleId() != 0);
        stickers.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The Animation button on the sticker menu opens the animation panel.
        return click(editor, StickerAnimFragment.class, R.id.btn_sticker_anim);
    }

    private static byte[] anim(String config) throws Exception {
        // An animation package is a zip holding only its config.json.
        return zip("config.json", config.getBytes());
    }

    @Test
    public void aListedInAnimationGoesOnTheSticker() throws Exception {
        // The In sort is described by a JSON file next to its folder of packages.
        StickerAnimFragment panel = animPanel("ani_sticker/In.json", "{\"type\":\"1\"}".getBytes(),
                "ani_sticker/In/Zoom.zip", anim("{\"name\":\"zoom\",\"fragShader\":\"zoom.frag\"}"));
        EditActivity editor = (EditActivity) panel.requireActivity();

        // the In page's listed animation tapped
        page(panel, 2, 1, R.id.iv_icon).findViewHolderForAdapterPosition(1).itemView.performClick();
        StickerInfo sticker = editor.getParamHandler().getStickers().get(0);
        waitFor(() -> sticker.getInAnimInfo() != null);
        // The animation takes its name from the zip file's name, not from the config's name field.
        assertEquals("Zoom", sticker.getInAnimInfo().getName());
        // An id above 0 means the animation was registered.
        assertTrue(sticker.getInAnimInfo().getAnimId() > 0);
    }

    /** The panel's sort {@code sort} tapped on its strip, then that page's listed animation. */
    private static void tapListed(StickerAnimFragment panel, int sort) throws InterruptedException {
        RecyclerView sorts = panel.getView().findViewById(R.id.rv_sort);
        // Waits until the sort strip has bound the row to be tapped.
        waitFor(() -> laidOut(sorts).findViewHolderForAdapterPosition(sort) != null);
        sorts.findViewHolderForAdapterPosition(sort).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Pager pages are held as child fragments tagged "f" plus their position, so the tag finds
        // the page of the sort just tapped.
        RecyclerView list = panel.getChildFragmentManager().findFragmentByTag("f" + sort).getView().findViewById(R.id.rv_data);
        // Each page here holds two rows, and row 1 is the listed animation.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && laidOut(list).findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    @Test
    public void anOutAnimationJoinsTheInAndALoopReplacesBoth() throws Exception {
        // The in, out and repeat sorts are read from their folders, in that order, as strip
        // positions 0, 1 and 2.
        StickerAnimFragment panel = animPanel("ani_sticker/in/Zoom.zip", anim("{\"name\":\"zoom\"}"),
                "ani_sticker/out/Fade.zip", anim("{\"name\":\"fade\"}"), "ani_sticker/repeat/Spin.zip", anim("{\"name\":\"spin\"}"));
        StickerInfo sticker = ((EditActivity) panel.requireActivity()).getParamHandler().getStickers().get(0);

        // the server's in, out and repeat sorts: In's animation, then Out's
        tapListed(panel, 0);
        // Each step waits for its animation to land before the next sort is tapped.
        waitFor(() -> sticker.getInAnimInfo() != null);
        tapListed(panel, 1);
        waitFor(() -> sticker.getOutAnimInfo() != null);
        assertEquals("Zoom", sticker.getInAnimInfo().getName());
        assertEquals("Fade", sticker.getOutAnimInfo().getName());
        // The out animation carries type 2, the value this test pins.
        assertEquals(2, sticker.getOutAnimInfo().getAnimType());

        // the loop (repeat) page's animation takes the in and out off
        tapListed(panel, 2);
        waitFor(() -> sticker.getGroupAnimInfo() != null);
        assertEquals("Spin", sticker.getGroupAnimInfo().getName());
        // A loop animation clears both the in and out animations.
        assertEquals(null, sticker.getInAnimInfo());
        assertEquals(null, sticker.getOutAnimInfo());
    }

    @Test
    public void aLoopsCycleDraggedOnItsBarGoesOnTheSticker() throws Exception {
        // Only the repeat sort is served, so it is at strip position 0.
        StickerAnimFragment panel = animPanel("ani_sticker/repeat/Spin.zip", anim("{\"name\":\"spin\"}"));
        StickerInfo sticker = ((EditActivity) panel.requireActivity()).getParamHandler().getStickers().get(0);
        tapListed(panel, 0);
        waitFor(() -> sticker.getGroupAnimInfo() != null);

        // the loop's cycle bar dragged to two thirds of its track: 2 of its 3 s
        View bar = panel.getView().findViewById(R.id.bar_cycle_duration);
        // The drag starts at the track's left edge, just past the padding, and ends two thirds
        // along the track.
        drag(bar, bar.getPaddingLeft(), trackAt(bar, 2f / 3));
        assertEquals(2f, sticker.getGroupAnimInfo().getCycleDuration(), 0.05f);
    }

    @Test
    public void aPaintPickedForTheStickersPenAnimationGoesOnIt() throws Exception {
        // The write animation names a pen, and one brush paint is served under paint/brush.
        StickerAnimFragment panel = animPanel("ani_sticker/in/Write.zip", anim("{\"name\":\"write\",\"other\":[{\"name\":\"pen\"}]}"),
                "paint/brush/Brush.zip", anim("{\"penAspectRatio\":1}"));
        EditActivity editor = (EditActivity) panel.requireActivity();
        StickerInfo sticker = editor.getParamHandler().getStickers().get(0);

        // the pen animation tapped, then a second tap opens its paint page: a paint picked, confirmed
        RecyclerView list = page(panel, 2, 1, R.id.iv_icon);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> sticker.getInAnimInfo() != null);
        // A second tap on the animation that is already on opens its paint page.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        AnimPaintFragment paints = shown(editor.getSupportFragmentManager(), AnimPaintFragment.class);
        RecyclerView paintList = paints.getView().findViewById(R.id.rvPaint);
        // The paint list holds two rows, and the served paint is row 1.
        waitFor(() -> paintList.getAdapter().getItemCount() == 2);
        laidOut(paintList).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> sticker.getInAnimInfo().getCustomPaint() != null);
        paints.getView().findViewById(R.id.paint_sure).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(sticker.getInAnimInfo().getCustomPaint().getAnimId() > 0);
        // Confirming the paint page leaves the animation panel on screen.
        assertTrue(panel.isVisible());
    }

    @Test
    public void aStickerAtTheVeryEndIsRefused() throws Exception {
        StickerFragment panel = stickerPanel();
        EditActivity editor = (EditActivity) panel.requireActivity();
        RecyclerView list = page(panel, 2);

        // played to its end, less than 100 ms of the video is left for a new sticker
        editor.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        // Refusal is shown only as a toast, so the test waits for that toast text.
        waitFor(() -> editor.getString(R.string.add_failed).equals(ShadowToast.getTextOfLatestToast()));
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming after the refusal leaves the project with no sticker.
        assertEquals(0, editor.getParamHandler().getStickers().size());
    }

    @Test
    public void aPictureFromTheAlbumCutOnTheCropScreenBecomesASticker() throws Exception {
        StickerFragment panel = stickerPanel();
        EditActivity editor = (EditActivity) panel.requireActivity();
        // Waits for the sticker page, so the panel is fully set up before the album entry is
        // tapped.
        page(panel, 2);
        File picture = new File(editor.getFilesDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 200x100 picture, not square, so the crop screen has something to cut.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the panel's album entry, the picture picked, then the crop screen's cut confirmed
        panel.getView().findViewById(R.id.sort_none).performClick();
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        // Gives the album result's handling 200 ms of looper time, in which the editor starts the
        // crop screen.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult clip = shadowOf(editor).getNextStartedActivityForResult();
        // The crop screen is built from the editor's intent so it loads the picked picture.
        ImageClipActivity crop = Robolectric.buildActivity(ImageClipActivity.class, clip.intent).setup().get();
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.btnExport).performClick();
        // Export saves the cut and finishes the screen, possibly off the main thread, so the test
        // waits.
        waitFor(crop::isFinishing);
        // The crop screen's result code and intent go back to the editor under its start record.
        shadowOf(editor).receiveResult(clip.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<StickerInfo> stickers = editor.getParamHandler().getStickers();
        assertEquals(1, stickers.size());
        // The cut file's path comes from the imgPath extra, and the sticker's icon is that same
        // file.
        String cut = shadowOf(crop).getResultIntent().getStringExtra("imgPath");
        assertTrue(new File(cut).length() > 0);
        assertEquals(cut, stickers.get(0).getIcon());
    }

    /** The main menu's Effect, its Picture effects over a list server's effect (Wave), the listed effect tapped. */
    private EffectsFragment tappedEffect() throws Exception {
        // the favourites and the downloads' table are held across tests
        CollectManager.loadEffects().clear();
        // The downloads table is set up again for this test's application.
        EffectFilterDao.getDownloads().init(RuntimeEnvironment.getApplication());
        // One effect package under specialeffects/Shake: a config with a 1.5 s duration and a
        // fragment shader, plus its icon.
        String base = serve("specialeffects", "Shake", "Wave.zip", zip("config.json",
                "{\"name\":\"wave\",\"fragShader\":\"wave.frag\",\"duration\":1.5}".getBytes(),
                "wave.frag", "void main() { gl_FragColor = vec4(1.0); }".getBytes()), "Wave.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = open();
        EffectsFragment panel = click(editor, EffectsFragment.class, R.id.rb_effect, R.id.btn_effects);
        // Tapping a listed effect downloads it and puts it on at the playhead.
        page(panel, 2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_effect).performClick();
        waitFor(() -> editor.getParamHandler().getEffects().size() == 1);
        return panel;
    }

    @Test
    public void anEffectFromTheListGoesOnTheProject() throws Exception {
        EffectsFragment panel = tappedEffect();
        EditActivity editor = (EditActivity) panel.requireActivity();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        ExtEffectInfo effect = editor.getParamHandler().getEffects().get(0);
        // The effect's filter id is the one registered for the served zip's URL, so it points at
        // that download.
        assertEquals(EffectManager.getInstance().getRegistered(server.getBaseUrl() + "/files/specialeffects/Shake/Wave.zip"),
                effect.getFilterId());
        // The effect spans the config's 1.5 s.
        assertEquals(1.5f, effect.getEndTime() - effect.getStartTime(), 0.01f);
    }

    @Test
    public void anEffectLongPressedIsOnTheFavouritesPage() throws Exception {
        EffectsFragment panel = tappedEffect();

        // the tapped (downloaded) effect long pressed, then the sort strip's Favourites
        RecyclerView list = listPage(panel, 2);
        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_effect).performLongClick());
        RecyclerView sorts = panel.getView().findViewById(R.id.rv_sort);
        laidOut(sorts).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // The favourites page is strip position 0, the pager child tagged f0.
        RecyclerView favourites = panel.getChildFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.rv_data);
        // The favourites page holds two rows, and the long-pressed effect is row 0.
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals("Wave", ((EffectsDataAdapter) favourites.getAdapter()).getItem(0).getName());
    }

    /** Effect, Particle over the list server's particle package in each of {@code sorts}. */
    private ParticleFragment particlePanel(String sorts) throws Exception {
        // The same package is served under every sort listed, comma-separated, in sorts.
        String base = serve("particle", sorts, "Star.zip", zip("config.json",
                "{\"detector\":0,\"particles\":[{\"maxParticles\":50,\"size\":0.5,\"speed\":0.5}]}".getBytes(),
                "star.png", png()), "Star.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = open();
        // The Effect tab, then Particle; each tap is given looper time so its panel shows.
        editor.findViewById(R.id.rb_effect).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_particle).performClick();
        ShadowLooper.idleMainLooper();
        return shown(editor.getSupportFragmentManager(), ParticleFragment.class);
    }

    /** A finger held on the preview for {@code holdMs} while the video plays (moved halfway), then the panel confirmed. */
    private static void draw(ParticleFragment panel, int holdMs) {
        EditActivity editor = (EditActivity) panel.requireActivity();
        View canvas = null;
        // The last ParticleView among the container's children is kept; with none, canvas stays
        // null and layout throws.
        for (int i = 0; i < editor.getContainer().getChildCount(); i++) {
            if (editor.getContainer().getChildAt(i) instanceof ParticleView) {
                canvas = editor.getContainer().getChildAt(i);
            }
        }
        // The drawing view gets the video's 320x240 size by hand, as nothing lays it out in this
        // test.
        canvas.layout(0, 0, 320, 240);
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        // Integer division: a hold of 1000 ms is two 500 ms halves, and a hold of 0 ms is two
        // halves of 0 ms.
        ShadowLooper.idleMainLooper(holdMs / 2, TimeUnit.MILLISECONDS);
        // The move's event time is set halfway through the hold, from (40,40) to (200,120).
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs / 2, MotionEvent.ACTION_MOVE, 200, 120, 0));
        ShadowLooper.idleMainLooper(holdMs / 2, TimeUnit.MILLISECONDS);
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, 200, 120, 0));
        // A second of looper time lets the drawn particle be added before the confirm.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** One sort: the panel's single strip, whose first particle is taken at once. */
    private EditActivity drawParticle(int holdMs) throws Exception {
        ParticleFragment panel = particlePanel("Sparks");
        // With one sort, the page shows the particles directly, and row 0 is the served Star.
        CategoryNameAdapter items = (CategoryNameAdapter) page(panel, 1).getAdapter();
        // The first particle downloads by itself; drawing waits until its unpacked folder exists.
        waitFor(() -> items.getItem(0).getLocalPath() != null && new File(items.getItem(0).getLocalPath()).exists());
        draw(panel, holdMs);
        return (EditActivity) panel.requireActivity();
    }

    @Test
    public void aParticleDrawnOverThePreviewGoesOnTheProject() throws Exception {
        EditActivity editor = drawParticle(1000);

        assertEquals(1, editor.getParamHandler().getParticles().size());
        // A 1000 ms hold gives a particle lasting about 1 s.
        assertEquals(1f, editor.getParamHandler().getParticles().get(0).getDuration(), 0.1f);
    }

    @Test
    public void aParticleTapShorterThanATenthOfASecondIsDropped() throws Exception {
        // A 0 ms hold sends down, move and up at the same event time.
        EditActivity editor = drawParticle(0);

        assertEquals(0, editor.getParamHandler().getParticles().size());
        // its "hold longer" toast goes through a pool thread: wait for it so it shows in this test
        waitFor(() -> editor.getString(R.string.vemultitrack_partcle_duration_alert).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aParticleSizeSetOnTheStripsBarIsTheDrawnParticles() throws Exception {
        ParticleFragment panel = particlePanel("Sparks");
        CategoryNameAdapter items = (CategoryNameAdapter) page(panel, 1).getAdapter();
        waitFor(() -> items.getItem(0).getLocalPath() != null && new File(items.getItem(0).getLocalPath()).exists());

        // one sort: the strip's own size bar (0.5 at first) dragged to a quarter of its track
        View bar = panel.getView().findViewById(R.id.bar_size);
        // Dragged from the middle of the track, the bar's starting 0.5, to a quarter.
        drag(bar, trackAt(bar, 0.5f), trackAt(bar, 0.25f));
        draw(panel, 1000);

        EditActivity editor = (EditActivity) panel.requireActivity();
        assertEquals(1, editor.getParamHandler().getParticles().size());
        // The drawn particle keeps the size set before drawing.
        assertEquals(0.25f, editor.getParamHandler().getParticles().get(0).getParticle().getSize(), 0.05f);
    }

    @Test
    public void aParticleSpeedSetOnItsSettingsPanelIsTheDrawnParticles() throws Exception {
        ParticleFragment panel = particlePanel("Snow,Sparks");
        EditActivity editor = (EditActivity) panel.requireActivity();

        // two sorts: a grid; the particle tapped (downloaded), tapped again: its settings, speed to the end
        RecyclerView grid = page(panel, 1);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        CategoryNameAdapter items = (CategoryNameAdapter) grid.getAdapter();
        waitFor(() -> items.getItem(0).getLocalPath() != null && new File(items.getItem(0).getLocalPath()).exists());
        ShadowLooper.idleMainLooper();
        // A second tap on the downloaded particle opens its settings page as a child fragment.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        View speed = null;
        // The last ParticleSettingFragment child found gives the speed bar; with none, speed stays
        // null and measure throws.
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (f instanceof ParticleSettingFragment) {
                speed = f.getView().findViewById(R.id.bar_speed);
            }
        }
        // The bar is measured and laid out at 300x40 by hand, so touch positions map onto its
        // track.
        speed.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        speed.layout(0, 0, 300, 40);
        long now = SystemClock.uptimeMillis();
        // The drag goes from x 150, the middle, to 299, the last pixel, which puts speed at its
        // maximum.
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 20, 0));
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 299, 20, 0));
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 299, 20, 0));
        draw(panel, 1000);

        assertEquals(1, editor.getParamHandler().getParticles().size());
        assertEquals(1f, editor.getParamHandler().getParticles().get(0).getParticle().getSpeed(), 0.05f);
    }

    @Test
    public void theBundledWatermarkGoesOnTheProjectAndAddWatermarkPlacesIt() throws Exception {
        EditActivity editor = open();

        // the main menu's Watermark, its default (bundled) picture, confirmed
        editor.findViewById(R.id.rb_watermark).performClick();
        ShadowLooper.idleMainLooper();
        WatermarkFragment panel = shown(editor.getSupportFragmentManager(), WatermarkFragment.class);
        // The default button puts on the watermark picture that ships with the app.
        panel.getView().findViewById(R.id.btnDefault).performClick();
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        MediaObject watermark = editor.getParamHandler().getWatermark().getMediaObject();
        assertEquals("watermark.png", new File(watermark.getMediaPath()).getName());
        // The bundled picture was copied out to a real file with content.
        assertTrue(new File(watermark.getMediaPath()).length() > 0);

        // the watermark menu's Add watermark opens the project's watermark (no pick), Position, top left, back
        editor.findViewById(R.id.rb_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        // With a watermark already on the project, Add watermark opens it directly and the album
        // is not started.
        editor.findViewById(R.id.btn_add_watermark).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_watermark_position).performClick();
        shown(editor.getSupportFragmentManager(), WatermarkAddFragment.class).getView().findViewById(R.id.btn_left_top).performClick();
        // Back closes the add panel and keeps the placement.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();

        watermark = editor.getParamHandler().getWatermark().getMediaObject();
        assertEquals("watermark.png", new File(watermark.getMediaPath()).getName());
        // Top-left placement puts the watermark's show rectangle at 0,0, as fractions of the
        // frame.
        assertEquals(0f, watermark.getShowRectF().left, 0.01f);
        assertEquals(0f, watermark.getShowRectF().top, 0.01f);
        // in the preview's video again, the panel's drag view off the preview
        assertTrue(watermark.getInternalObj().getVisualM() != null);
        // No panel view is left in the preview container after back.
        assertEquals(0, editor.getContainer().getChildCount());
    }

    @Test
    public void aPictureOfOnesOwnFromTheWatermarkPanelGoesOnTheProjectAtItsOpacityAndNoneTakesItOff() throws Exception {
        EditActivity editor = open();
        File picture = new File(editor.getFilesDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picture's bytes come from the shared png helper.
            out.write(png());
        }

        // the main menu's Watermark, Customize: the album's pick, then the opacity dragged to the middle
        editor.findViewById(R.id.rb_watermark).performClick();
        ShadowLooper.idleMainLooper();
        WatermarkFragment panel = shown(editor.getSupportFragmentManager(), WatermarkFragment.class);
        // Customize starts the album for a result, answered here with the picture's path.
        panel.getView().findViewById(R.id.btnCustomize).performClick();
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        ShadowLooper.idleMainLooper();
        View bar = panel.getView().findViewById(R.id.sb_alpha);
        // Dragged from the end of the track, inside the right padding, to the middle.
        drag(bar, bar.getWidth() - bar.getPaddingRight(), bar.getWidth() / 2f);

        // The opacity is already on the project before any confirm.
        MediaObject watermark = editor.getParamHandler().getWatermark().getMediaObject();
        assertEquals(picture.getAbsolutePath(), watermark.getMediaPath());
        assertEquals(0.5f, watermark.getAlpha(), 0.05f);

        // None takes it off the project
        panel.getView().findViewById(R.id.btnNone).performClick();
        // None removes the watermark at once, with no confirm.
        assertEquals(null, editor.getParamHandler().getWatermark());
    }

    @Test
    public void aWatermarksOpacityFromItsAddPanelStaysWhenTheWatermarkPanelPutsItOnAgain() throws Exception {
        EditActivity editor = open();
        WatermarkAddFragment add = addWatermark(editor, "logo.png");
        View bar = add.getView().findViewById(R.id.sb_alpha);
        // Dragged from the full end of the track to its middle.
        drag(bar, trackAt(bar, 1f), trackAt(bar, 0.5f));
        // This cancel button confirms the add panel and returns to the watermark menu, as the
        // other watermark tests use it.
        editor.findViewById(R.id.rb_cancel_3).performClick();
        ShadowLooper.idleMainLooper();

        // the main menu's Watermark opens on that picture: its Local button, then confirmed
        editor.findViewById(R.id.rb_watermark).performClick();
        ShadowLooper.idleMainLooper();
        WatermarkFragment panel = shown(editor.getSupportFragmentManager(), WatermarkFragment.class);
        // Local uses the picture already on the project, which keeps the opacity it had.
        panel.getView().findViewById(R.id.btnLocal).performClick();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        // The 0.5 opacity set on the add panel survives being put on again from the watermark
        // panel.
        assertEquals(0.5f, editor.getParamHandler().getWatermark().getMediaObject().getAlpha(), 0.05f);
    }

    /** A test-made picture {@code name}, picked on the album (600) and handed back by the crop screen (614). */
    private static File pick(EditActivity editor, String name) throws Exception {
        File picture = new File(editor.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        // The album must be the next screen started; its request code 600 is asserted.
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(600, album.requestCode);
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        // The album's answer makes the editor start the crop screen.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The crop's reply returns the very scene the editor passed in, without cutting, under its
        // own start record.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra("intent_extra_scene", (Scene) crop.getParcelableExtra("intent_extra_scene")));
        // Polls until the watermark on the project is this picture, as it is applied after the
        // reply is handled.
        waitFor(() -> editor.getParamHandler().getWatermark() != null
                && editor.getParamHandler().getWatermark().getMediaObject().getMediaPath().equals(picture.getAbsolutePath()));
        return picture;
    }

    /** The watermark menu's Add watermark with {@code name} picked. */
    private static WatermarkAddFragment addWatermark(EditActivity editor, String name) throws Exception {
        // Opens the watermark menu, then Add watermark, which starts the album.
        editor.findViewById(R.id.rb_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_add_watermark).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the add panel once the picked picture is on the project.
        pick(editor, name);
        return shown(editor.getSupportFragmentManager(), WatermarkAddFragment.class);
    }

    @Test
    public void aPictureWatermarkAddedAndPlacedFromTheWatermarkMenuGoesOnTheProject() throws Exception {
        EditActivity editor = open();

        // Add watermark, a picture picked; then Position, bottom right, confirmed
        WatermarkAddFragment panel = addWatermark(editor, "logo.png");
        // The add panel's menu shows the Position button once a picture is on.
        assertTrue(editor.findViewById(R.id.btn_watermark_position).isShown());
        editor.findViewById(R.id.btn_watermark_position).performClick();
        panel.getView().findViewById(R.id.btn_right_bottom).performClick();
        editor.findViewById(R.id.rb_cancel_3).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming returns to the watermark menu, where Add watermark shows again.
        assertTrue(editor.findViewById(R.id.btn_add_watermark).isShown());

        MediaObject watermark = editor.getParamHandler().getWatermark().getMediaObject();
        assertEquals(new File(editor.getFilesDir(), "logo.png").getAbsolutePath(), watermark.getMediaPath());
        // Bottom-right placement puts the show rectangle's right and bottom at 1, the frame's
        // edge.
        assertEquals(1f, watermark.getShowRectF().right, 0.01f);
        assertEquals(1f, watermark.getShowRectF().bottom, 0.01f);

        // a second Add watermark, another picture, confirmed: it alone is in the preview's video
        addWatermark(editor, "logo2.png");
        editor.findViewById(R.id.rb_cancel_3).performClick();
        ShadowLooper.idleMainLooper();
        // Adding a second picture replaces the first: the old media's visual object is cleared and
        // only the new one has one.
        assertEquals(null, watermark.getInternalObj().getVisualM());
        assertTrue(editor.getParamHandler().getWatermark().getMediaObject().getInternalObj().getVisualM() != null);
    }

    @Test
    public void aWatermarksOpacityDraggedOnItsAddPanelGoesOnTheProject() throws Exception {
        EditActivity editor = open();

        // Add watermark, a picture picked; its opacity bar dragged from full to the middle, confirmed
        WatermarkAddFragment panel = addWatermark(editor, "logo.png");
        View bar = panel.getView().findViewById(R.id.sb_alpha);
        drag(bar, trackAt(bar, 1f), trackAt(bar, 0.5f));
        editor.findViewById(R.id.rb_cancel_3).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0.5f, editor.getParamHandler().getWatermark().getMediaObject().getAlpha(), 0.05f);
    }

    @Test
    public void aWatermarkReplacedFromTheWatermarkMenuIsTheNewPicture() throws Exception {
        EditActivity editor = open();

        // Add watermark, a picture picked; then Replace, a second picture picked, confirmed
        addWatermark(editor, "logo.png");
        // Replace starts the album again, and pick answers it and the crop screen.
        editor.findViewById(R.id.btn_watermark_replace).performClick();
        ShadowLooper.idleMainLooper();
        File second = pick(editor, "logo2.png");
        editor.findViewById(R.id.rb_cancel_3).performClick();
        ShadowLooper.idleMainLooper();

        // The project now holds the second picture.
        assertEquals(second.getAbsolutePath(), editor.getParamHandler().getWatermark().getMediaObject().getMediaPath());
    }

    @Test
    public void aWatermarkDeletedOnItsEditRowLeavesTheProjectWithout() throws Exception {
        EditActivity editor = open();

        // Add watermark, the album cancelled: back on the watermark menu, the panel closed
        click(editor, WatermarkAddFragment.class, R.id.rb_mosaic, R.id.btn_add_watermark);
        // The album is cancelled with no data intent.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(editor.findViewById(R.id.btn_add_watermark).isShown());
        // The cancelled add panel is hidden, not removed.
        assertTrue(shown(editor.getSupportFragmentManager(), WatermarkAddFragment.class).isHidden());

        // Add watermark again, a picture picked; then Delete, confirmed
        addWatermark(editor, "logo.png");
        // Delete takes the watermark off before the confirm.
        editor.findViewById(R.id.btn_watermark_delete).performClick();
        editor.findViewById(R.id.rb_cancel_3).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(null, editor.getParamHandler().getWatermark());
    }

    @Test
    public void aTextWatermarkFromTheWatermarkMenuGoesOnTheProject() throws Exception {
        EditActivity editor = open();

        // the watermark menu's Watermark: a text watermark (OSD) at the playhead, for 3 s cut at the 2 s project's end
        editor.findViewById(R.id.rb_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        // The watermark button adds its item straight away; no panel confirm is needed.
        editor.findViewById(R.id.btn_watermark).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<MOInfo> mosaics = editor.getParamHandler().getMosaics();
        assertEquals(1, mosaics.size());
        // The mosaic item carries type 999, the value this test pins for a text watermark.
        assertEquals(999, mosaics.get(0).getType());
        assertEquals(0, mosaics.get(0).getStart());
        // The end is cut to the video's 2000 ms.
        assertEquals(2000, mosaics.get(0).getEnd());
    }

    @Test
    public void aFilterFromTheListGoesOnTheProject() throws Exception {
        // One lookup picture served under filter_cube/Warm, with the filter list URL pointing at
        // the server.
        String base = serve("filter_cube", "Warm", "Sun.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        EditActivity editor = open();

        // the main menu's Filter (no filter yet: the filter panel opens), the listed lookup tapped
        editor.findViewById(R.id.rb_filter).performClick();
        ShadowLooper.idleMainLooper();
        FilterFragment panel = shown(editor.getSupportFragmentManager(), FilterFragment.class);
        RecyclerView list = page(panel, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        // Tapping the lookup downloads it and puts the filter on the project.
        waitFor(() -> editor.getParamHandler().getFilters().size() == 1);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        File lookup = new File(editor.getParamHandler().getFilters().get(0).getLookupConfig().getFilterFilePath());
        // The filter's lookup path names a downloaded file with content.
        assertTrue(lookup.length() > 0);
    }

    @Test
    public void aMosaicSwitchedToBlurGoesOnTheProject() throws Exception {
        EditActivity editor = open();

        // the main menu's Mosaic, its Mosaic (a pixelated box at the playhead), Blur, confirmed
        editor.findViewById(R.id.rb_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        OSDFragment panel = shown(editor.getSupportFragmentManager(), OSDFragment.class);
        // Mosaic adds one box before the panel is confirmed.
        assertEquals(1, editor.getParamHandler().getMosaics().size());
        // Switches the box from pixelate to blur.
        panel.getView().findViewById(R.id.rb_blur).performClick();
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<MOInfo> mosaics = editor.getParamHandler().getMosaics();
        assertEquals(1, mosaics.size());
        // The style id stored is the ordinal of the blur type, and the box count stays at one.
        assertEquals(DewatermarkObject.Type.blur.ordinal(), mosaics.get(0).getStyleId());
    }
}
