/*
 * Robolectric tests that reach the editor's text panel, and the sticker and mask panels next to
 * it, by paths other than New text, then check the project in the editor's param handler. The
 * bubble and sticker tests serve listed resources from a local list server and point the SDK's
 * URLs at it before the editor opens, because the panels load their lists from those URLs. The SRT
 * test answers the document picker with a written file. tapSticker waits for the sticker panel's
 * download broadcast, and doubleTap sends two taps to an item on the timeline. Opening, serving,
 * zipping and polling come from EditorPanelTest.
 */
package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.SubtitleAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.mask.TextFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.edit.DataGroupView;
import com.ve.proxy.server.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor's text panel reached by its other paths: the bubble page, the SRT import, editing from the timeline. */
@RunWith(RobolectricTestRunner.class)
public class TextPanelPathsTest extends EditorPanelTest {

    @Test
    public void aListedBubbleTappedGoesOnTheText() throws Exception {
        // two listed bubbles: the page downloads and marks the first as it opens, the second is tapped
        byte[] bubble = zip("config.json", ("{\"name\":\"Round\",\"width\":40,\"height\":20,"
                + "\"frameArray\":[{\"pic\":\"0\",\"time\":0}],\"text\":\"Tap\"}").getBytes(), "Round0.png", png());
        // After the type and sort names, arguments alternate between file name and bytes: each
        // bubble's zip and its png icon. Both zips have the same bytes, so the two bubbles differ
        // only in resource id.
        String base = serve("sub_title", "Clouds", "Round.zip", bubble, "Round.png", png(), "Square.zip", bubble, "Square.png", png());
        // The category list goes on the resource type URL and the bubble file list on the titling
        // URL.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("bubble.mp4"), 320, 240, 2000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hi");
        text.getView().findViewById(R.id.menu_bubble).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = listPage(text.getChildFragmentManager().findFragmentById(R.id.fragment), 2);
        SubtitleAdapter bubbles = (SubtitleAdapter) list.getAdapter();
        // The second item's resource id is read before the tap, so it can be compared with the
        // saved text later.
        String tapped = bubbles.getItem(1).resourceId;
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sdv_src).performClick();
        // The download runs in the background, so the test polls the item's isdownloaded flag
        // before saving.
        waitFor(() -> bubbles.getItem(1).isdownloaded);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        WordInfoExt word = editor.getParamHandler().getWordExts().get(0);
        assertEquals("Hi", word.getCaption().getText());
        assertEquals(tapped, word.getResourceId());
    }

    @Test
    public void aBubblePageWithNoSortsListedLeavesTheTextToSave() throws Exception {
        // the list server answers no bubble sorts
        server = new ListServer(folder.newFolder("lists"));
        String base = server.start();
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("nobubble.mp4"), 320, 240, 2000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hi");
        text.getView().findViewById(R.id.menu_bubble).performClick();
        ShadowLooper.idleMainLooper();
        View bubbles = text.getChildFragmentManager().findFragmentById(R.id.fragment).getView();
        // The pager gets an adapter once the page has dealt with the empty answer; saving
        // afterwards must still keep the typed text.
        waitFor(() -> ((ViewPager2) bubbles.findViewById(R.id.vp_data)).getAdapter() != null);
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("Hi", editor.getParamHandler().getWordExts().get(0).getCaption().getText());
    }

    @Test
    public void anSrtFilePickedFromTheTextMenuPutsItsCuesOnTheTimeline() throws Exception {
        File srt = folder.newFile("cues.srt");
        // Three cues; the third starts at 5 s, after the 2 s video ends.
        Files.write(srt.toPath(), ("1\n00:00:00,200 --> 00:00:01,000\nHello\n\n2\n00:00:01,000 --> 00:00:03,000\nWorld\n\n"
                + "3\n00:00:05,000 --> 00:00:06,000\nLate\n\n").getBytes(StandardCharsets.UTF_8));
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("srt.mp4"), 320, 240, 2000, false));
        editor.findViewById(R.id.rb_text).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_subtitle_file).performClick();
        ShadowLooper.idleMainLooper();
        // the document picker, answered with the written file
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The picker must be the system's ACTION_OPEN_DOCUMENT; the answer carries the file's URI
        // as its data.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        // Each check first idles 100 ms of looper time, so delayed posts from the import run
        // before the word list is read.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !editor.getParamHandler().getWordExts().isEmpty();
        });

        // the cue past the 2 s video is dropped, the one running over it ends with it
        List<WordInfoExt> words = editor.getParamHandler().getWordExts();
        assertEquals(2, words.size());
        assertEquals("Hello", words.get(0).getCaption().getText());
        // 00:00:00,200 becomes a start of 200 ms.
        assertEquals(200, words.get(0).getStart());
        assertEquals(1000, words.get(0).getEnd());
        assertEquals("World", words.get(1).getCaption().getText());
        assertEquals(1000, words.get(1).getStart());
        // The second cue's 3000 ms end is cut down to the editor's duration.
        assertEquals(editor.getDuration(), words.get(1).getEnd());
    }

    @Test
    public void aTextDoubleTappedOnTheTimelineOpensTheTextPanelOnIt() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("edit.mp4"), 320, 240, 2000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The saved word is kept so its id can be compared after the edit.
        WordInfoExt word = editor.getParamHandler().getWordExts().get(0);

        // the text selected on the timeline, then double-tapped: the Text panel on it, its text changed
        doubleTap(editor, word.getId());
        // The same panel instance comes back, visible again, with the word's text filled in.
        assertTrue(text.isVisible());
        EditText typed = text.getView().findViewById(R.id.subtitle_et);
        assertEquals("Hello", typed.getText().toString());
        typed.setText("Bye");
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, editor.getParamHandler().getWordExts().size());
        // The same id and a count of one show that saving replaced the text rather than adding a
        // new one.
        assertEquals(word.getId(), editor.getParamHandler().getWordExts().get(0).getId());
        assertEquals("Bye", editor.getParamHandler().getWordExts().get(0).getCaption().getText());
    }

    @Test
    public void aStickerDoubleTappedOnTheTimelineOpensTheStickerPanelOnIt() throws Exception {
        byte[] sticker = zip("config.json", "{\"name\":\"heart\",\"width\":40,\"height\":40,\"frameArray\":[{\"pic\":\"0\",\"time\":0}]}"
                .getBytes(), "heart0.png", png());
        String base = serve("stickers", "Cute", "Heart.zip", sticker, "Heart.png", png(), "Star.zip", sticker, "Star.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setSpecialEffectsUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("sticker.mp4"), 320, 240, 2000, false));
        // Only one menu button is needed: the sticker panel opens from it directly.
        StickerFragment panel = click(editor, StickerFragment.class, R.id.rb_sticker);
        tapSticker(panel, 0);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The first listed sticker's resource id, kept to check that the later pick replaces it.
        StickerInfo put = editor.getParamHandler().getStickers().get(0);
        String first = put.getResourceId();

        // the sticker double-tapped on the timeline: the sticker panel on it, the other listed sticker picked
        doubleTap(editor, put.getId());
        assertTrue(panel.isVisible());
        tapSticker(panel, 1);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, editor.getParamHandler().getStickers().size());
        assertEquals(put.getId(), editor.getParamHandler().getStickers().get(0).getId());
        // Both zips are identical, so the only difference after picking row 1 is the resource id.
        assertNotEquals(first, editor.getParamHandler().getStickers().get(0).getResourceId());
    }

    @Test
    public void theMaskTextsFrameDeleteTakesTheTextOffTheMask() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("masktext.mp4"), 320, 240, 2000, false));
        // The mask panel opens from the edit menu's mask button.
        MaskFragment mask = click(editor, MaskFragment.class, R.id.rb_edit, R.id.btn_mask);
        // Picks the mask type at list position 5, which opens a TextFragment inside the mask
        // panel, as the next line expects.
        laidOut(mask.getView().findViewById(R.id.mask_type)).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();
        TextFragment text = shown(mask.getChildFragmentManager(), TextFragment.class);
        // Picking it puts a caption on the clip's mask object.
        assertNotNull(clip(editor).getMaskObject().getCaption());

        // the text's frame on the preview: its delete control (top-left corner) tapped
        View frame = editor.findViewById(R.id.drag_sticker);
        // The frame's private showRect is read by reflection to find the box in the frame's own
        // coordinates.
        RectF box = ReflectionHelpers.getField(frame, "showRect");
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.left, box.top, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, box.left, box.top, 0));
        ShadowLooper.idleMainLooper();

        // Deleting removes the caption from the mask and hides the mask's text page.
        assertNull(clip(editor).getMaskObject().getCaption());
        assertFalse(text.isVisible());
    }

    /** Taps the sticker panel's listed sticker at {@code row}, once its download is told (the panel puts it on then). */
    private static void tapSticker(StickerFragment panel, int row) throws InterruptedException {
        // listPage returns the panel's list page, and laidOut runs inside the poll so rows appear
        // once the adapter fills.
        RecyclerView list = listPage(panel, 3);
        waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(row) != null);
        // A one-element array lets the anonymous receiver set the flag.
        boolean[] told = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(panel.requireContext());
        // The receiver is registered before the click so a quick broadcast can't be missed.
        broadcasts.registerReceiver(receiver, new IntentFilter("Sticker_download_success"));
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.icon).performClick();
        waitFor(() -> told[0]);
        // Unregistering lets the next call start with a new flag and receiver.
        broadcasts.unregisterReceiver(receiver);
    }

    /** Selects the item {@code id} on the editor's timeline and double-taps it there. */
    private static void doubleTap(EditActivity editor, int id) {
        // The item is selected first, and its box is then read from the timeline's current data.
        editor.selectById(id);
        ShadowLooper.idleMainLooper();
        DataGroupView timeline = editor.findViewById(R.id.data_group);
        RectF item = timeline.getCurrentData(id).getShowRectF();
        float x = item.centerX();
        // The box's y is shifted by the timeline's start y, so the touch is in the view's
        // coordinates.
        float y = item.centerY() - timeline.getStartY();
        long now = SystemClock.uptimeMillis();
        // Down, up, down, up at 0, 60, 120 and 180 ms, well inside Android's usual 300 ms
        // double-tap window.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 60 * i, actions[i], x, y, 0));
        }
        // A one-second idle so the panel has opened before the caller checks it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
