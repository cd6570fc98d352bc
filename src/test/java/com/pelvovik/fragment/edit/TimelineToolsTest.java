/*
 * Tests that drive the editor activity under Robolectric on test-made 320x240 MP4 clips, tap
 * timeline and clip-panel buttons, then read the clip, scene or picture-in-picture model to check
 * the change. Each activity the editor starts for a result is not really run: the test takes the
 * captured intent and hands a result back with receiveResult, or builds the started activity from
 * that intent itself. The main looper is idled after every tap so work the click posts has run
 * before the assertions. The picture-in-picture tests share editorWithPip, so they all start from
 * the same 0 to 1000 ms overlay on a 2000 ms clip.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The editor's timeline row and the clip panels' buttons no other test taps, on test-made clips. */
@RunWith(RobolectricTestRunner.class)
public class TimelineToolsTest extends EditorPanelTest {

    /**
     * The 320x240 frame size set here is what the crop test's expected 320x180 rectangle is worked
     * out from.
     */
    private static File media(String name, int ms) throws Exception {
        return TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 320, 240, ms, false);
    }

    /** The editor on a 2 s clip with a 1 s picture in picture added at 0 s from the album (selected). */
    public static EditActivity editorWithPip() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000));
        // Opening the picture-in-picture menu and its add button starts the album for a result,
        // which the next lines capture and answer.
        click(editor, Fragment.class, R.id.rb_pip, R.id.btn_new_pip);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        // The reply mimics the album: RESULT_OK with an "album_result" list holding one path, the
        // 1000 ms pip.mp4, so the overlay spans 0 to 1000 ms.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result",
                new ArrayList<>(Collections.singletonList(media("pip.mp4", 1000).getAbsolutePath()))));
        // A second of idling lets delayed work run, so the collage exists before a test reads
        // getCollages().get(0).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return editor;
    }

    /**
     * Idles after the click so handlers the button posts have run before the caller asserts.
     */
    private static void tap(EditActivity editor, int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void splitLeftAndRightTrimThePictureInPictureToThePlayhead() throws Exception {
        EditActivity editor = editorWithPip();
        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        // Trace: the overlay spans 0 to 1000; with the playhead at 300 iv_split moves only the
        // start, giving 300 to 1000, then at 700 iv_split1 moves only the end, giving 300 to 700.
        editor.onSeekTo(300, true);
        tap(editor, R.id.iv_split);
        assertEquals(300, pip.getStart());
        assertEquals(1000, pip.getEnd());
        editor.onSeekTo(700, true);
        tap(editor, R.id.iv_split1);
        assertEquals(300, pip.getStart());
        assertEquals(700, pip.getEnd());
    }

    @Test
    public void headAndTailStretchThePictureInPictureToTheTimelinesEnds() throws Exception {
        EditActivity editor = editorWithPip();
        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        // The playhead stays at 0 here, and iv_end pushes the overlay's end out to the 2000 ms
        // timeline end while its start stays 0.
        tap(editor, R.id.iv_end);
        assertEquals(0, pip.getStart());
        assertEquals(2000, pip.getEnd());
        editor.onSeekTo(500, true);
        // Splitting at 500 first moves the start off 0, so the later iv_start can be seen to pull
        // it back to 0.
        tap(editor, R.id.iv_split);
        tap(editor, R.id.iv_start);
        assertEquals(0, pip.getStart());
    }

    @Test
    public void rotateMirrorAndNineBySixteenGoOnTheClip() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000));
        // The edit menu's crop button starts the crop screen for a result; Robolectric only
        // records that intent.
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_edit, R.id.btn_edit_crop);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        // The crop activity is built from the recorded intent, so it gets the same extras the
        // editor sent.
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.ivRotate).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.ivMirrorLeftright).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.rbProportion916).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The crop screen's result code and intent are handed back to the editor as if it had
        // finished normally.
        shadowOf(editor).receiveResult(opened.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();

        MediaObject clip = clip(editor);
        // One tap on rotate gives 90 degrees; a second tap would give a different angle.
        assertEquals(90, clip.getShowAngle());
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, clip.getFlipType());
        // 9:16 on the upright (240x320) frame: the source's (320x240) whole width, 16:9
        RectF rect = clip.getClipRectF();
        // The tolerance of 1 px absorbs float rounding in the crop rectangle.
        assertEquals(320, rect.width(), 1);
        assertEquals(180, rect.height(), 1);
    }

    @Test
    public void aLocalPictureAsBackgroundAppliedToAllGoesOnEveryClip() throws Exception {
        // The served style list holds one entry, Paper.png, and the background URL points the UI
        // configuration at that list.
        String base = serve("bg_style", "0", "Paper.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setBackground(base + "/api/v1/file/list").get());
        // Two scenes are needed so that, before apply-to-all, the second scene can be shown to
        // have no background.
        EditActivity editor = openEditor(media("clip.mp4", 2000), 2);
        CanvasFragment canvas = click(editor, CanvasFragment.class, R.id.rb_edit, R.id.btn_background, R.id.btn_canvas_style);
        RecyclerView styles = canvas.getView().findViewById(R.id.rv_style);
        // none, local, then the listed style
        waitFor(() -> styles.getAdapter() != null && styles.getAdapter().getItemCount() == 3);
        // Position 1 is the local entry, which starts the album for a result; laidOut makes sure
        // that view holder exists.
        laidOut(styles).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        File picture = folder.newFile("picture.png");
        Files.write(picture.toPath(), png());
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result",
                new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        ShadowLooper.idleMainLooper();
        assertEquals(picture.getAbsolutePath(), editor.getSceneList().get(0).getBackground().getMediaPath());
        // The picked picture goes only on the current scene until Apply all is tapped.
        assertNull(editor.getSceneList().get(1).getBackground());

        canvas.getView().findViewById(R.id.btnApplyAll).performClick();
        ShadowLooper.idleMainLooper();
        for (Scene scene : editor.getSceneList()) {
            assertEquals(picture.getAbsolutePath(), scene.getBackground().getMediaPath());
            // Both the scene's background and the path kept in its ExtSceneParam tag must change
            // for every scene.
            assertEquals(picture.getAbsolutePath(), ((ExtSceneParam) scene.getTag()).getBgPath());
        }
        // the canvas hint, shown once and flagged in prefs held across tests, is left for the canvas colour's test
        AppPrefs.setFirstCanvasCover(true);
    }

    @Test
    public void speedOfThePictureInPictureGoesOnItAndShortensIt() throws Exception {
        EditActivity editor = editorWithPip();
        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        SpeedFragment speed = click(editor, SpeedFragment.class, R.id.btn_pip_speed, R.id.btn_speed_conventional);
        View ruler = speed.getView().findViewById(R.id.rs_speed);
        // Dragging from a third of the ruler to its right end raises the speed; only a lower bound
        // is asserted, not an exact factor.
        drag(ruler, ruler.getWidth() / 3f, ruler.getWidth() - 1);
        speed.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        float factor = pip.getMediaObject().getSpeed();
        assertTrue(factor > 1.5f);
        // A faster overlay plays in less time: e.g. factor 2 turns 1000 ms into 500 ms of
        // timeline, checked within 20 ms.
        assertEquals(1000 / factor, pip.getEnd() - pip.getStart(), 20);
    }

    @Test
    public void volumeOfThePictureInPictureGoesOnIt() throws Exception {
        EditActivity editor = editorWithPip();
        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.btn_pip_volume, R.id.rl_volume);
        View bar = volume.getView().findViewById(R.id.sb_factor);
        // Dragging from the bar's middle to its left padding takes the volume to 0.
        drag(bar, bar.getWidth() / 2f, bar.getPaddingLeft());
        volume.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pip.getMediaObject().getMixFactor());
        // The main clip keeps its mix factor of 100, so the volume change reached the overlay
        // alone.
        assertEquals(100, clip(editor).getMixFactor());
    }
}
