/*
 * Drives the live room under Robolectric with the native library loaded, a generated clip at the
 * room's clip path, and camera, microphone and storage permissions granted. Each test opens the
 * room through open(), which starts it from a host activity through SdkEntry.virtualLiveRoom, then
 * clicks views by id and reads the outcome from LiveRoomViewModel's project, the fragment
 * managers, the log or the preferences. Tests that need listed resources call serve and write its
 * base address into the SDK's UI configuration before the room opens. Background work is awaited
 * with waitFor or by polling with sleeps and main looper idles, and closeRoom tears down whichever
 * room a test opened.
 */
package com.pelvovik.demo.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.recorder.api.RecorderCore;
import com.pelvovik.R;
import com.pelvovik.activity.InterceptAndCropActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.live.fragment.MediaItemFragment;
import com.pelvovik.demo.live.fragment.MenuMainFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.recorder.RecorderFilterFragment;
import com.pelvovik.fragment.recorder.RecorderToningFragment;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitlePositionFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.StickerStyleManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

/**
 * The live room opened as the launcher opens it (SdkEntry.virtualLiveRoom), its camera and
 * microphone granted and its bundled clip in storage: the preview puts the camera's picture
 * (drawn by the camera controller) over the clip, the filter menu opens the filter panel, and the
 * record button's prepare and recording are refused by the licence (no clip kept); the text menu opens the subtitle
 * panels, the style panel while no word is being edited; the filter panel's Adjust opens the toning panel, whose
 * brightness goes on the camera's picture (off while its compare is held, and at its reset); the segment panel keys the
 * camera's picture by the person or the green curtain, and its Close stops the keying; the background panel's listed
 * video tapped is downloaded and becomes the room's background; the picked colour's strength bar sets the key's threshold; the layer buttons add, order, remove and restore a
 * picture in picture; the menu's Music, Switch camera and Sticker put a picked song, the camera's side and a listed
 * sticker on the room; the text panel's style and position tabs make a listed title bold and move it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest extends EditorPanelTest {

    @BeforeClass
    public static void loadEngine() {
        // Loads the named native library once for the class, before any test builds the room.
        System.loadLibrary("AlvaZa");
    }

    /** The room opened last, closed after its test (its panels' receivers go with it). */
    private static ActivityController<LiveRoomActivity> opened;

    @After
    public void closeRoom() {
        // Runs the lifecycle down to destroy in that order, then clears the field so a later test
        // that opens no room has nothing to close.
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    /**
     * The room opened as the launcher opens it, camera and microphone granted, its clip in storage.
     */
    private static LiveRoomActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine, the preferences and the SDK are set up in that order before the room exists.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        AppPrefs.init(app);
        SdkEntry.initVEApi(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The 5 second, 720 by 1280 clip is written at the path made from the liveRoom_ prefix and
        // the .mp4 suffix.
        VirtualVideoTest.writeMp4(new File(StoragePaths.getAssetFilePathWithName("liveRoom_", ".mp4")), 720, 1280, 5000);
        // virtualLiveRoom needs an activity to start from; the intent it starts is taken from the
        // host's shadow and used to build the real room.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.virtualLiveRoom(host, 107);
        Intent intent = shadowOf(host).getNextStartedActivity();

        opened = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        LiveRoomActivity room = opened.get();
        // Idling lets the work posted during setup run before the test reads the room.
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    @Test
    public void opensWithTheCameraOverTheClipAndTheLicenceRefusesTheRecording() throws Exception {
        LiveRoomActivity room = open();
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        // The collage's media object carries an extra draw frame listener, the hook for the camera
        // controller's picture.
        assertNotNull(viewModel.getProject().getCollage().getMediaObject().getExtraDrawFrameListener());

        tap(room, R.id.menu_filter);
        Fragment panel = null;
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecorderFilterFragment) {
                panel = fragment;
            }
        }
        assertTrue(panel != null && panel.isVisible());

        // the prepare and the recording's start ask the licence, which refuses both (the room logs the prepare's report at the
        // engine's debug level, and the begin's -401): the room stays unprepared, nothing is recorded or kept
        LogUtil.enableDebug(true);
        room.onRecordClick();
        // The begin's -401 comes later than the click, so the log is polled every 20 ms for up to
        // 60 seconds.
        BooleanSupplier refused = () -> ShadowLog.getLogs().stream().anyMatch(l -> "onRecordBegin: -401".equals(l.msg));
        for (long end = System.currentTimeMillis() + 60000; !refused.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LogUtil.enableDebug(false);
        assertTrue(refused.getAsBoolean());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "onPrepared: -401 Auth failed".equals(l.msg)));
        assertFalse(RecorderCore.isRecording());
        // The media list stays empty: a refused recording keeps no take.
        assertEquals(0, viewModel.getMediaList().size());
    }

    @Test
    public void theFilterPanelsAdjustPutsTheDraggedBrightnessOnTheCamerasPicture() throws Exception {
        LiveRoomActivity room = open();
        // tap clicks the filter menu, idles, then clicks Adjust, so the toning panel replaces the
        // filter panel.
        tap(room, R.id.menu_filter, R.id.tv_adjust);
        assertTrue(shown(room, RecorderToningFragment.class));
        assertFalse(shown(room, RecorderFilterFragment.class));

        // the panel opens on brightness: its bar dragged to the end is full brightness
        SeekBar bar = room.findViewById(R.id.sbar_range);
        // setProgress by itself reports fromUser false, so the listener's start, change and stop
        // are called by hand with fromUser true, as a drag would call them.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        drag.onProgressChanged(bar, bar.getMax(), true);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();

        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        // Full brightness is 1 both in the project's toning and as a filter config on the camera's
        // media object, which onPicture checks.
        assertEquals(1f, viewModel.getProject().getFilter().getToning().getBrightness(), 0.001f);
        BooleanSupplier onPicture = () -> viewModel.getProject().getCollage().getMediaObject().getFilterList().stream()
                .anyMatch(config -> config.getBrightness() == 1f);
        assertTrue(onPicture.getAsBoolean());

        // the compare button held shows the picture unadjusted, let go brings the adjustment back
        View compare = room.findViewById(R.id.btnContrast);
        // Down and up go straight to the compare button; between them no filter with brightness 1
        // is on the picture.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(onPicture.getAsBoolean());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(onPicture.getAsBoolean());

        // the panel's reset takes it off again
        room.findViewById(R.id.btnApplyAll).performClick();
        assertFalse(onPicture.getAsBoolean());
    }

    @Test
    public void theFilterPanelsSortTabListsItsLookupsWhoseTapStrengthAndNoneSetTheRoomsFilter() throws Exception {
        // serve gets the filter_cube type, the sorts Cool and Warm and a Sun.png file; its base
        // address becomes the category and file list URLs before the room opens.
        String base = serve("filter_cube", "Cool,Warm", "Sun.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        LiveRoomActivity room = open();
        tap(room, R.id.menu_filter);
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);

        // the second sort's tab ("none" first) turns the pages to its lookups, which tapped become the room's filter
        RecyclerView sorts = room.findViewById(R.id.filter_sort);
        ViewPager2 pages = room.findViewById(R.id.viewpager);
        // Three tabs: none, then the two served sorts; position 2 is the second sort, shown as
        // pager page 1.
        waitFor(() -> sorts.getAdapter().getItemCount() == 3 && pages.getAdapter() != null);
        sorts.scrollToPosition(2);
        laidOut(sorts).findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        Fragment panel = null;
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            panel = fragment instanceof RecorderFilterFragment ? fragment : panel;
        }
        // ViewPager2's fragment adapter tags each page f plus its item id, so f1 is the page at
        // position 1.
        Fragment page = panel.getChildFragmentManager().findFragmentByTag("f1");
        RecyclerView lookups = page.getView().findViewById(R.id.rv_data);
        waitFor(() -> lookups.getAdapter() != null && laidOut(lookups).findViewHolderForAdapterPosition(0) != null);
        lookups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        // The lookup is downloaded before it is set, so the wait holds until the project has a
        // filter, whose lookup file must then exist on disk.
        waitFor(() -> viewModel.getProject().getFilter() != null);
        assertTrue(new File(viewModel.getProject().getFilter().getLookupConfig().getFilterFilePath()).exists());

        // the strength bar dragged to its end is the filter's full strength
        SeekBar bar = room.findViewById(R.id.seekbar);
        bar.setProgress(bar.getMax());
        // Programmatic setProgress reports fromUser false, so the listener is called by hand with
        // true.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax(), true);
        assertEquals(1f, viewModel.getProject().getFilter().getLookupConfig().getDefaultValue(), 0.001f);

        // the "none" tab takes the filter off
        sorts.scrollToPosition(0);
        laidOut(sorts).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 0 is none, which sets the project's filter to null.
        assertEquals(null, viewModel.getProject().getFilter());
    }

    @Test
    public void textMenuWithoutAWordOpensTheStylePanel() throws Exception {
        LiveRoomActivity room = open();
        // menu_anim is clicked with no word being edited, and the room answers with the style
        // panel rather than the animation panel.
        tap(room, R.id.menu_subtitle, R.id.menu_anim);

        assertTrue(shown(room, SubtitleStyleFragment.class));
        assertFalse(shown(room, SubtitleAnimFragment.class));
    }

    @Test
    public void theSegmentPanelKeysTheCamerasPictureByThePersonOrTheGreenCurtainAndCloseStopsIt() throws Exception {
        LiveRoomActivity room = open();
        tap(room, R.id.menu_segment, R.id.ll_ai);
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        // person is whether any filter on the camera's media object is an AutoKeying; green is
        // whether any filter's class is exactly ChromaKey, so a subclass does not count as the
        // green key.
        BiPredicate<Boolean, Boolean> keyed = (person, green) -> viewModel.getProject().getCollage().getMediaObject()
                .getFilterList().stream().anyMatch(config -> config instanceof VisualFilterConfig.AutoKeying) == person
                && viewModel.getProject().getCollage().getMediaObject().getFilterList().stream()
                .anyMatch(config -> config.getClass() == VisualFilterConfig.ChromaKey.class) == green;
        // The ai entry turns on person keying alone.
        assertTrue(keyed.test(true, false));

        // Green screen plus its colour confirm swaps person keying for the chroma key; Close then
        // leaves neither.
        tap(room, R.id.ll_green_screen, R.id.iv_color_sure);
        assertTrue(keyed.test(false, true));

        tap(room, R.id.ll_close);
        assertTrue(keyed.test(false, false));
    }

    @Test
    public void thePickedColoursStrengthBarSetsTheKeysThreshold() throws Exception {
        LiveRoomActivity room = open();
        // The clicks open segment, green screen, the colour picker and its strength tab, idling
        // after each one.
        tap(room, R.id.menu_segment, R.id.ll_green_screen, R.id.btnPickColor, R.id.tvStrength);
        SeekBar bar = room.findViewById(R.id.sbPickColor);
        // Half the bar's maximum, reported as a user change, must give the chroma key a threshold
        // of exactly 0.5.
        bar.setProgress(bar.getMax() / 2);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() / 2, true);

        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        assertTrue(viewModel.getProject().getCollage().getMediaObject().getFilterList().stream()
                .anyMatch(config -> config instanceof VisualFilterConfig.ChromaKey
                        && ((VisualFilterConfig.ChromaKey) config).getThreshold() == 0.5f));
    }

    @Test
    public void aListedBackgroundTappedIsDownloadedAndBecomesTheRoomsBackground() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("sea.mp4"), 320, 240, 1000);
        // The served background is the bytes of the generated sea.mp4, so the downloaded file can
        // be compared with it.
        String base = serve("bg_matting", "Sea", "Waves.mp4", Files.readAllBytes(video.toPath()), "Waves.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        LiveRoomActivity room = open();
        tap(room, R.id.menu_background);

        // the first page (all sorts): the local entry, then the listed video
        RecyclerView[] list = new RecyclerView[1];
        // Polls the background panel's MediaItemFragment pages for a list of exactly 2 rows: the
        // local entry at 0 and the listed video at 1.
        waitFor(() -> {
            for (Fragment page : room.getSupportFragmentManager().getFragments()) {
                if (page instanceof MediaItemFragment && page.getView() != null) {
                    RecyclerView rv = page.getView().findViewById(R.id.rv_data);
                    list[0] = rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 ? rv : list[0];
                }
            }
            return list[0] != null;
        });
        laidOut(list[0]).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();

        // the room's own clip is replaced by the listed video, downloaded
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        // The current background path is read first; the wait ends once the download has replaced
        // it.
        String clip = viewModel.getProject().getBackgrounds().get(0).getMediaPath();
        waitFor(() -> !clip.equals(viewModel.getProject().getBackgrounds().get(0).getMediaPath()));
        assertEquals(1, viewModel.getProject().getBackgrounds().size());
        File background = new File(viewModel.getProject().getBackgrounds().get(0).getMediaPath());
        // There is still one background, and its file holds the served bytes exactly.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(background.toPath()));
    }

    @Test
    public void theBackgroundPanelsOwnVideoPickedAndCroppedBecomesTheRoomsBackground() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("own.mp4"), 320, 240, 1000);
        String base = serve("bg_matting", "Sea", "Waves.mp4", Files.readAllBytes(video.toPath()), "Waves.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        LiveRoomActivity room = open();
        tap(room, R.id.menu_background);
        // its pages made once the sorts are listed, then its own video added
        waitFor(() -> room.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MediaItemFragment));
        tap(room, R.id.ivLocalAdd);
        Intent album = shadowOf(room).getNextStartedActivityForResult().intent;
        // The album answers with the one video path under album_result, and the room then asks for
        // the crop screen.
        shadowOf(room).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result",
                new ArrayList<>(Collections.singletonList(video.getAbsolutePath()))));
        shadowOf(Looper.getMainLooper()).idle();

        // the crop screen it asks for, confirmed with the video's left half kept
        Intent crop = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(InterceptAndCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop comes back as a RectF in fractions of the frame; for the 320 by 240 video, 0 to
        // 0.5 across and 0 to 1 down gives Rect(0, 0, 160, 240) in pixels.
        shadowOf(room).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", new RectF(0, 0, 0.5f, 1)));
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        waitFor(() -> video.getAbsolutePath().equals(viewModel.getProject().getBackgrounds().get(0).getMediaPath()));
        assertEquals(1, viewModel.getProject().getBackgrounds().size());
        assertEquals(new Rect(0, 0, 160, 240), viewModel.getProject().getBackgrounds().get(0).getClipRect());
    }

    @Test
    public void theLayerButtonsAddAPictureInPictureOrderItRemoveItAndRestoreIt() throws Exception {
        // the clip the add button puts on the room
        File clip = new File(Environment.getExternalStorageDirectory(), "zt.mp4");
        // The folder is made if it is missing, and the test fails if it cannot be made.
        assertTrue(clip.getParentFile().isDirectory() || clip.getParentFile().mkdirs());
        VirtualVideoTest.writeMp4(clip, 320, 240, 3000);
        LiveRoomActivity room = open();
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        List<MediaObject> layers = viewModel.getProject().getPipList();
        // Two clicks add the clip twice; layers is the project's own list, so the later asserts
        // see each change in it.
        tap(room, R.id.btnAddPip, R.id.btnAddPip);
        assertEquals(2, layers.size());
        MediaObject first = layers.get(0);
        MediaObject second = layers.get(1);
        assertEquals(clip.getAbsolutePath(), first.getMediaPath());

        // the shrunk layout (the menu's picture in picture) lets a tap on the canvas select the first layer
        tap(room, R.id.menu_pip);
        View canvas = room.findViewById(R.id.container);
        RectF rect = first.getShowRectF();
        // getShowRectF is in fractions of the canvas, so its centre times the canvas size is the
        // pixel tapped, which selects the first layer.
        room.onCanvasTap(rect.centerX() * canvas.getWidth(), rect.centerY() * canvas.getHeight());
        shadowOf(Looper.getMainLooper()).idle();

        // With the first layer selected: top moves it after the second, bottom moves it back
        // before it, delete removes it, and restore puts it back after the second.
        tap(room, R.id.btnTop);
        assertEquals(Arrays.asList(second, first), layers);
        tap(room, R.id.btnBottom);
        assertEquals(Arrays.asList(first, second), layers);
        tap(room, R.id.delPip);
        assertEquals(Collections.singletonList(second), layers);
        tap(room, R.id.restore);
        assertEquals(Arrays.asList(second, first), layers);
    }

    @Test
    public void theMenusMusicPickedBecomesTheRoomsBackgroundMusic() throws Exception {
        LiveRoomActivity room = open();
        tap(room, R.id.tv_music);
        MusicFragment panel = null;
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            // The visible MusicFragment is taken, the last one if several match.
            panel = fragment instanceof MusicFragment && fragment.isVisible() ? (MusicFragment) fragment : panel;
        }
        assertNotNull(panel);
        panel.getView().findViewById(R.id.btnLocalMusic).performClick();
        Intent request = shadowOf(room).getNextStartedActivityForResult().intent;
        // The local music button asks for any audio type, and the result returns a wav file's uri.
        assertEquals("audio/*", request.getType());
        File song = VirtualVideoTest.writeWav(folder.newFile("song.wav"), 44100, 2, 3);
        shadowOf(room).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        shadowOf(Looper.getMainLooper()).idle();

        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        // The name drops the .wav extension, and the menu's music label shows it too.
        assertEquals("song", viewModel.getProject().getMusicInfo().getName());
        assertEquals(song.getAbsolutePath(), viewModel.getProject().getMusicInfo().getPath());
        assertEquals("song", ((TextView) room.findViewById(R.id.tv_music)).getText().toString());
    }

    @Test
    public void theMenusSwitchTurnsTheCameraAndKeepsItsSide() throws Exception {
        LiveRoomActivity room = open();
        // The side is read with a default of true; after each switch the stored value is read with
        // the opposite default, so a missing key also fails the check.
        boolean front = AppPrefs.getPrefs().getBoolean("key_live_camera", true);
        tap(room, R.id.menu_switch);
        assertEquals(!front, AppPrefs.getPrefs().getBoolean("key_live_camera", front));
        tap(room, R.id.menu_switch);
        assertEquals(front, AppPrefs.getPrefs().getBoolean("key_live_camera", !front));
    }

    @Test
    public void theMenusStickerFromTheListServerGoesOnTheRoom() throws Exception {
        // The sticker zip holds a config.json naming one frame and heart0.png; serve lists it
        // under the Cute sort with a Heart.png thumbnail.
        String base = serve("stickers", "Cute", "Heart.zip", zip("config.json",
                "{\"name\":\"heart\",\"width\":40,\"height\":40,\"frameArray\":[{\"pic\":\"0\",\"time\":0}]}".getBytes(),
                "heart0.png", png()), "Heart.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setSpecialEffectsUrl(base + "/api/v1/file/list").get());
        LiveRoomActivity room = open();
        tap(room, R.id.ll_sticker);
        // the text panel's sticker page: the listed sticker tapped is downloaded, then put on the room
        firstItem(room, com.pelvovik.demo.live.fragment.StickerFragment.class, R.id.icon).performClick();
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        // The download finishes off the main thread, so the wait is on the project's sticker
        // count.
        waitFor(() -> viewModel.getProject().getStickers().size() == 1);
        StickerInfo sticker = viewModel.getProject().getStickers().get(0);
        assertEquals(sticker, viewModel.getSelectedSticker());
        // The style registered for the sticker points at the unpacked folder, which must hold the
        // frame image.
        StyleInfo style = StickerStyleManager.getInstance().getStyle(sticker.getStyleId(), sticker.getResourceId());
        assertTrue(new File(style.mlocalpath, "heart0.png").exists());
    }

    @Test
    public void theTextPanelsStyleAndPositionTabsChangeTheListedTitle() throws Exception {
        // Same shape as the sticker zip with a text field of Tap, listed under the Clouds sort
        // through the titling URL.
        String base = serve("sub_title", "Clouds", "Round.zip", zip("config.json",
                ("{\"name\":\"Round\",\"width\":40,\"height\":20,\"frameArray\":[{\"pic\":\"0\",\"time\":0}],"
                        + "\"text\":\"Tap\"}").getBytes(), "Round0.png", png()), "Round.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list").get());
        LiveRoomActivity room = open();
        tap(room, R.id.menu_subtitle, R.id.btnSubtitle);
        firstItem(room, com.pelvovik.demo.live.fragment.SubtitleFragment.class, R.id.sdv_src).performClick();
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        waitFor(() -> viewModel.getProject().getWords().size() == 1);
        WordInfoExt word = viewModel.getProject().getWords().get(0);

        // the style tab's bold
        tap(room, R.id.menu_style);
        assertTrue(shown(room, SubtitleStyleFragment.class));
        // Bold starts off, and the style tab's bold button turns it on in the word's caption item.
        assertFalse(word.getCaptionItem().isBold());
        tap(room, R.id.btn_bold);
        assertTrue(word.getCaptionItem().isBold());

        // the position tab's moves and presets
        tap(room, R.id.menu_position);
        assertTrue(shown(room, SubtitlePositionFragment.class));
        RectF before = new RectF(word.getShowRectF());
        // Moving right adds 0.01 to the left edge of the show rect, which is in fractions of the
        // canvas.
        tap(room, R.id.btn_move_right);
        assertEquals(before.left + 0.01f, word.getShowRectF().left, 0.001f);
        tap(room, R.id.btn_left_top);
        // The left top preset puts the title above and to the left of where it was.
        assertTrue(word.getShowRectF().left < before.left && word.getShowRectF().top < before.top);
    }

    @Test
    public void theDeleteControlTakesTheSelectedStickerOffTheRoom() throws Exception {
        String base = serve("stickers", "Cute", "Heart.zip", zip("config.json",
                "{\"name\":\"heart\",\"width\":40,\"height\":40,\"frameArray\":[{\"pic\":\"0\",\"time\":0}]}".getBytes(),
                "heart0.png", png()), "Heart.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setSpecialEffectsUrl(base + "/api/v1/file/list").get());
        LiveRoomActivity room = open();
        tap(room, R.id.ll_sticker);
        firstItem(room, com.pelvovik.demo.live.fragment.StickerFragment.class, R.id.icon).performClick();
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        waitFor(() -> viewModel.getProject().getStickers().size() == 1);
        // An extra idle runs the work posted after the sticker was added before the touch.
        shadowOf(Looper.getMainLooper()).idle();

        // the frame's delete control, at its top left corner
        RectF frame = viewModel.getProject().getStickers().get(0).getRectOriginal();
        // getRectOriginal is used as drag view coordinates; a tap at its top left corner hits the
        // delete control.
        touch(room.findViewById(R.id.dragView), frame.left, frame.top);
        assertEquals(0, viewModel.getProject().getStickers().size());
        assertEquals(null, viewModel.getSelectedSticker());
        // The delete also clears the selection and hides the drag view.
        assertEquals(View.GONE, room.findViewById(R.id.dragView).getVisibility());
    }

    @Test
    public void aDoubleTapOnTheSelectedTitleOpensItsTextForEditing() throws Exception {
        String base = serve("sub_title", "Clouds", "Round.zip", zip("config.json",
                ("{\"name\":\"Round\",\"width\":40,\"height\":20,\"frameArray\":[{\"pic\":\"0\",\"time\":0}],"
                        + "\"text\":\"Tap\"}").getBytes(), "Round0.png", png()), "Round.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list").get());
        LiveRoomActivity room = open();
        tap(room, R.id.menu_subtitle, R.id.btnSubtitle);
        firstItem(room, com.pelvovik.demo.live.fragment.SubtitleFragment.class, R.id.sdv_src).performClick();
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        waitFor(() -> viewModel.getProject().getWords().size() == 1);
        WordInfoExt word = viewModel.getProject().getWords().get(0);
        // Back closes the text panel so that the double tap below is what opens it again.
        room.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(room, com.pelvovik.demo.live.fragment.StickerAndSubtitleFragment.class));

        View canvas = room.findViewById(R.id.container);
        RectF rect = word.getShowRectF();
        float x = rect.centerX() * canvas.getWidth(), y = rect.centerY() * canvas.getHeight();
        // Two taps at the title's centre, one after the other, make the double tap on the selected
        // title.
        touch(room.findViewById(R.id.dragView), x, y);
        touch(room.findViewById(R.id.dragView), x, y);
        assertTrue(shown(room, com.pelvovik.demo.live.fragment.StickerAndSubtitleFragment.class));
        ((TextView) room.findViewById(R.id.et_subtitle)).setText("Hello");
        // Text typed into et_subtitle goes straight to the word's caption.
        assertEquals("Hello", word.getCaption().getText());
    }

    @Test
    public void backOnAKeptTakeAsksAndItsSureLeavesWithoutTheTakes() throws Exception {
        LiveRoomActivity room = open();
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        // a take kept, as the recording's end keeps it
        viewModel.addMedia(VirtualVideoTest.writeMp4(folder.newFile("take.mp4"), 720, 1280, 2000).getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();

        room.onBackPressed();
        // With a take kept, back asks first instead of finishing.
        assertFalse(room.isFinishing());
        // Sure clears the takes and finishes the room.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.sure));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, viewModel.getMediaList().size());
        assertTrue(room.isFinishing());
    }

    @Test
    public void thePreviewsEditOfTheJoinedTakesLeavesTheRoomToEditThem() throws Exception {
        LiveRoomActivity room = open();
        // two takes kept, as the recording's end keeps them, and room to export them
        LiveRoomViewModel viewModel = new ViewModelProvider(room).get(LiveRoomViewModel.class);
        viewModel.addMedia(VirtualVideoTest.writeMp4(folder.newFile("take.mp4"), 720, 1280, 2000).getAbsolutePath());
        viewModel.addMedia(VirtualVideoTest.writeMp4(folder.newFile("take2.mp4"), 720, 1280, 1000).getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        // Registers the free space the room reads for the public video folder's parent before it
        // joins the takes.
        ShadowStatFs.registerStats(new File(StoragePaths.getPublicVideoPath()).getParentFile(), 100000, 90000, 90000);
        while (shadowOf(room).getNextStartedActivityForResult() != null) {
            // the room itself, started by the launcher's entry
        }

        // the room's Sure joins the takes and opens the preview on the joined file, whose Edit answers the room
        shown(room.getSupportFragmentManager(), MenuMainFragment.class).getView().findViewById(R.id.btnSure).performClick();
        // Joining runs in the background; the wait ends when the preview is started, and its
        // intent carries the joined path as recorderPath.
        waitFor(() -> shadowOf(room).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(room).getNextStartedActivityForResult().intent;
        String joined = open.getStringExtra("recorderPath");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the preview plays the takes joined one after another: 2 s and 1 s
        assertEquals(3000, ((SeekBar) preview.findViewById(R.id.sb_time)).getMax());
        preview.findViewById(R.id.btn_edit).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result is handed to the room by hand as its activity result.
        shadowOf(room).receiveResult(open, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the room hands the joined file on to be edited and closes
        assertTrue(room.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        Intent result = shadowOf(room).getResultIntent();
        assertTrue(result.getBooleanExtra("continue_editing", false));
        // continue_editing is true, and intent_key_video_path is the joined file named in the
        // preview's intent.
        assertEquals(joined, result.getStringExtra("intent_key_video_path"));
    }

    /** A tap (down, then up where it went down) on the view at x, y. */
    private static void touch(View view, float x, float y) {
        // Up follows down 50 ms later at the same point, then the looper is idled so the handlers
        // run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first item's {@code icon} in the panel's page list, once listed. */
    private static View firstItem(LiveRoomActivity room, Class<? extends Fragment> panel, int icon) throws InterruptedException {
        // An array holds the list because the lambda cannot assign a local; the last
        // DataSelectionFragment page with rows wins.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
                if (!panel.isInstance(fragment)) {
                    continue;
                }
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof DataSelectionFragment && page.getView() != null) {
                        RecyclerView rv = page.getView().findViewById(R.id.rv_data);
                        list[0] = rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : list[0];
                    }
                }
            }
            // Lays the list out and accepts it only when position 0 holds a view with the given
            // id.
            RecyclerView.ViewHolder item = list[0] == null ? null : laidOut(list[0]).findViewHolderForAdapterPosition(0);
            return item != null && item.itemView.findViewById(icon) != null;
        });
        return list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(icon);
    }

    private static void tap(LiveRoomActivity room, int... ids) {
        for (int id : ids) {
            // Each click is followed by an idle so a panel it opens exists before the next id is
            // looked up.
            room.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean shown(LiveRoomActivity room, Class<? extends Fragment> type) {
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            // Only top level fragments and their direct children are searched, and only visible
            // ones count.
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child) && child.isVisible()) {
                    return true;
                }
            }
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
