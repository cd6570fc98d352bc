/*
 * Registers an empty media store so the album's grids hold nothing but the text board tile, and
 * then builds boards through that tile. board() drives the tile, the ExtPhotoActivity it starts
 * and that activity's saved result, and returns the picture path. The watermark test follows that
 * path through the album and a crop answer until it is the watermark's media. addBoard adds a
 * board as a second clip through the timeline's add. Its VideoOb tag then carries the board's
 * flag, text, side and colour, and the board can be reopened and rewritten through the clip menu's
 * Text.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.TestMediaStore;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.VideoSelectFragment;
import com.dalrivio.publik.ui.ExtColorPicker;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.WatermarkAddFragment;
import com.pelvovik.model.VideoOb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The text board, made from the album's first tile where the album's caller offers it, comes back as that caller
 * reads it: the watermark's picture, the editor's new clip, which reopens it through the clip menu's Text.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtPhotoActivityTest extends EditorPanelTest {

    /** A media store with nothing in it: the album's grids hold only the text board's tile. */
    public static class EmptyGallery extends TestMediaStore {
        /**
         * The query arguments are ignored: the cursor has the requested columns and no rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }
    }

    /** Taps the album's first tile, writes {@code text} on the board it opens, taps {@code taps} and saves it: the board's picture. */
    private static String board(SelectMediaActivity picker, GridView tiles, String text, int... taps) throws Exception {
        // The board tile shows up in the adapter after the album loads, so the tap waits until
        // there is at least one item.
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
        // The tile's view is built from the adapter and clicked directly, without laying out the
        // grid.
        tiles.getAdapter().getView(0, null, tiles).performClick();
        // The picker starts the board screen for result; its intent builds the real board
        // activity.
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        ExtPhotoActivity board = Robolectric.buildActivity(ExtPhotoActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) board.findViewById(R.id.etEditPic)).setText(text);
        for (int id : taps) {
            View view = board.findViewById(id);
            // The colour panel reacts to touch positions, not clicks, so it gets a touch event
            // instead.
            if (view instanceof ExtColorPicker) {
                // a colour panel laid out once shown: its first row's second swatch (eight to a row)
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // Worked case: a 400 px wide panel gives 50 px cells, so the touch lands at x =
                // 75, y = 25, the centre of the first row's second swatch. Only ACTION_UP is sent.
                float cell = view.getWidth() / 8f;
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell * 1.5f, cell / 2, 0));
            } else {
                view.performClick();
            }
        }
        // btnRight saves the board and sets its result.
        board.findViewById(R.id.btnRight).performClick();
        // The picker receives the board's result, so its own result can later carry the board.
        shadowOf(picker).receiveResult(opened.intent, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        // The path is read from the board's own result intent, not from the picker's.
        return ((MediaObject) shadowOf(board).getResultIntent().getParcelableExtra("extra_media_objects")).getMediaPath();
    }

    @Test
    public void aBoardFromTheWatermarkAlbumBecomesTheWatermark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The empty store is registered under the media store's authority before the album is
        // built.
        Robolectric.setupContentProvider(EmptyGallery.class, MediaStore.AUTHORITY);
        EditActivity editor = openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
        // Add watermark, the album cancelled; Add watermark again: the album offers the board
        click(editor, WatermarkAddFragment.class, R.id.rb_mosaic, R.id.btn_add_watermark);
        // The first album is answered as cancelled, with no data.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_add_watermark).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        // The second album is expected to be asked for with request code 600.
        assertEquals(600, album.requestCode);
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, album.intent).setup().get();
        ShadowLooper.idleMainLooper();
        String board = board(picker, picker.findViewById(R.id.gridVideosSelector), "Hi");
        // Forwarding the picker's result makes the editor start a crop step next.
        shadowOf(editor).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The crop is answered OK with the very scene it was given, so no crop is applied.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra("intent_extra_scene", (Scene) crop.getParcelableExtra("intent_extra_scene")));
        // The watermark appears after later posted work, so this polls until its media path is the
        // board's picture.
        waitFor(() -> editor.getParamHandler().getWatermark() != null
                && editor.getParamHandler().getWatermark().getMediaObject().getMediaPath().equals(board));
    }

    /** On the editor (an empty album), the timeline's add, a board from the video page's first tile added: the new clip. */
    private static MediaObject addBoard(EditActivity editor, String text, int... taps) throws Exception {
        // The inherited helper taps the timeline's add and returns the album request.
        ShadowActivity.IntentForResult album = tapTimelineAdd(editor);
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, album.intent).setup().get();
        // tv_video switches the album to its video page before the grid is looked up.
        picker.findViewById(R.id.tv_video).performClick();
        ShadowLooper.idleMainLooper();
        // The video page's grid lives in VideoSelectFragment's view, found among the picker's
        // fragments.
        GridView tiles = picker.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VideoSelectFragment)
                .findFirst().get().getView().findViewById(R.id.gridVideosSelector);
        board(picker, tiles, text, taps);
        // btn_next confirms the selection so the picker's result carries the board.
        picker.findViewById(R.id.btn_next).performClick();
        shadowOf(editor).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The original video plus the added board make two scenes.
        assertEquals(2, editor.getSceneList().size());
        return editor.getSceneList().get(1).getAllMedia().get(0);
    }

    @Test
    public void aBoardFromTheEditorsAlbumBecomesAClipCarryingItsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File media = TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true);
        // The empty store is registered after the clip file is generated and before the editor
        // opens.
        Robolectric.setupContentProvider(EmptyGallery.class, MediaStore.AUTHORITY);
        EditActivity editor = openEditor(media);
        MediaObject added = addBoard(editor, "Hello");
        VideoOb tag = (VideoOb) added.getTag();
        // The tag's isExtPic is 1 for a clip made from a board.
        assertEquals(1, tag.isExtPic);
        assertEquals("Hello", tag.getExtpic().getText());
        // The board's picture was written to a file that is not empty.
        assertTrue(new File(added.getMediaPath()).length() > 0);

        // the clip menu reads the project's first clip: the video taken out, the board is it
        editor.seekTo(500);
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.rb_edit).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.rb_edit).performClick();
        ShadowLooper.idleMainLooper();
        // Text is enabled now that the current clip is the board.
        assertTrue(editor.findViewById(R.id.btn_text).isEnabled());
        editor.findViewById(R.id.btn_text).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        // The board is reopened for result under request code 608.
        assertEquals(608, edit.requestCode);
        ExtPhotoActivity again = Robolectric.buildActivity(ExtPhotoActivity.class, edit.intent).setup().get();
        // Half a second of looper time lets the reopened board fill its fields from the clip's
        // tag.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        EditText text = again.findViewById(R.id.etEditPic);
        assertEquals("Hello", text.getText().toString());
        text.setText("Hello again");
        again.findViewById(R.id.btnRight).performClick();
        shadowOf(editor).receiveResult(edit.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The new text replaces the old one on the tag of scene 0's media.
        assertEquals("Hello again", ((VideoOb) editor.getSceneList().get(0).getAllMedia().get(0).getTag()).getExtpic().getText());
    }

    @Test
    public void aBoardAlignedRightKeepsItsSideOnTheClip() throws Exception {
        Robolectric.setupContentProvider(EmptyGallery.class, MediaStore.AUTHORITY);
        EditActivity editor = openEditor(TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"),
                320, 240, 2000, true));
        // The right-side radio is tapped before saving.
        MediaObject added = addBoard(editor, "Hi", R.id.rbRightSide);
        // 2: the side the board's reopening checks (right)
        assertEquals(2, ((VideoOb) added.getTag()).getExtpic().getTxSide());
    }

    @Test
    public void aTextColourPickedOnTheBoardsColourTabGoesOnTheClip() throws Exception {
        Robolectric.setupContentProvider(EmptyGallery.class, MediaStore.AUTHORITY);
        EditActivity editor = openEditor(TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"),
                320, 240, 2000, true));
        // the Text colour tab shows its panel in the font grid's place
        MediaObject added = addBoard(editor, "Hi", R.id.rbTextColor, R.id.txColorPicker);
        // The colour the second swatch of the first row is expected to hold.
        assertEquals(Color.parseColor("#cccccc"), ((VideoOb) added.getTag()).getExtpic().getTxColor());
    }
}
