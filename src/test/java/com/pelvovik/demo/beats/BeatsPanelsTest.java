/*
 * Drives the beat sync panels under Robolectric and checks the scenes' state after each action.
 * Most tests first point the SDK service's material URLs at files served through the base class's
 * serve. They then build the beats screen with screen(), which hands two 2 s clips to a 2 s song
 * with a beat at 1 s, giving two 1 s scenes. Each test then clicks through rows, popup menus and
 * panels and asserts on the scene list, its media and their tags. The randomizer tests use loaded
 * to reach into the screen's private randomizers first. The trim test instead goes through
 * MusicActivityTest's picker and the beats page.
 */
package com.pelvovik.demo.beats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.TransitionType;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.music.MusicLocalFragment;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/**
 * The beat sync pages' panels: the beats page's trim (its left handle dragged sets where the song the
 * screen keeps starts) and the beats screen's panels: a scene's animation (a listed animation tapped goes on the
 * scene), the Background tab's listed picture, a scene's transition label's listed transition (and its panel's Random
 * put on every scene by Apply to all), a scene's volume, and
 * the Random transition and Random animation buttons (the listed ones downloaded onto the scenes), and a scene's
 * Replace (the album's clip takes the scene's slot).
 */
@RunWith(RobolectricTestRunner.class)
public class BeatsPanelsTest extends EditorPanelTest {

    /**
     * Loaded once for the class, before any test opens a screen that uses the engine.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /** The beats screen as the beats page opens it, on a 2 s song with a beat at 1 s: two clips picked. */
    private BeatsActivity screen(Application app) throws Exception {
        SoundInfo sound = new SoundInfo();
        sound.setPath(VirtualVideoTest.writeWav(folder.newFile("beat.wav"), 8000, 1, 2).getAbsolutePath());
        // Trimmed to 0 to 2000 ms with its single beat at 1 s, the song has two 1 s spans, one for
        // each of the two clips written below.
        sound.setTrimTime(0, 2000);
        sound.getBeatList().add(1f);
        ArrayList<String> clips = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            clips.add(VirtualVideoTest.writeMp4(new File(app.getCacheDir(), "clip" + i + ".mp4"), 640, 360, 2000).getAbsolutePath());
        }
        // Uses BeatsActivityTest's helper, which starts the screen from a page and answers its
        // album request with the clips.
        return BeatsActivityTest.screen(sound, clips);
    }

    @Test
    public void theDraggedTrimHandleIsWhereTheSongStarts() throws Exception {
        // beat sync opened from the launcher on a device holding one 10 s song, the song used, the trim page confirmed
        MusicSelectedFragment picker = MusicActivityTest.openPicker(VirtualVideoTest.writeWav(folder.newFile("Song.wav"), 8000, 1, 10));
        MusicActivity activity = (MusicActivity) picker.requireActivity();
        MusicLocalFragment songs = shown(picker.getChildFragmentManager(), MusicLocalFragment.class);
        // The local list loads off the main thread, so the Use button is tapped only once the one
        // song is counted.
        waitFor(() -> songs.getLocalCount() == 1);
        laidOut(songs.getView().findViewById(R.id.rvMusic)).getChildAt(0).findViewById(R.id.btnUse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The music page's Sure moves on to the beats page holding the chosen song.
        activity.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the beats page's trim, its left handle dragged from the start to 40% of the wave
        BeatsFragment beats = shown(activity.getSupportFragmentManager(), BeatsFragment.class);
        beats.getView().findViewById(R.id.btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TrimMusicFragment trim = shown(beats.getChildFragmentManager(), TrimMusicFragment.class);
        WaveformTrimView wave = trim.getView().findViewById(R.id.trimWave);
        // The wave is drawn once onto a bitmap of its own size before it is dragged.
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
        // Worked example: the wave spans width = getWidth − 2 × padding. The drag starts 2 px left
        // of the wave's start and ends at 40% of it. On the 10 s song that is 0.4 × 10000 = 4000
        // ms, and the 20 ms tolerance absorbs pixel rounding.
        float left = WaveformTrimView.horizontalPadding;
        float width = wave.getWidth() - 2 * left;
        drag(wave, left - 2, left + width * 0.4f);
        trim.getView().findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SoundInfo song = activity.getSelectedSound();
        assertEquals(4000, song.getTrimStart(), 20);
        // Only the left handle moved, so the end stays at the song's full 10000 ms.
        assertEquals(10000, song.getTrimEnd());
        // the beats page plays the 6 s left
        assertEquals("/00:06.0", ((TextView) beats.getView().findViewById(R.id.tvDuration)).getText().toString());
    }

    @Test
    public void aListedAnimationTappedGoesOnTheScene() throws Exception {
        Application app = MusicActivityTest.beatSync();
        // Configured before the screen is built, so the screen's panels load their lists from the
        // served material.
        serveAnimation();
        BeatsActivity screen = screen(app);

        // the selected first scene tapped: its menu's Animation, the listed animation tapped
        AnimFragment panel = animationPanel(app, screen);
        // Position 0 of this list page is the "none" item, which the Random test taps, so position
        // 1 is the one listed animation.
        listPage(panel, 2).findViewHolderForAdapterPosition(1).itemView.performClick();

        MediaObject first = screen.getSceneList().get(0).getAllMedia().get(0);
        // The download and registration finish asynchronously. The wait holds until the media's
        // tag is a VideoOb carrying an in-animation.
        waitFor(() -> first.getTag() instanceof VideoOb && ((VideoOb) first.getTag()).getInAnimInfo() != null);
        AnimInfo in = ((VideoOb) first.getTag()).getInAnimInfo();
        assertEquals("Slide", in.getName());
        assertTrue(in.getAnimId() > 0);
        // the registered animation plays as the scene's in-animation, for 1 s; the other scene has none
        assertEquals(in.getAnimId(), first.getAnimation(1).getAnimId());
        assertEquals(1f, first.getAnimation(1).getDuration(), 0.01f);
        MediaObject second = screen.getSceneList().get(1).getAllMedia().get(0);
        // Only the selected scene got the animation.
        assertEquals(null, second.getAnimation(1));

        // Apply to all: the other scene gets it too
        panel.getView().findViewById(R.id.btnApplyAll).performClick();
        // Apply to all copies the same registered id and name onto the second scene.
        assertEquals(in.getAnimId(), second.getAnimation(1).getAnimId());
        assertEquals("Slide", ((VideoOb) second.getTag()).getInAnimInfo().getName());
    }

    @Test
    public void theAnimationPanelsRandomPutsTheTabsOnlyAnimationOnTheScene() throws Exception {
        Application app = MusicActivityTest.beatSync();
        serveAnimation();
        BeatsActivity screen = screen(app);

        // the selected first scene's Animation panel: "none" tapped, then Random on the tab's one listed animation
        AnimFragment panel = animationPanel(app, screen);
        // "none" is tapped first, so the later Random is the only thing that puts an animation on
        // the scene.
        listPage(panel, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        panel.getView().findViewById(R.id.btn_random).performClick();

        MediaObject first = screen.getSceneList().get(0).getAllMedia().get(0);
        waitFor(() -> first.getAnimation(1) != null);
        // With one animation listed on the tab, Random can only pick "Slide".
        assertEquals("Slide", ((VideoOb) first.getTag()).getInAnimInfo().getName());
    }

    @Test
    public void aListedBackgroundTappedIsTheScenesBackground() throws Exception {
        Application app = MusicActivityTest.beatSync();
        // the material server's backgrounds: one picture
        byte[] blue = png();
        // Serves one PNG, "Blue.png", under sort "0" of type "bg_style". The returned base URL is
        // used for both the category list and the background file list.
        String base = serve("bg_style", "0", "Blue.png", blue);
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setBackground(base + "/api/v1/file/list").get());
        BeatsActivity screen = screen(app);

        // the Background tab, its Style, the listed picture (after none and local) tapped: downloaded, then the scene's
        ((RadioButton) screen.findViewById(R.id.rbBackground)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        CanvasFragment panel = shown(screen.getSupportFragmentManager(), CanvasFragment.class);
        panel.getView().findViewById(R.id.btnCanvasStyle).performClick();
        RecyclerView styles = panel.getView().findViewById(R.id.rv_style);
        // Three items: none, local, and the one served picture.
        waitFor(() -> styles.getAdapter().getItemCount() == 3);
        // Scrolled to position 2 so that its view holder exists before it is tapped.
        laidOut(styles).scrollToPosition(2);
        laidOut(styles).findViewHolderForAdapterPosition(2).itemView.performClick();
        Scene first = screen.getSceneList().get(0);
        waitFor(() -> first.getBackground() != null);
        String path = first.getBackground().getMediaPath();
        // The scene's background file holds exactly the served bytes, so it is the downloaded
        // copy.
        assertArrayEquals(blue, Files.readAllBytes(new File(path).toPath()));
        // The path is also kept on the scene's ExtSceneParam tag.
        assertEquals(path, ((ExtSceneParam) first.getTag()).getBgPath());
        Scene second = screen.getSceneList().get(1);
        // Only the selected first scene got the background before Apply to all.
        assertNull(second.getBackground());

        // Apply to all: the other scene gets it too
        panel.getView().findViewById(R.id.btnApplyAll).performClick();
        assertEquals(path, second.getBackground().getMediaPath());
        assertEquals(path, ((ExtSceneParam) second.getTag()).getBgPath());
    }

    @Test
    public void theBlurBarBlursTheClipBehindTheScene() throws Exception {
        BeatsActivity screen = screen(MusicActivityTest.beatSync());
        ((RadioButton) screen.findViewById(R.id.rbBackground)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        CanvasFragment panel = shown(screen.getSupportFragmentManager(), CanvasFragment.class);
        panel.getView().findViewById(R.id.btnCanvasBlurry).performClick();

        SeekBar bar = panel.getView().findViewById(R.id.sb_blur);
        // The listener is driven by hand in a real drag's order: start tracking, progress, stop
        // tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Worked example: 3/5 of the bar's max, for instance 60 of 100, is asserted below as a
        // blur of 0.6.
        bar.setProgress(bar.getMax() * 3 / 5);
        drag.onProgressChanged(bar, bar.getProgress(), true);
        drag.onStopTrackingTouch(bar);

        Scene first = screen.getSceneList().get(0);
        // The blurred background is the scene's own clip: the background's path equals that of the
        // scene's first media.
        assertEquals(first.getAllMedia().get(0).getMediaPath(), first.getBackground().getMediaPath());
        assertEquals(0.6f, ((ExtSceneParam) first.getTag()).getBgBlur(), 0.01f);
    }

    @Test
    public void aPicturePickedFromTheAlbumIsTheScenesBackground() throws Exception {
        Application app = MusicActivityTest.beatSync();
        // Same served material as in the background test. Here the local item is used, not the
        // served picture.
        String base = serve("bg_style", "0", "Blue.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setBackground(base + "/api/v1/file/list").get());
        BeatsActivity screen = screen(app);
        ((RadioButton) screen.findViewById(R.id.rbBackground)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        CanvasFragment panel = shown(screen.getSupportFragmentManager(), CanvasFragment.class);
        panel.getView().findViewById(R.id.btnCanvasStyle).performClick();
        RecyclerView styles = panel.getView().findViewById(R.id.rv_style);
        waitFor(() -> styles.getAdapter().getItemCount() == 3);
        // Empties the queue of started-for-result intents, so the one taken after the tap is the
        // album request that the tap started.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the screen's own start
        }
        // Position 1 is the local item, which sends the screen to the album for a picture.
        laidOut(styles).findViewHolderForAdapterPosition(1).itemView.performClick();

        // the album's pick
        File picture = new File(app.getCacheDir(), "sky.png");
        Files.write(picture.toPath(), png());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // Answers exactly the request the tap started, with the picture's path under
        // "album_result".
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", picked));
        shadowOf(Looper.getMainLooper()).idle();

        Scene first = screen.getSceneList().get(0);
        // The picked picture's own path is used, with no copy, both on the scene and on its tag.
        assertEquals(picture.getAbsolutePath(), first.getBackground().getMediaPath());
        assertEquals(picture.getAbsolutePath(), ((ExtSceneParam) first.getTag()).getBgPath());
    }

    /** The material server's animations: one in-animation. */
    /** The selected first scene tapped: its menu's Animation panel. */
    private AnimFragment animationPanel(Application app, BeatsActivity screen) throws Exception {
        RecyclerView scenes = laidOut(screen.findViewById(R.id.rvMedia));
        // Tapping the first row's cover opens the scene's popup menu, which is read back as the
        // app's latest popup window.
        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_anim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(screen.getSupportFragmentManager(), AnimFragment.class);
    }

    private void serveAnimation() throws Exception {
        // Serves one zip, "Slide.zip", under sort "Entrance" of type "animate2". The zip holds a
        // config.json naming a fragment shader.
        String base = serve("animate2", "Entrance", "Slide.zip", zip("config.json",
                "{\"name\":\"slide\",\"fragShader\":\"slide.frag\"}".getBytes()));
        // The file list is set through setTransitionUrl, the same setter serveTransition uses.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTransitionUrl(base + "/api/v1/file/list").get());
    }

    /** The material server's transitions: one gray mask. */
    private void serveTransition() throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A 40x40 bitmap is compressed to JPEG at quality 90 and zipped as wipe.jpg. It is served
        // as "Wipe.zip" under sort "Mask" of type "transition".
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        String base = serve("transition", "Mask", "Wipe.zip", zip("wipe.jpg", jpg.toByteArray()));
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTransitionUrl(base + "/api/v1/file/list").get());
    }

    @Test
    public void aListedTransitionTappedGoesOnTheScene() throws Exception {
        Application app = MusicActivityTest.beatSync();
        serveTransition();
        BeatsActivity screen = screen(app);

        // the first scene's transition label tapped, the listed transition tapped
        RecyclerView scenes = laidOut(screen.findViewById(R.id.rvMedia));
        // The first row's transition label opens the transition panel for the join after that
        // scene.
        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTransition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransitionFragment panel = shown(screen.getSupportFragmentManager(), TransitionFragment.class);
        // Position 0 of list page 1 is the one served transition.
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();

        Scene first = screen.getSceneList().get(0);
        waitFor(() -> first.getTransition() != null && first.getTransition().getType() == TransitionType.TRANSITION_GRAY);
        // A gray-type transition whose mask path ends in the zipped wipe.jpg.
        assertTrue(first.getTransition().getGrayAlphaPath().endsWith("wipe.jpg"));
        // at most half of the 1 s scenes it joins
        assertEquals(0.5f, first.getTransition().getDuration(), 0.01f);
        // Only the tapped scene's join got a transition; the second scene keeps none.
        assertNull(screen.getSceneList().get(1).getTransition());
    }

    @Test
    public void theNoneSortTakesTheScenesTransitionOff() throws Exception {
        Application app = MusicActivityTest.beatSync();
        serveTransition();
        BeatsActivity screen = screen(app);
        RecyclerView scenes = laidOut(screen.findViewById(R.id.rvMedia));
        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTransition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransitionFragment panel = shown(screen.getSupportFragmentManager(), TransitionFragment.class);
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Scene first = screen.getSceneList().get(0);
        waitFor(() -> first.getTransition() != null && first.getTransition().getType() == TransitionType.TRANSITION_GRAY);

        // the sort strip's first item, none
        laidOut(panel.getView().findViewById(R.id.sort_transition)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // None leaves a transition object of type TRANSITION_NULL on the scene, not a null
        // transition.
        assertEquals(TransitionType.TRANSITION_NULL, first.getTransition().getType());
    }

    @Test
    public void theVolumeBarSetsTheScenesVolume() throws Exception {
        Application app = MusicActivityTest.beatSync();
        BeatsActivity screen = screen(app);

        // the selected first scene tapped: its menu's Volume, the bar dragged to 30 of 100
        RecyclerView scenes = laidOut(screen.findViewById(R.id.rvMedia));
        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_volume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VolumeFragment panel = shown(screen.getSupportFragmentManager(), VolumeFragment.class);
        SeekBar bar = panel.getView().findViewById(R.id.sb_volume);
        MediaObject first = screen.getSceneList().get(0).getAllMedia().get(0);
        int before = first.getMixFactor();
        // The bar opens at the scene's current mix factor.
        assertEquals(before, bar.getProgress());
        // Worked example: 30% of the bar's max, for instance 30 of 100, is asserted as a mix
        // factor of 30 on both the media and its VideoOb tag.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() * 30 / 100, true);
        assertEquals(30, first.getMixFactor());
        assertEquals(30, ((VideoOb) first.getTag()).getMixFactor());
        // The second scene's volume is untouched.
        assertEquals(before, screen.getSceneList().get(1).getAllMedia().get(0).getMixFactor());

        // its close takes the volume back
        panel.getView().findViewById(R.id.ivClose).performClick();
        // Closing the panel puts back the volume the scene had before the drag.
        assertEquals(before, first.getMixFactor());
    }

    /** Waits until the beats screen's {@code loader} (a random picker) holds its lists ({@code lists}). */
    private static void loaded(BeatsActivity screen, String loader, String lists) throws Exception {
        // Uses reflection: the screen's private field named by loader, then the field named by
        // lists on that object's class. It waits until that map is non-empty.
        Field field = BeatsActivity.class.getDeclaredField(loader);
        field.setAccessible(true);
        Object picker = field.get(screen);
        Field map = picker.getClass().getDeclaredField(lists);
        map.setAccessible(true);
        waitFor(() -> {
            try {
                return !((Map<?, ?>) map.get(picker)).isEmpty();
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so a failed field read becomes an
                // AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void randomTransitionsGoOnEveryScene() throws Exception {
        Application app = MusicActivityTest.beatSync();
        serveTransition();
        BeatsActivity screen = screen(app);
        // Random is clicked only after the randomizer's sort map has loaded from the served list.
        loaded(screen, "transitionRandomizer", "transitionsBySort");

        // Random transition: the listed one, downloaded, on one scene; the other (its download already running) a
        // built-in one; each a third of its 1 s scene
        screen.findViewById(R.id.btnRandomTransition).performClick();
        Scene second = screen.getSceneList().get(1);
        waitFor(() -> second.getTransition() != null);
        assertEquals(TransitionType.TRANSITION_GRAY, second.getTransition().getType());
        assertTrue(second.getTransition().getGrayAlphaPath().endsWith("wipe.jpg"));
        for (Scene scene : screen.getSceneList()) {
            // 1/3 s is about 0.333 s; 0.01 tolerance.
            assertEquals(1 / 3f, scene.getTransition().getDuration(), 0.01f);
        }
    }

    @Test
    public void randomTransitionsFromAnEmptySortAreBuiltInOnes() throws Exception {
        Application app = MusicActivityTest.beatSync();
        // the material server's one transition sort lists nothing
        String base = serve("transition", "Mask");
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTransitionUrl(base + "/api/v1/file/list").get());
        BeatsActivity screen = screen(app);
        loaded(screen, "transitionRandomizer", "transitionsBySort");

        screen.findViewById(R.id.btnRandomTransition).performClick();
        // Every scene still gets a transition, read here without a null check, and each lasts a
        // third of its 1 s scene.
        for (Scene scene : screen.getSceneList()) {
            assertEquals(1 / 3f, scene.getTransition().getDuration(), 0.01f);
        }
    }

    @Test
    public void theTransitionPanelsApplyAllAfterRandomTakesItsLoadingDown() throws Exception {
        Application app = MusicActivityTest.beatSync();
        // the material server's one transition sort lists nothing: random picks are built-in ones
        String base = serve("transition", "Mask");
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTransitionUrl(base + "/api/v1/file/list").get());
        BeatsActivity screen = screen(app);
        RecyclerView scenes = laidOut(screen.findViewById(R.id.rvMedia));
        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTransition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransitionFragment panel = shown(screen.getSupportFragmentManager(), TransitionFragment.class);

        // the panel's Random, then its Apply to all
        panel.getView().findViewById(R.id.btn_random).performClick();
        // Apply to all is clicked right after Random, without idling in between.
        panel.getView().findViewById(R.id.btnApplyAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (Scene scene : screen.getSceneList()) {
            assertNotNull(scene.getTransition());
        }
        // After the looper runs, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void randomInAnimationsGoOnTheScenes() throws Exception {
        Application app = MusicActivityTest.beatSync();
        serveAnimation();
        BeatsActivity screen = screen(app);
        // The animation randomizer's map, keyed by type, must be loaded before Random is clicked.
        loaded(screen, "animRandomizer", "animsByType");

        // Random animation: the listed in-animation, downloaded and registered, plays on a scene
        screen.findViewById(R.id.btnRandomAnim).performClick();
        MediaObject second = screen.getSceneList().get(1).getAllMedia().get(0);
        // The download and registration run asynchronously, so the test waits on the second
        // scene's in-animation.
        waitFor(() -> second.getAnimation(1) != null);
        assertTrue(second.getAnimation(1).getAnimId() > 0);
    }

    @Test
    public void aClipPickedByTheScenesReplaceTakesItsSlot() throws Exception {
        Application app = MusicActivityTest.beatSync();
        BeatsActivity screen = screen(app);

        // the selected first scene tapped: its menu's Replace asks the album (request 607) for one clip
        RecyclerView scenes = laidOut(screen.findViewById(R.id.rvMedia));
        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_replace).performClick();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(607, album.requestCode);

        // a 3 s clip picked: it plays the scene's 1 s from its start, the other scene unchanged
        String clip = VirtualVideoTest.writeMp4(new File(app.getCacheDir(), "long.mp4"), 640, 360, 3000).getAbsolutePath();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(clip);
        // The second scene's path is recorded before the result arrives, to show the replace
        // leaves it unchanged.
        String second = screen.getSceneList().get(1).getAllMedia().get(0).getMediaPath();
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        shadowOf(Looper.getMainLooper()).idle();

        MediaObject first = screen.getSceneList().get(0).getAllMedia().get(0);
        assertEquals(clip, first.getMediaPath());
        // The 3 s clip is cut to the slot: it starts at 0 and runs the scene's 1 s.
        assertEquals(0f, first.getTrimStart(), 0.01f);
        assertEquals(1f, first.getDuration(), 0.01f);
        assertEquals(second, screen.getSceneList().get(1).getAllMedia().get(0).getMediaPath());
        // Two 1 s scenes, so the total stays 2 s after the longer clip replaces the first.
        assertEquals(2f, screen.getVirtualVideo().getDuration(), 0.05f);
    }
}
