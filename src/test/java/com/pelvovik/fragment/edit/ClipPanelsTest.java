/*
 * Robolectric tests that open the editor on a generated video or picture, walk its menus to one
 * clip panel, drive the panel's seek bars, lists and buttons, and then assert what landed on the
 * first clip or on the scene list. Panels that list downloadable resources get them from serve: it
 * writes one zipped item into a folder tree, starts a ListServer on that tree and points the SDK's
 * UI configuration at it. Every caller of serve calls it before it opens the editor. The helpers
 * reverse, freeze, pickTransition and dragPictureDuration each build one state, and two tests
 * check that state in different ways.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowStatFs;
import com.ve.proxy.server.ListServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The clip panels, each opened from the editor's clip menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class ClipPanelsTest extends EditorPanelTest {

    /** The editor's lists from a list server on this machine serving {@code name} under type/category. */
    private void serve(String type, String category, String name, byte[] bytes) throws Exception {
        // The tree is root/type/category/name, which the server exposes as
        // /files/type/category/name. For example, serve("specialeffects", "Freeze-Frame",
        // "Flash.zip", ...) is fetched as /files/specialeffects/Freeze-Frame/Flash.zip, the URL
        // that freeze waits on. The folder name is fixed, so each test calls serve at most once.
        File root = folder.newFolder("lists");
        File dir = new File(root, type + "/" + category);
        // The directory is new under a fresh temporary folder, so mkdirs returning false can only
        // mean it could not be created.
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(bytes);
        }
        // Stored in the server field so that tests can build download URLs from
        // server.getBaseUrl() afterwards.
        server = new ListServer(root);
        String base = server.start();
        // The category list and the two file lists (effects and transitions) all point at
        // endpoints under the served base, with a default export configuration.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list")
                .setTransitionUrl(base + "/api/v1/file/list").get());
    }

    /**
     * Builds a one-entry zip archive in memory.
     */
    private static byte[] zip(String name, byte[] bytes) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(bytes);
            out.closeEntry();
        }
        // Read only after the try block has closed the stream, because the zip's central directory
        // is written on close; bytes taken earlier would not form a complete archive.
        return zip.toByteArray();
    }

    private EditActivity open() throws Exception {
        // Uses a single clip.
        return open(1);
    }

    private EditActivity open(int clips) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a 320x240 test video of 2000 ms into the app's files directory, then opens the
        // editor with that video as `clips` clips.
        return openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true), clips);
    }

    @Test
    public void speedDraggedUpGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        SpeedFragment speed = click(editor, SpeedFragment.class, R.id.rb_edit, R.id.btn_speed, R.id.btn_speed_conventional);
        View ruler = speed.getView().findViewById(R.id.rs_speed);
        // Drags the ruler from a third of its width to its last pixel, well toward the fast end,
        // so the confirmed speed ends up above 1.5.
        drag(ruler, ruler.getWidth() / 3f, ruler.getWidth() - 1);
        speed.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clip(editor).getSpeed() > 1.5f);
    }

    @Test
    public void speedPanelOpenedOnAClipLeavesItsSpeedAndPitch() throws Exception {
        EditActivity editor = open();
        // a clip at 2x with its pitch flag set, as a draft brings it back
        clip(editor).setSpeed(2f, true);
        click(editor, SpeedFragment.class, R.id.rb_edit, R.id.btn_speed, R.id.btn_speed_conventional);
        // Opening the panel alone must not rewrite the clip, so both the 2x speed and the pitch
        // flag set above must survive.
        assertEquals(2f, clip(editor).getSpeed(), 0.001f);
        assertTrue(clip(editor).getSpeedHoldPitch());
    }

    @Test
    public void aSpeedCurvePresetGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        SpeedCurveFragment curve = click(editor, SpeedCurveFragment.class, R.id.rb_edit, R.id.btn_speed, R.id.btn_speed_curve);
        RecyclerView presets = curve.getView().findViewById(R.id.rv_curve);
        // "Original", then the presets of assets/speed/curve_speed.json
        waitFor(() -> presets.getAdapter().getItemCount() == 2);
        // Position 0 is "Original", so position 1 is the first preset. It is laid out first so
        // that its view holder exists.
        laidOut(presets).findViewHolderForAdapterPosition(1).itemView.performClick();
        curve.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        List<SpeedCurvePoint> points = clip(editor).getSpeedCurvePoints();
        // The preset yields five curve points, and the second one sits a quarter of the way in at
        // normal speed.
        assertEquals(5, points.size());
        assertEquals(0.25f, points.get(1).timeFactor, 0.001f);
        assertEquals(1f, points.get(1).speed, 0.001f);
        // Confirming closes the panel and hides the menu container.
        assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());
    }

    @Test
    public void volumeSetInItsPanelGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.rl_volume);
        View bar = volume.getView().findViewById(R.id.sb_factor);
        // Dragging from the middle to the left padding puts the thumb at the start of the track,
        // the lowest volume, so the mix factor becomes 0.
        drag(bar, bar.getWidth() / 2f, bar.getPaddingLeft());
        volume.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, clip(editor).getMixFactor());
    }

    @Test
    public void volumeDraggedThenBackedOutOfLeavesTheClipAtItsVolume() throws Exception {
        EditActivity editor = open();
        // a clip at half volume, as a draft brings it back
        clip(editor).setMixFactor(50);
        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.rl_volume);
        View bar = volume.getView().findViewById(R.id.sb_factor);
        // The drag goes to the end of the track. Because the panel is left with back instead of
        // Sure, the clip must keep the 50 it had before.
        drag(bar, bar.getWidth() / 2f, bar.getWidth() - bar.getPaddingRight());
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(50, clip(editor).getMixFactor());
    }

    @Test
    public void fadesDraggedInTheVolumePanelsFadeTabGoOnTheClip() throws Exception {
        EditActivity editor = open();
        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.rl_volume);
        volume.getView().findViewById(R.id.btn_fade_in_out).performClick();
        ShadowLooper.idleMainLooper();
        View in = volume.getView().findViewById(R.id.sb_volume_in);
        View out = volume.getView().findViewById(R.id.sb_volume_out);
        // A drag across the whole fade-in track gives 10 s, the top of that bar's range.
        drag(in, in.getPaddingLeft(), in.getWidth() - in.getPaddingRight());
        // Half the fade-out track gives about 5 s. The tolerance of 0.2 allows for how the pixel
        // position rounds into a value.
        drag(out, out.getPaddingLeft(), trackAt(out, 0.5f));
        volume.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10f, clip(editor).getAudioFadeIn(), 0.01f);
        assertEquals(5f, clip(editor).getAudioFadeOut(), 0.2f);
    }

    @Test
    public void opacitySetInItsPanelGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        AlphaFragment alpha = click(editor, AlphaFragment.class, R.id.rb_edit, R.id.btn_alpha);
        View bar = alpha.getView().findViewById(R.id.sb_alpha);
        // A drag from the end of the track to the bar's middle. No Sure click follows, so the
        // opacity is applied while dragging, giving about 0.5.
        drag(bar, bar.getWidth() - bar.getPaddingRight(), bar.getWidth() / 2f);
        assertEquals(0.5f, clip(editor).getAlpha(), 0.1f);
    }

    @Test
    public void canvasColourTappedGoesOnTheScene() throws Exception {
        EditActivity editor = open();
        // the hint shows once per install; the preferences outlive an earlier test's app in this process
        AppPrefs.setFirstCanvasCover(true);
        CanvasFragment canvas = click(editor, CanvasFragment.class, R.id.rb_edit, R.id.btn_background, R.id.btn_canvas_color);
        ColorDragView colours = canvas.getView().findViewById(R.id.color);
        // the strip laid out in its scroller
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a tap on the third swatch's middle (32 dp swatches 6 dp apart)
        float x = (2 * 38 + 17) * editor.getResources().getDisplayMetrics().density;
        // Start and end are the same point, so the drag acts as a tap.
        drag(colours, x, x);
        // The scene's background must match whatever colour the strip reports as picked.
        assertEquals(colours.getColor(), editor.getSceneList().get(0).getBackgroundColor());
        // the first colour's hint toast goes through a pool thread: wait for it so it shows in this test
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void gaussianBlurSetInItsPanelGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        BlurryFragment blurry = click(editor, BlurryFragment.class, R.id.rb_edit, R.id.btn_blurry);
        blurry.getView().findViewById(R.id.btn_gaussian).performClick();
        // Advances the main looper by one simulated second so the Gaussian page can switch in
        // before its bar is used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View bar = blurry.getView().findViewById(R.id.sb_gaussian);
        // A drag over the full track, applied while dragging, gives intensity 1.
        drag(bar, bar.getPaddingLeft(), bar.getWidth() - bar.getPaddingRight());
        assertEquals(1f, clip(editor).getBlurConfig().getIntensity(), 0.01f);
    }

    @Test
    public void edgeBlurStrengthSetInItsPanelGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        BlurryFragment blurry = click(editor, BlurryFragment.class, R.id.rb_edit, R.id.btn_blurry);
        // with no blur on the clip the panel opens on its edge blur
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View bar = blurry.getView().findViewById(R.id.sb_edges_strength);
        // Half the strength track gives about 0.5 once confirmed, and the blur type stays EDGES.
        drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.5f));
        blurry.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        VisualFilterConfig.BlurConfig blur = clip(editor).getBlurConfig();
        assertEquals(VisualFilterConfig.BlurConfig.BlurType.EDGES, blur.getBlurType());
        assertEquals(0.5f, blur.getIntensity(), 0.05f);
    }

    @Test
    public void radialBlurStrengthSetOnItsPageGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        BlurryFragment blurry = click(editor, BlurryFragment.class, R.id.rb_edit, R.id.btn_blurry);
        blurry.getView().findViewById(R.id.btn_radial).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View bar = blurry.getView().findViewById(R.id.sb_radial_strength);
        // As on the Gaussian page, the full track applies intensity 1 without a confirm, and the
        // type becomes RADIAL.
        drag(bar, bar.getPaddingLeft(), bar.getWidth() - bar.getPaddingRight());
        VisualFilterConfig.BlurConfig blur = clip(editor).getBlurConfig();
        assertEquals(VisualFilterConfig.BlurConfig.BlurType.RADIAL, blur.getBlurType());
        assertEquals(1f, blur.getIntensity(), 0.01f);
    }

    @Test
    public void voiceEffectPickedGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        VoiceChangerFragment voice = click(editor, VoiceChangerFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.btn_volume_voice);
        RecyclerView effects = voice.getView().findViewById(R.id.recyclerViewFilter);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Taps the border view of the item at adapter position 2; the assertion ties that position
        // to MUSIC_FILTER_BOY.
        effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_border).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, clip(editor).getMusicFilterType());
    }

    @Test
    public void squareCropGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_edit, R.id.btn_edit_crop);
        // The crop button starts CropRotateMirrorActivity for a result. The test captures that
        // intent and builds the activity itself.
        Intent opened = shadowOf(editor).getNextStartedActivityForResult().intent;
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.rbProportion1x1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric does not pass a result from one activity to another on its own, so the crop
        // screen's result code and intent are delivered to the editor by hand.
        shadowOf(editor).receiveResult(opened, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
        RectF rect = clip(editor).getClipRectF();
        // A 1:1 crop gives a rectangle whose width and height agree within 1, and its width is
        // under 300.
        assertEquals(rect.width(), rect.height(), 1f);
        assertTrue(rect.width() < 300);
    }

    /** Edit, Upside down, "reverse the sound too": the clip once it is its reversed copy. */
    private MediaObject reverse(EditActivity editor) throws Exception {
        // The source path is saved first so that the wait below can tell when the clip has been
        // swapped for a new file.
        String source = clip(editor).getMediaPath();
        // Gives the temp directory's StatFs 100000 blocks, 90000 of them free and available, so a
        // space query on it reports room.
        ShadowStatFs.registerStats(StoragePaths.getTempDir(), 100000, 90000, 90000);
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_upside_down);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
        // Clicks row 2 of the dialog's list (position and id both 2), the "reverse the sound too"
        // choice.
        rows.performItemClick(null, 2, 2);
        // The reversed copy is made off the main thread; once the path changes, the clip is that
        // copy.
        waitFor(() -> !source.equals(clip(editor).getMediaPath()));
        return clip(editor);
    }

    @Test
    public void reverseMakesTheClipItsReversedCopy() throws Exception {
        EditActivity editor = open();
        MediaObject reversed = reverse(editor);
        assertTrue(new File(reversed.getMediaPath()).exists());
        // The clip's VideoOb pack marks it as reversed.
        assertTrue(((VideoOb) reversed.getTag()).getVideoObjectPack().isReverse);
    }

    @Test
    public void upsideDownOnAReversedClipGivesTheSourceBack() throws Exception {
        EditActivity editor = open();
        String source = clip(editor).getMediaPath();
        reverse(editor);
        // no menu and no export this time: the reversed clip's pack holds the source
        editor.findViewById(R.id.btn_upside_down).performClick();
        ShadowLooper.idleMainLooper();
        // The source path is back, and its duration is still the generated clip's 2 s.
        assertEquals(source, clip(editor).getMediaPath());
        assertEquals(2, clip(editor).getDuration(), 0.1f);
    }

    /** Edit, Freeze on a clip, the freeze list's item at {@code position} tapped and confirmed: the frozen frame. */
    private MediaObject freeze(int position) throws Exception {
        // The zipped config names a fragment shader and a duration of 1.
        serve("specialeffects", "Freeze-Frame", "Flash.zip", zip("config.json",
                "{\"name\":\"flash\",\"fragShader\":\"flash.frag\",\"duration\":1}".getBytes()));
        EditActivity editor = open();
        FreezeFragment freeze = click(editor, FreezeFragment.class, R.id.rb_edit, R.id.btn_freeze);
        RecyclerView items = freeze.getView().findViewById(R.id.rv_freeze);
        // The list has three items: "none", the default freeze, and the served Flash effect.
        waitFor(() -> items.getAdapter().getItemCount() == 3);
        // Taps the item's image view rather than its root, after laying the list out so the holder
        // exists.
        laidOut(items).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivItemImage).performClick();
        // a listed one is downloaded and previewed first
        waitFor(() -> position < 2 || EffectManager.getInstance().getRegistered(server.getBaseUrl()
                + "/files/specialeffects/Freeze-Frame/Flash.zip") != 0);
        freeze.getView().findViewById(R.id.btnSure).performClick();
        // the frame's messages one at a time, the drafts' pool idle between them, so the draft save the frame
        // starts there and the preview's rebuild (the next message) don't touch the clips at once
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each pass either runs one main-looper task or, when the looper is idle, sleeps 50 ms.
        // This bounds the idle waiting at 1200 × 50 ms = 60 s. The loop stops once there are two
        // scenes and the looper is idle.
        for (int i = 0; i < 1200 && (editor.getSceneList().size() != 2 || !main.isIdle()); i++) {
            // Called on every pass, before the looper is checked, so that the drafts' pool has
            // settled before the next main-thread message runs.
            afterDraftsPool();
            if (main.isIdle()) {
                Thread.sleep(50);
            } else {
                main.runOneTask();
            }
        }
        // The freeze adds a scene, so the one-clip editor now has two.
        assertEquals(2, editor.getSceneList().size());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_menu_fragment).getVisibility());
        // the cursor at the clip's start: the frame goes before it
        assertEquals(MediaType.MEDIA_VIDEO_TYPE, editor.getSceneList().get(1).getAllMedia().get(0).getMediaType());
        // Scene 0 holds the inserted frame, since it goes before the clip at the cursor.
        return editor.getSceneList().get(0).getAllMedia().get(0);
    }

    @Test
    public void defaultFreezeInsertsAFrozenFrame() throws Exception {
        // the default freeze, after "none"
        MediaObject frame = freeze(1);
        assertEquals(MediaType.MEDIA_IMAGE_TYPE, frame.getMediaType());
        // The frozen frame is an image file written to disk with some content.
        assertTrue(new File(frame.getMediaPath()).length() > 0);
    }

    @Test
    public void aListedFreezeEffectGoesOnTheFrozenFrame() throws Exception {
        MediaObject frame = freeze(2);
        // The frame's first effect carries the id under which the downloaded zip was registered.
        assertEquals(EffectManager.getInstance().getRegistered(server.getBaseUrl() + "/files/specialeffects/Freeze-Frame/Flash.zip"),
                frame.getEffectInfos().get(0).getFilterId());
    }

    /** Edit, Transition on {@code clips} clips, a gray-mask transition listed by the list server tapped: the first clip's. */
    private TransitionFragment pickTransition(int clips) throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A blank 40x40 bitmap encoded as JPEG at quality 90 serves as the transition's gray mask
        // picture.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        serve("transition", "Mask", "Wipe.zip", zip("wipe.jpg", jpg.toByteArray()));
        EditActivity editor = open(clips);
        TransitionFragment panel = click(editor, TransitionFragment.class, R.id.rb_edit, R.id.btn_transition);
        // Page 1 of the panel's list pages holds the served transitions, so item 0 there is Wipe.
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Scene first = editor.getSceneList().get(0);
        // The transition is downloaded before it is set, so the test waits until the first scene's
        // transition is a gray-mask one.
        waitFor(() -> first.getTransition() != null && first.getTransition().getType() == TransitionType.TRANSITION_GRAY);
        return panel;
    }

    @Test
    public void aListedTransitionGoesBetweenTheClips() throws Exception {
        EditActivity editor = (EditActivity) pickTransition(2).getActivity();
        // The mask path ends with the zip entry's name, wipe.jpg.
        assertTrue(editor.getSceneList().get(0).getTransition().getGrayAlphaPath().endsWith("wipe.jpg"));
    }

    @Test
    public void transitionAppliedToAllGoesOnEveryClip() throws Exception {
        TransitionFragment panel = pickTransition(3);
        EditActivity editor = (EditActivity) panel.getActivity();
        ((CheckBox) panel.getView().findViewById(R.id.btnApplyAll)).setChecked(true);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        for (Scene scene : editor.getSceneList()) {
            // Checks each of the three scenes, the last one included.
            assertEquals(TransitionType.TRANSITION_GRAY, scene.getTransition().getType());
        }
    }

    @Test
    public void theTransitionPanelOpensOnAReopenedDraftsTransition() throws Exception {
        serve("transition", "Mask", "Wipe.zip", zip("wipe.jpg", png()));
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialized before VirtualVideo.createScene is used, since the scenes and the
        // draft are built before any editor exists.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true);
        ArrayList<Scene> scenes = new ArrayList<>();
        // Builds two scenes on the same generated video, so that the first one has a neighbour for
        // its transition.
        for (int i = 0; i < 2; i++) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(video.getAbsolutePath()));
            scenes.add(scene);
        }
        // a transition with the tag the panel gives it, saved in a draft
        Transition overlap = new Transition(TransitionType.TRANSITION_OVERLAP);
        overlap.setTag(new TransitionTagInfo());
        scenes.get(0).setTransition(overlap);
        DraftManager.getInstance().init(app);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 4f);
        draft.setSceneList(scenes);
        // The draft's data is moved into place before it is inserted, and the id returned by the
        // insert becomes the draft's own id for the later lookup and deletion.
        draft.moveToDraft(app);
        draft.setId(DraftManager.getInstance().insert(draft));
        // The finally block removes the draft's row and data even when an assertion fails.
        try {
            Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
            // A bare activity stands in as the caller. onEditDraft starts the editor for a result
            // with request code 500, and the editor is then built from the captured intent.
            SdkEntry.onEditDraft(picker, draft.getId(), 500);
            EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
            ShadowLooper.idleMainLooper();
            TransitionFragment panel = click(editor, TransitionFragment.class, R.id.rb_edit, R.id.btn_transition);
            // the listed page loaded, the panel marks the clip's transition on it
            listPage(panel, 1);
            assertTrue(panel.isVisible());
            // Opening the panel and loading the listed page must leave the draft's overlap
            // transition in place.
            assertEquals(TransitionType.TRANSITION_OVERLAP, editor.getSceneList().get(0).getTransition().getType());
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void aListedInAnimationGoesOnTheClip() throws Exception {
        serve("animate2", "Entrance", "Slide.zip", zip("config.json",
                "{\"name\":\"slide\",\"fragShader\":\"slide.frag\"}".getBytes()));
        EditActivity editor = open();
        AnimNewFragment panel = click(editor, AnimNewFragment.class, R.id.rb_edit, R.id.btn_anim, R.id.btn_anim_in);
        RecyclerView items = panel.getView().findViewById(R.id.rv_anim);
        // Two items. Position 1 is the served Slide, laid out before it is tapped.
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        laidOut(items).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The animation is applied asynchronously, so the test waits until the clip's tag is a
        // VideoOb with an in-animation set.
        waitFor(() -> clip(editor).getTag() instanceof VideoOb && ((VideoOb) clip(editor).getTag()).getInAnimInfo() != null);
        AnimInfo in = ((VideoOb) clip(editor).getTag()).getInAnimInfo();
        // The name is capitalised as in the served file name, not as in config.json's "slide".
        assertEquals("Slide", in.getName());
        // A positive id shows the downloaded animation was registered.
        assertTrue(in.getAnimId() > 0);
    }

    /** {@code clips} picture clips, Edit, Picture duration, its bar dragged to the middle (60 s of 120). */
    private PictureDurationFragment dragPictureDuration(int clips) throws Exception {
        File picture = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Every clip is the same 320x240 PNG.
        EditActivity editor = openEditor(picture, clips);
        // A precondition: a picture starts well under 10 s, so a duration of about 60 s can only
        // come from the drag.
        assertTrue(clip(editor).getDuration() < 10);
        PictureDurationFragment panel = click(editor, PictureDurationFragment.class, R.id.rb_edit, R.id.btn_picture_duration);
        View bar = panel.getView().findViewById(R.id.sb_duration);
        // The drag runs from the track's start to half the view's width, not the exact middle of
        // the track, which is why the tests accept 60 s with a tolerance of 6.
        drag(bar, bar.getPaddingLeft(), bar.getWidth() / 2f);
        return panel;
    }

    @Test
    public void pictureDurationDraggedGoesOnTheClip() throws Exception {
        PictureDurationFragment panel = dragPictureDuration(2);
        EditActivity editor = (EditActivity) panel.getActivity();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // Without apply-all, only the first picture takes the dragged duration.
        assertEquals(60, editor.getSceneList().get(0).getDuration(), 6);
        // the other picture keeps its own
        assertTrue(editor.getSceneList().get(1).getDuration() < 10);
    }

    @Test
    public void pictureDurationAppliedToAllGoesOnEveryPicture() throws Exception {
        PictureDurationFragment panel = dragPictureDuration(2);
        EditActivity editor = (EditActivity) panel.getActivity();
        ((CheckBox) panel.getView().findViewById(R.id.cbApplyAll2)).setChecked(true);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(60, editor.getSceneList().get(0).getDuration(), 6);
        assertEquals(60, editor.getSceneList().get(1).getDuration(), 6);
    }
}
