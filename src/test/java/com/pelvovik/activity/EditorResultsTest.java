/*
 * Each test starts a screen from the editor, sends that screen's answer back with receiveResult,
 * and reads what the param handler or scene list now holds. For the crop and cover screens, the
 * real activity is built from the captured intent and its own result code and intent are
 * forwarded. For the album, the result is made up in answerAlbum. Request codes are asserted so
 * each answer is tied to the button that asked for it. The remaining tests run clip menu actions
 * (morph boundary, audio separation, project volume) and read corner points, sounds and mix
 * factors back from the media.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.EditorPanelsMoreTest;
import com.pelvovik.fragment.edit.TimelineToolsTest;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What comes back into the editor from the screens it starts (crop, the album's replace, the cover editing), and the clip menu's morph boundary and audio separation. */
@RunWith(RobolectricTestRunner.class)
public class EditorResultsTest extends EditorPanelTest {

    /**
     * Every generated clip is 320x240; that size is behind the 240x240 square crop and the 4:3
     * frames checked below.
     */
    private static File media(String name, int ms) throws Exception {
        return TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 320, 240, ms, true);
    }

    /** The album the editor started answered, as it answers a replace, with a 3 s clip. */
    private static MediaObject answerAlbum(EditActivity editor, int requestCode) throws Exception {
        // Pops the next activity started for result; it must be the album, asked for with the
        // request code the caller expects.
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(requestCode, album.requestCode);
        // The 3 s clip goes back as a one-item MediaObject list under album_result; the returned
        // object lets callers compare its path.
        MediaObject picked = new MediaObject(media("new.mp4", 3000).getAbsolutePath());
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("album_result",
                new ArrayList<>(Collections.singletonList(picked))));
        // Advances the clock by one second so the replace's posted work finishes before the caller
        // reads the project.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return picked;
    }

    @Test
    public void aSquareCropOfThePictureInPictureComesBackOnIt() throws Exception {
        EditActivity editor = TimelineToolsTest.editorWithPip();
        // The click helper clicks the ids in order: the picture-in-picture's edit, then its crop.
        click(editor, Fragment.class, R.id.btn_pip_edit, R.id.btn_edit_crop);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(610, opened.requestCode);
        // The real crop screen is built from the captured intent, so its own 1:1 handling produces
        // the result.
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.rbProportion1x1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The crop's recorded result code and intent go back to the editor unchanged, under the
        // original request.
        shadowOf(editor).receiveResult(opened.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Collage 0 is the picture-in-picture that editorWithPip added.
        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        RectF rect = pip.getMediaObject().getClipRectF();
        // the 320x240 source's middle 240x240
        assertEquals(240, rect.width(), 1);
        assertEquals(240, rect.height(), 1);
        // The crop rect is also stored as the collage's text crop.
        assertEquals(rect, pip.getAddTextCrop());
        assertEquals(0, pip.getStart());
        // The crop leaves its timeline span from 0 to 1000 ms unchanged.
        assertEquals(1000, pip.getEnd());
    }

    @Test
    public void theCoverButtonOpensTheCoverEditingWhoseCoverComesBackOnTheProject() throws Exception {
        // the draft store opened as the launcher's drafts page opens it
        SdkEntry.getDraftList(RuntimeEnvironment.getApplication());
        EditActivity editor = openEditor(media("clip.mp4", 2000));
        editor.findViewById(R.id.rb_cover).performClick();
        // the draft saved in full on the drafts' pool; at its end the cover editing opens on it
        // (the screens started before it, the editor itself, passed over)
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll drains the queue of started-for-result intents. An entry without request code
        // 615 is dropped and started[0] stays null, so the loop ends either when the cover's entry
        // is found or when the queue is empty, and waitFor polls again.
        waitFor(() -> {
            while (started[0] == null && shadowOf(editor).peekNextStartedActivityForResult() != null) {
                ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
                started[0] = next.requestCode == 615 ? next : null;
            }
            return started[0] != null;
        });
        ShadowActivity.IntentForResult opened = started[0];
        assertEquals(CoverActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The cover screen is given the id of the draft that the draft manager now holds.
        assertEquals(DraftManager.getInstance().getShortVideoInfoImp().getId(), opened.intent.getIntExtra("intent_extra_short_id", -1));
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The other test's export helper runs the cover screen's export and returns the cover it
        // chose.
        MediaCoverInfo chosen = EditorPanelsMoreTest.export(cover);
        shadowOf(editor).receiveResult(opened.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(chosen.getCover().getPath(), editor.getParamHandler().getCoverInfo().getCover().getPath());
        // Back from the cover editing, the editor's menu bar is visible again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.hsv_menu).getVisibility());
    }

    @Test
    public void aClipReplacedFromTheAlbumTakesItsPlaceWithItsOwnLength() throws Exception {
        // The project holds two scenes of the 2 s clip here, as the size check after the replace
        // shows.
        EditActivity editor = openEditor(media("clip.mp4", 2000), 2);
        Scene old = editor.getSceneList().get(0);
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_replace);
        MediaObject picked = answerAlbum(editor, 607);

        List<Scene> scenes = editor.getSceneList();
        assertEquals(2, scenes.size());
        assertEquals(picked.getMediaPath(), clip(editor).getMediaPath());
        // The scene keeps its identifier; only its media is swapped.
        assertEquals(old.identifier, scenes.get(0).identifier);
        // Scene duration is in seconds: the new clip's full 3 s.
        assertEquals(3, scenes.get(0).getDuration(), 0.01);
        // 3000 ms from the new clip plus 2000 ms from the untouched scene gives 5000, within 50.
        assertEquals(5000, editor.getDuration(), 50);
    }

    @Test
    public void aPictureInPictureReplacedFromTheAlbumKeepsItsSpan() throws Exception {
        EditActivity editor = TimelineToolsTest.editorWithPip();
        click(editor, Fragment.class, R.id.btn_pip_replace);
        MediaObject picked = answerAlbum(editor, 611);

        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        MediaObject media = pip.getMediaObject();
        assertEquals(picked.getMediaPath(), media.getMediaPath());
        // The collage's text original image URL follows the new path too.
        assertEquals(picked.getMediaPath(), pip.getAddTextOriginalImageUrl());
        // the new 3 s clip cut to the 1 s it replaces, at the same place on the timeline
        assertEquals(0, media.getTrimStart(), 0.01);
        // Trim runs from 0 s to 1 s, cutting the 3 s clip to the old span.
        assertEquals(1, media.getTrimEnd(), 0.01);
        assertEquals(0, pip.getStart());
        assertEquals(1000, pip.getEnd());
    }

    /**
     * PointF equality compares exact floats, so each corner must lie exactly on the rect's edges.
     */
    private static void assertCorners(MediaObject media, RectF rect) {
        assertEquals(new PointF(rect.left, rect.top), media.getLt());
        assertEquals(new PointF(rect.right, rect.top), media.getRt());
        assertEquals(new PointF(rect.left, rect.bottom), media.getLb());
        assertEquals(new PointF(rect.right, rect.bottom), media.getRb());
    }

    @Test
    public void theMorphBoundaryPutsTheClipsCornersOnItsFrame() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000));
        // Clip menu, then morph, then its statue boundary.
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_morph, R.id.btn_morph_statue);

        // the clip shows by its rect fitted to the preview: its corners are that 4:3 frame, centred
        MediaObject clip = clip(editor);
        View preview = editor.findViewById(R.id.linear_container);
        // The frame is built from two opposite corners; assertCorners then checks that the other
        // two corners close the same rect.
        RectF frame = new RectF(clip.getLt().x, clip.getLt().y, clip.getRb().x, clip.getRb().y);
        assertCorners(clip, frame);
        // Coordinates are normalised, so a centred frame has its centre at 0.5 on both axes.
        assertEquals(0.5f, frame.centerX(), 0.01f);
        assertEquals(0.5f, frame.centerY(), 0.01f);
        assertEquals(4 / 3f, frame.width() * preview.getWidth() / (frame.height() * preview.getHeight()), 0.05f);
    }

    @Test
    public void thePictureInPicturesMorphBoundaryPutsItsCornersOnItsFrame() throws Exception {
        EditActivity editor = TimelineToolsTest.editorWithPip();
        click(editor, Fragment.class, R.id.btn_pip_morph, R.id.btn_morph_statue);

        MediaObject media = editor.getParamHandler().getCollages().get(0).getMediaObject();
        // Asserts the morph set the corner points at all before comparing them with the show rect.
        assertNotNull(media.getLb());
        assertCorners(media, media.getShowRectF());
    }

    @Test
    public void theClipsSeparatedAudioIsATrackAndTheClipStaysMuted() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000));
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_audio_separate);

        // Separation adds exactly one sound, whose path is the clip's own media.
        List<SoundInfo> sounds = editor.getParamHandler().getAllSounds();
        assertEquals(1, sounds.size());
        assertEquals(clip(editor).getMediaPath(), sounds.get(0).getPath());
        // the preview rebuilt with the sounds has not given the clip its sound back
        assertEquals(0, clip(editor).getMixFactor());
    }

    @Test
    public void theProjectsOwnVolumeStillGoesOnTheClipsAtTheRebuild() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000));
        // the audio menu's volume with no track selected is the project's original sound's
        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.rb_audio, R.id.btn_audio_volume);
        View bar = volume.getView().findViewById(R.id.sb_factor);
        // Drags the factor bar from its left padding to half its width, away from the default.
        drag(bar, bar.getPaddingLeft(), bar.getWidth() / 2f);
        int factor = editor.getParamHandler().getEffectiveVolume();
        // The project's effective volume must have moved off 100 for the later equality to mean
        // anything.
        assertNotEquals(100, factor);
        // Ending editing is the rebuild; the clip's mix factor must then equal the project's
        // volume.
        editor.setEditing(false);
        assertEquals(factor, clip(editor).getMixFactor());
    }
}
