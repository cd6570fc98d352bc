/*
 * Drives the editor's clip strip and its text frames with built touch events and checks the
 * project afterwards. Each strip test opens EditActivity the way a picker does, on test-made 320
 * by 240 videos, draws the strip once so its tap rectangles are filled in, and reads those
 * rectangles by reflection (muteRect, endingRect, itemRects, rightHandleRect) to know where to
 * touch. Touches go through dispatchTouchEvent as hand-made down, move and up events, and the main
 * looper is idled after each gesture so posted work has run before the assertions. The text tests
 * put texts on through the Text panel, then work the selected frame or the batch edit list.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.subtitle.SubtitleBacthEditFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.edit.EditDragView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The gestures on the editor's clip strip (ThumbNailLineGroup, answered by ThumbListener), on test-made clips. */
@RunWith(RobolectricTestRunner.class)
public class TimelineGesturesTest extends EditorPanelTest {

    /**
     * A 320 by 240 test video ms milliseconds long, under name in the app's files folder.
     */
    private static File media(String name, int ms) throws Exception {
        return TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 320, 240, ms, false);
    }

    /** The clip strip, drawn once so that its tap areas are placed. */
    private static View strip(EditActivity editor) {
        View strip = editor.findViewById(R.id.thumbnail);
        // The strip is drawn into an off-screen bitmap of its own size; it must already be laid
        // out, as a zero width or height makes createBitmap throw.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        return strip;
    }

    private static void tapAt(View strip, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point 50 ms apart, far short of a long press.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper's clock by one second and runs what falls due, so work the tap
        // posted with a delay has run before returning.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The editor opened as a picker opens it, on a clip of each of {@code media}. */
    private static EditActivity openEditor(File... media) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ArrayList<Scene> scenes = new ArrayList<>();
        // One scene per file, each holding that file as its one clip.
        for (File file : media) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(file.getAbsolutePath()));
            scenes.add(scene);
        }
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // startEdit starts the editor from the picker; the started intent builds the real
        // EditActivity.
        AbstractEditActivity.startEdit(picker, scenes, null, 1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void theStripsMuteSilencesEveryClipAndItsSecondTapGivesThemTheirSoundBack() throws Exception {
        // This openEditor takes a file and a count, not the file list above; the ending test's 3
        // scenes after one is added show it opens two clips.
        EditActivity editor = openEditor(media("clip.mp4", 2000), 2);
        View strip = strip(editor);
        // getField hands back the strip's own Rect, so set() changes the area the strip itself
        // tests taps against.
        Rect mute = ReflectionHelpers.getField(strip, "muteTouchRect");
        // the test's graphics measure no text, so the button's touch area (its word's width) is its icon's
        mute.set(ReflectionHelpers.<Rect>getField(strip, "muteRect"));
        tapAt(strip, mute.exactCenterX(), mute.exactCenterY());
        for (Scene scene : editor.getSceneList()) {
            // The first tap sets the mix factor of each scene's first clip to 0; the same tap
            // again must bring each back to 100.
            assertEquals(0, scene.getAllMedia().get(0).getMixFactor());
        }
        tapAt(strip, mute.exactCenterX(), mute.exactCenterY());
        for (Scene scene : editor.getSceneList()) {
            assertEquals(100, scene.getAllMedia().get(0).getMixFactor());
        }
    }

    @Test
    public void theStripsAddEndingPutsTheEndingClipAfterTheLastClipOnce() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000), 2);
        View strip = strip(editor);
        // endingRect is read once; the second tap reuses it after a fresh draw, so the button must
        // stay where it was.
        RectF ending = ReflectionHelpers.getField(strip, "endingRect");
        tapAt(strip, ending.centerX(), ending.centerY());
        // Two clips plus the ending make 3 scenes, the ending last at index 2.
        assertEquals(3, editor.getSceneList().size());
        MediaObject added = editor.getSceneList().get(2).getAllMedia().get(0);
        assertSame(added, editor.getParamHandler().getEndingMedia());
        assertTrue(added.getMediaPath().endsWith("ending.mp4"));
        // A second tap on the same spot after a redraw must not add another ending: the count
        // stays at 3.
        tapAt(strip(editor), ending.centerX(), ending.centerY());
        assertEquals(3, editor.getSceneList().size());
    }

    @Test
    public void aClipTappedOnTheStripIsTheOneEditedWithThePlayheadOnIt() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000), 2);
        View strip = strip(editor);
        // itemRects holds one rectangle per clip; index 1 is the second clip.
        RectF second = ReflectionHelpers.<List<RectF>>getField(strip, "itemRects").get(1);
        tapAt(strip, second.centerX(), second.centerY());
        assertSame(editor.getSceneList().get(1), editor.getCurrentScene());
        // Each clip is 2000 ms long, so a playhead on the second lies between 2000 and 4000; both
        // bounds are open, so exactly 2000 would fail.
        assertTrue(editor.getCurrentPosition() > 2000 && editor.getCurrentPosition() < 4000);
    }

    /** The first clip's end handle on the strip dragged by {@code dx}; {@code held} runs before the finger lifts. */
    private static void dragEndHandle(EditActivity editor, float dx, Runnable held) throws InterruptedException {
        View strip = strip(editor);
        RectF handle = ReflectionHelpers.getField(strip, "rightHandleRect");
        // The drag starts at the handle's centre and keeps its height, moving only sideways.
        float from = handle.centerX();
        float y = handle.centerY();
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves 20 ms apart carry the finger dx in equal steps: with a dx of -50 they land at
        // -10, -20, -30, -40 and -50 from the start.
        for (int i = 1; i <= 5; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, from + dx * i / 5, y, 0));
        }
        // held runs while the finger is still down, so it can check what the strip shows only
        // during the drag.
        held.run();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, from + dx, y, 0));
        // The lift is followed by afterDraftsPool and a one-second looper run; the trim checks
        // read the clip only after both.
        afterDraftsPool();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aClipsEndHandleDraggedOnTheStripTrimsItsEndAndGivesTheCutBack() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000), 2);
        View strip = strip(editor);
        RectF first = ReflectionHelpers.<List<RectF>>getField(strip, "itemRects").get(0);
        // Half the first clip's width on the strip; for its 2 s clip this is 1 s, as the trim end
        // of 1 below bears out.
        float half = first.width() / 2;
        // Tapping the first clip first makes it the edited one, as the tap test shows for the
        // second clip.
        tapAt(strip, first.centerX(), first.centerY());
        dragEndHandle(editor, -half, () -> { });
        MediaObject clip = editor.getSceneList().get(0).getAllMedia().get(0);
        // Pulling the end in by half the width leaves the clip running from 0 to 1, checked to
        // within 0.05 and 0.1.
        assertEquals(0, clip.getTrimStart(), 0.05);
        assertEquals(1, clip.getTrimEnd(), 0.1);
        // while the next drag is held the preview has the whole clip again (onLoad), so the cut end can come back
        dragEndHandle(editor, half / 2, () -> assertEquals(4000, editor.getDuration(), 50));
        clip = editor.getSceneList().get(0).getAllMedia().get(0);
        // The second drag moves out by a quarter of the width, 0.5 s, so the end goes from 1 back
        // to 1.5.
        assertEquals(1.5, clip.getTrimEnd(), 0.1);
    }

    @Test
    public void aClipLongPressedAndDraggedOntoTheNextTakesItsPlace() throws Exception {
        File first = media("first.mp4", 2000);
        // Clips of 2 s and 1 s so their order can be told apart; together they make the 3 s
        // project checked below.
        File second = media("second.mp4", 1000);
        EditActivity editor = openEditor(first, second);
        View strip = strip(editor);
        List<RectF> clips = ReflectionHelpers.getField(strip, "itemRects");
        float from = clips.get(0).centerX();
        float to = clips.get(1).centerX();
        float y = clips.get(0).centerY();
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // The finger is held while a second of looper time passes, long enough for the long press
        // to fire before any move.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 1; i <= 5; i++) {
            // The moves are stamped from 1000 ms on, after the held second, and step in fifths
            // from the first clip's centre to the second's.
            strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000 + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, to, y, 0));
        afterDraftsPool();
        // the preview rebuilt by the move (its start still to come) starts inside the 3 s project
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "videoView"), "playbackView");
        // The field is unboxed into an int, so a null pendingSeek would throw a
        // NullPointerException here.
        int start = ReflectionHelpers.<Integer>getField(player, "pendingSeek");
        // The start value is the failure message, so a value outside 0 to 3000 shows what it was.
        assertTrue(String.valueOf(start), start >= 0 && start <= 3000);
        // the move done: the loading it shows is gone once the preview is rebuilt
        waitFor(() -> second.getAbsolutePath().equals(editor.getSceneList().get(0).getAllMedia().get(0).getMediaPath())
                && !ShadowDialog.getLatestDialog().isShowing());
        // Once the wait ends with the second file in front, the first file must be the one behind
        // it: the clips swapped.
        assertEquals(first.getAbsolutePath(), editor.getSceneList().get(1).getAllMedia().get(0).getMediaPath());
    }

    /**
     * A text put on by the Text menu's New text, left selected on the preview: its frame (drag_sticker). The screen is
     * made tall enough that the preview keeps a height while the text panel is open, as a phone's does.
     */
    private static EditDragView savedText(String word) throws Exception {
        // h800dp sets the screen height for this test before the editor is built.
        RuntimeEnvironment.setQualifiers("h800dp");
        EditActivity editor = openEditor(media("text.mp4", 2000));
        // click, from EditorPanelTest, taps the Text menu and then New text, and returns the
        // SubtitleNewFragment it opened.
        SubtitleNewFragment panel = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText(word);
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        EditDragView frame = editor.findViewById(R.id.drag_sticker);
        // A hidden frame here would leave the frame tests below tapping nothing.
        assertEquals(View.VISIBLE, frame.getVisibility());
        return frame;
    }

    // the test's graphics measure no text, so the frame is narrower than its corner controls: each is tapped on its
    // outer side

    @Test
    public void theDeleteOnASelectedTextsFrameTakesTheTextOff() throws Exception {
        EditDragView frame = savedText("Hello");
        RectF box = new RectF(frame.getShowRect());
        // 20 px left of the frame's top-left corner, on that corner's control, which deletes the
        // text.
        tapAt(frame, box.left - 20, box.top);
        assertTrue(((EditActivity) frame.getContext()).getParamHandler().getWordExts().isEmpty());
        // With no text left nothing is selected, so the frame is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }

    @Test
    public void theEditOnASelectedTextsFrameOpensTheTextPanelOnIt() throws Exception {
        EditDragView frame = savedText("Hello");
        EditActivity editor = (EditActivity) frame.getContext();
        // shown, from EditorPanelTest, finds the SubtitleNewFragment still held by the fragment
        // manager after the save; it must be hidden at this point.
        SubtitleNewFragment panel = shown(editor.getSupportFragmentManager(), SubtitleNewFragment.class);
        assertFalse(panel.isVisible());
        RectF box = new RectF(frame.getShowRect());
        // 20 px right of the top-right corner, on that corner's control, which opens the text
        // panel for editing.
        tapAt(frame, box.right + 20, box.top);
        assertTrue(panel.isVisible());
        assertEquals("Hello", ((EditText) panel.getView().findViewById(R.id.subtitle_et)).getText().toString());
    }

    @Test
    public void aTapOffASelectedTextsFrameLeavesTheTextUnselected() throws Exception {
        EditDragView frame = savedText("Hello");
        // 10 px in from the frame view's bottom-right corner, off the text's box.
        tapAt(frame, frame.getWidth() - 10, frame.getHeight() - 10);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        // Unselecting keeps the text: there is still one on the project.
        assertEquals(1, ((EditActivity) frame.getContext()).getParamHandler().getWordExts().size());
    }

    /** The editor with the texts {@code words} put on by the Text menu's New text, then its batch edit. */
    private static SubtitleBacthEditFragment batchEdit(String... words) throws Exception {
        EditActivity editor = openEditor(media("batch.mp4", 2000));
        for (String word : words) {
            // Each word goes through the same New text, type and save steps, adding one text per
            // word.
            SubtitleNewFragment panel = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText(word);
            panel.getView().findViewById(R.id.subtitle_save).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Batch edit opens from the Text panel's batch edit button once all words are saved.
        return click(editor, SubtitleBacthEditFragment.class, R.id.btn_text_batch_edit);
    }

    private static List<String> texts(SubtitleBacthEditFragment batch) {
        List<String> texts = new ArrayList<>();
        // The project's texts in the param handler's order; the tests use its indexes as adapter
        // positions, so row order must match it.
        for (WordInfoExt word : ((EditActivity) batch.getActivity()).getParamHandler().getWordExts()) {
            texts.add(word.getText());
        }
        return texts;
    }

    @Test
    public void aRowsDeleteInBatchEditTakesThatTextOffTheProject() throws Exception {
        SubtitleBacthEditFragment batch = batchEdit("Hello", "Bye");
        // laidOut, from EditorPanelTest, lays the list out so findViewHolderForAdapterPosition
        // returns holders; an unbound row gives null and would throw at itemView.
        RecyclerView rows = laidOut(batch.getView().findViewById(R.id.rvData));
        int hello = texts(batch).indexOf("Hello");
        // The row's own delete removes just that text, with no select mode turned on.
        rows.findViewHolderForAdapterPosition(hello).itemView.findViewById(R.id.tvDelete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Bye"), texts(batch));
    }

    @Test
    public void theTextsSelectedInBatchEditAreDeletedTogether() throws Exception {
        SubtitleBacthEditFragment batch = batchEdit("Hello", "Bye");
        // tvSelect turns on select mode; the list is laid out again after it so the rows' check
        // boxes can be reached.
        batch.getView().findViewById(R.id.tvSelect).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = laidOut(batch.getView().findViewById(R.id.rvData));
        rows.findViewHolderForAdapterPosition(texts(batch).indexOf("Bye")).itemView.findViewById(R.id.cbSelect).performClick();
        batch.getView().findViewById(R.id.tvDelete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Hello"), texts(batch));
    }

    @Test
    public void theLastAndFirstTextsCheckedInBatchEditAreBothDeleted() throws Exception {
        SubtitleBacthEditFragment batch = batchEdit("Hello", "Bye", "Later");
        batch.getView().findViewById(R.id.tvSelect).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = laidOut(batch.getView().findViewById(R.id.rvData));
        List<String> shown = texts(batch);
        // The last row is checked before the first; with three texts only the middle one must
        // remain.
        rows.findViewHolderForAdapterPosition(shown.size() - 1).itemView.findViewById(R.id.cbSelect).performClick();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbSelect).performClick();
        batch.getView().findViewById(R.id.tvDelete).performClick();
        ShadowLooper.idleMainLooper();
        // shown was read before the delete, so its index 1 names the middle text whatever the
        // project's order is.
        assertEquals(Collections.singletonList(shown.get(1)), texts(batch));
    }

    @Test
    public void aTextCheckedAndUncheckedAgainInBatchEditIsNotDeleted() throws Exception {
        SubtitleBacthEditFragment batch = batchEdit("Hello", "Bye");
        batch.getView().findViewById(R.id.tvSelect).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = laidOut(batch.getView().findViewById(R.id.rvData));
        View helloBox = rows.findViewHolderForAdapterPosition(texts(batch).indexOf("Hello")).itemView.findViewById(R.id.cbSelect);
        View byeBox = rows.findViewHolderForAdapterPosition(texts(batch).indexOf("Bye")).itemView.findViewById(R.id.cbSelect);
        // Hello is checked once and Bye is checked then unchecked, so only Hello is deleted and
        // Bye stays.
        helloBox.performClick();
        byeBox.performClick();
        byeBox.performClick();
        batch.getView().findViewById(R.id.tvDelete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Bye"), texts(batch));
    }
}
