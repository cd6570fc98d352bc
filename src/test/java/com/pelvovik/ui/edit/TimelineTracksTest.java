package com.pelvovik.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.TimelineToolsTest;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.UiSizeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The phone editor's data track under the clip strip (DataGroupView), driven by a finger through the timeline's scroll view. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTracksTest extends EditorPanelTest {

    private EditActivity editor;
    private ThumbHorizontalScrollView scroll;
    private DataGroupView track;

    /** The editor on a 4 s clip with a 0..3 s text put on by the Text menu's New text (its block selected on the track). */
    private WordInfoExt text() throws Exception {
        UiSizeConfig.setScale(1f);
        editor = openEditor(TestMedia.mp4(folder.newFile("track.mp4"), 320, 240, 4000, false));
        SubtitleNewFragment panel = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        scroll = editor.findViewById(R.id.hsv_timeline);
        track = editor.findViewById(R.id.data_group);
        return editor.getParamHandler().getWordExts().get(0);
    }

    /** The timeline scrolled so the playhead (its centre line) stands at {@code ms}. */
    private void playheadAt(int ms) {
        scroll.scrollTo(scroll.getScrollX(ms), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        track.draw(new Canvas(Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger on the scroll view from the track's content x {@code from} to the screen x {@code to}, held first {@code hold} ms. */
    private void drag(float from, float to, long hold) {
        int[] at = new int[2];
        int[] origin = new int[2];
        track.getLocationInWindow(at);
        scroll.getLocationInWindow(origin);
        float x = at[0] - origin[0] + from;
        float y = at[1] - origin[1] + track.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 5; i++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + hold + 20 * i, MotionEvent.ACTION_MOVE, x + (to - x) * i / 5, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + hold + 150, MotionEvent.ACTION_UP, to, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private float handle(String name) {
        return ReflectionHelpers.<RectF>getField(track, name).centerX();
    }

    /** A tap on the line of item icons above the track (DataTimeLineView), as drawn, at {@code x}, {@code y}. */
    private View tapLine(float x, float y) {
        View line = editor.findViewById(R.id.dataline);
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return line;
    }

    @Test
    public void aTextsHandlesDraggedOntoThePlayheadTrimItThere() throws Exception {
        WordInfoExt word = text();
        playheadAt(1000);
        drag(handle("leftHandRect"), scroll.getWidth() / 2f, 0);
        assertEquals(1000, word.getStart());
        playheadAt(2000);
        drag(handle("rightHandRect"), scroll.getWidth() / 2f, 0);
        assertEquals(1000, word.getStart());
        assertEquals(2000, word.getEnd());

        // each trim is a step of its own: undone, the text ends at 3 s again
        editor.findViewById(R.id.btn_undo).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WordInfoExt undone = editor.getParamHandler().getWordExts().get(0);
        assertEquals(1000, undone.getStart());
        assertEquals(3000, undone.getEnd());
    }

    @Test
    public void aTextHeldAndDraggedMovesKeepingItsLength() throws Exception {
        WordInfoExt word = text();
        // the playhead on the text's middle; the finger held there, then half a second of the strip to the right
        playheadAt(1500);
        RectF block = track.getCurrentData().getShowRectF();
        float screen = block.centerX() - scroll.getScrollX();
        drag(block.centerX(), screen + UiSizeConfig.trackIconWidth / 2f, 700);
        assertEquals(500, word.getStart());
        assertEquals(3500, word.getEnd());
    }

    @Test
    public void aTextsIconTappedOnTheLineBringsItOntoTheTrack() throws Exception {
        WordInfoExt word = text();
        // a tap beside the icons lets the text go: the track holds nothing
        View line = tapLine(scroll.getWidth() - 10, 1);
        assertNull(track.getCurrentData());
        RectF icon = ReflectionHelpers.<List<RectF>>getField(line, "itemRects").get(0);
        tapLine(icon.centerX(), icon.centerY());
        assertSame(word, track.getCurrentData().getData());
        assertEquals(3, editor.getParamHandler().getStep());
    }

    @Test
    public void aKeyFrameTappedOnAPicturesBlockTakesThePlayheadToIt() throws Exception {
        // a picture in picture (selected on the track), the key frame button at 0.5 s
        UiSizeConfig.setScale(1f);
        editor = TimelineToolsTest.editorWithPip();
        scroll = editor.findViewById(R.id.hsv_timeline);
        track = editor.findViewById(R.id.data_group);
        editor.onSeekTo(500, true);
        editor.findViewById(R.id.btn_keyframe).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // the playhead at 0, the block's key frame mark tapped: the playhead and the strip go to 0.5 s
        editor.onSeekTo(0, true);
        playheadAt(0);
        assertEquals(0, editor.getCurrentPosition());
        RectF mark = ReflectionHelpers.<List<RectF>>getField(track.getCurrentData(), "keyRects").get(0);
        long now = SystemClock.uptimeMillis();
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mark.centerX(), mark.centerY(), 0));
        track.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, mark.centerX(), mark.centerY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a frame drawn: the strip's smooth scroll steps as its parent draws it
        View strip = (View) scroll.getParent();
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(500, editor.getCurrentPosition());
        assertEquals(scroll.getScrollX(500), scroll.getScrollX());
    }
}
