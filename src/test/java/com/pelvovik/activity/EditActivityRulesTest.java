/*
 * Opens one 3 s, 640x360 clip in the editor through SdkEntry.editMedia before each test, and
 * builds the editor from the intent it fires. Each test taps the editor's buttons through the tap
 * helper, which idles the main looper after every click. It then reads the scene list, the total
 * duration in ms and the player's duration in seconds. Toasts for undo, redo and a refused delete
 * are posted from a pool thread, so those tests poll the looper for up to 60 s.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The editor's clip rules, through its menu and timeline: split at the playhead, undo, delete, add, copy, rotate, mirror. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityRulesTest {
    /**
     * A fresh editor is built before each test, so no clip edits carry over between tests.
     */
    private EditActivity editor;

    @Before
    public void openAClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "rules.mp4"), 640, 360, 3000, true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.editMedia(host, new ArrayList<>(Collections.singletonList(video.getAbsolutePath())), 102);
        editor = Robolectric.buildActivity(EditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSplitAtThePlayheadMakesTwoClipsUndoJoinsThemRedoSplitsAgain() throws Exception {
        // Opens the edit menu, where the split, delete, copy, volume and pip buttons sit.
        tap(R.id.rb_edit);
        editor.seekTo(1000);
        ShadowLooper.idleMainLooper();
        tap(R.id.btn_split);
        assertEquals(2, editor.sceneList.size());
        // Scene durations are in seconds, so ×1000 compares in ms with a 50 ms margin. A split at
        // 1000 ms of a 3000 ms clip leaves 1000 + 2000.
        assertEquals(1000, editor.sceneList.get(0).getDuration() * 1000, 50);
        assertEquals(2000, editor.sceneList.get(1).getDuration() * 1000, 50);
        tap(R.id.btn_undo);
        assertEquals(1, editor.sceneList.size());
        assertEquals(3000, editor.sceneList.get(0).getDuration() * 1000, 50);
        // The reduction button redoes the undone split.
        tap(R.id.btn_reduction);
        assertEquals(2, editor.sceneList.size());
        // the undo's and redo's toasts go through a pool thread: wait for both so they show in this test
        for (int i = 0; i < 1200 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // a toast posted late by an earlier test's pool thread may show here too
        assertTrue(ShadowToast.shownToastCount() >= 2);
    }

    @Test
    public void undoAndRedoOfADeleteRebuildThePlayer() {
        tap(R.id.rb_edit);
        editor.seekTo(1000);
        ShadowLooper.idleMainLooper();
        tap(R.id.btn_split);
        tap(R.id.btn_delete);
        // The player's duration in seconds after one half is deleted.
        float left = editor.getEditor().getDuration();
        assertEquals(1, editor.sceneList.size());
        // Either half is below 2.5 s (1 s or 2 s), so the check holds whichever clip is current.
        assertTrue(left < 2.5f);
        // the two clips back in the project and in the player, and its length on the label
        tap(R.id.btn_undo);
        assertEquals(2, editor.sceneList.size());
        assertEquals(3, editor.getEditor().getDuration(), 0.05);
        // totalDuration is in ms, while the player's getDuration is in seconds.
        assertEquals(3000, editor.totalDuration, 50);
        TextView label = editor.findViewById(R.id.tv_progress);
        // The progress label ends with the total length formatted by the editor's getTime.
        assertTrue(label.getText().toString().endsWith(editor.getTime(3000)));
        tap(R.id.btn_reduction);
        assertEquals(1, editor.sceneList.size());
        assertEquals(left, editor.getEditor().getDuration(), 0.05);
    }

    @Test
    public void aDeleteKeepsTheLastClip() throws Exception {
        tap(R.id.rb_edit);
        editor.seekTo(1000);
        ShadowLooper.idleMainLooper();
        tap(R.id.btn_split);
        tap(R.id.btn_delete);
        assertEquals(1, editor.sceneList.size());
        // With one clip left, a second delete is refused and the clip stays.
        tap(R.id.btn_delete);
        assertEquals(1, editor.sceneList.size());
        // the refusal's toast is posted from a pool thread
        String refused = editor.getString(R.string.error_delete_only);
        for (int i = 0; i < 1200 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlbumsPickFromTheTimelinesAddButtonAddsASecondClip() throws Exception {
        ShadowActivity.IntentForResult album = EditorPanelTest.tapTimelineAdd(editor);
        // The timeline's add button opens the album with request code 601.
        assertEquals(601, album.requestCode);
        Application app = RuntimeEnvironment.getApplication();
        File second = TestMedia.mp4(new File(app.getFilesDir(), "second.mp4"), 640, 360, 2000, true);
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list",
                new ArrayList<>(Collections.singletonList(new MediaObject(app, second.getAbsolutePath())))));
        ShadowLooper.idleMainLooper();
        assertEquals(2, editor.sceneList.size());
        // 3000 ms of the first clip plus 2000 ms of the second gives 5000 ms.
        assertEquals(5000, editor.totalDuration, 50);
    }

    @Test
    public void aCopiedClipTurnedOnItsSideMirrorsAlongItsOtherAxis() {
        tap(R.id.rb_edit);
        tap(R.id.btn_copy);
        assertEquals(2, editor.sceneList.size());
        // The copy doubles the 3000 ms clip to 6000 ms.
        assertEquals(6000, editor.totalDuration, 50);
        // the copy, now the current clip, turned a quarter: the picture's left-right is then the
        // media's up-down
        tap(R.id.btn_edit);
        tap(R.id.btn_edit_rotate);
        assertEquals(90, clip().getShowAngle());
        tap(R.id.btn_edit_mirror_h);
        // After a quarter turn, a left-right mirror on screen is stored as a vertical flip of the
        // media.
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, clip().getFlipType());
    }

    @Test
    public void aClipSwitchedToPictureInPictureLeavesThePlayer() {
        tap(R.id.rb_edit);
        tap(R.id.btn_copy);
        assertEquals(6, editor.getEditor().getDuration(), 0.05);
        tap(R.id.btn_switch_pip);
        assertEquals(1, editor.sceneList.size());
        // The copy leaves the scene list and becomes a single collage, so the player drops back to
        // 3 s.
        assertEquals(1, editor.paramHandler.getCollages().size());
        assertEquals(3, editor.getEditor().getDuration(), 0.05);
    }

    @Test
    public void aMutedClipGetsItsSoundBackAtFullLevel() {
        tap(R.id.rb_edit);
        tap(R.id.btn_volume);
        tap(R.id.btn_volume_mute);
        // Muting sets the mix factor to 0, and a second tap restores it to 100.
        assertEquals(0, clip().getMixFactor());
        tap(R.id.btn_volume_mute);
        assertEquals(100, clip().getMixFactor());
    }

    private MediaObject clip() {
        // The first media of the editor's current scene.
        return (MediaObject) editor.sceneList.get(editor.currentIndex).getAllMedia().get(0);
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        // Idling after each click runs the work the click posted before the next check.
        ShadowLooper.idleMainLooper();
    }
}
