/*
 * Drives the editor's look panels end to end under Robolectric. Each test builds an editor on a
 * generated clip or PNG, taps through menu buttons, moves a bar or switch, and confirms with
 * btnSure. It then checks the result on the clip, the picture-in-picture layer list or the
 * project's parameters. Media for picture in picture comes in by answering the gallery's result
 * intent. The text screen is built from the intent the editor started, and its result is handed
 * back by hand, because Robolectric records started activities without launching them. The
 * subtitle template test first starts a local list server and points the SDK configuration at it.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.PipSubtitleActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.ui.ColorDragView;

import org.junit.Test;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.ve.proxy.server.ListServer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The look panels (beauty, panorama, …), each opened from the editor's menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class LookPanelsTest extends EditorPanelTest {

    /** The editor's lists from a list server on this machine serving one zip of {@code entry} under type/category. */
    private void serve(String type, String category, String name, String entry, byte[] bytes) throws Exception {
        // The served tree lives under the test's temporary folder, so each test gets its own copy.
        File root = folder.newFolder("lists");
        File dir = new File(root, type + "/" + category);
        // mkdirs must create the type/category path fresh; the assertion fails the test early if
        // the layout cannot be made, rather than at download time.
        assertTrue(dir.mkdirs());
        // The package is a zip with exactly one entry, named and filled by the caller;
        // try-with-resources closes the stream, which writes the zip's central directory before
        // the server reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(bytes);
            out.closeEntry();
        }
        // Stored in the shared server field, so the server outlives this method for the test's
        // duration.
        server = new ListServer(root);
        // start returns the base URL; both the category list and the file list URLs are built from
        // it.
        String base = server.start();
        // The SDK configuration is replaced before the editor opens, so the editor's lists come
        // from this server.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
    }

    /** The list of the panel's page on screen, laid out, once its first row is an item. */
    private EditActivity open() throws Exception {
        // The clip is written into the app's files directory: 320x240 and 2000 ms long.
        Application app = RuntimeEnvironment.getApplication();
        return openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
    }

    /** Picture in picture, New, {@code media} picked in the gallery. */
    private static void addPip(EditActivity editor, File media) {
        // Opens the picture-in-picture tab, then its New button, which starts the gallery for a
        // result.
        click(editor, Fragment.class, R.id.rb_pip, R.id.btn_new_pip);
        // Robolectric only records the gallery launch; the test takes that record and answers it
        // itself.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        // The answer carries one path in the album_result list, the same shape a real pick
        // returns.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(media.getAbsolutePath()))));
        // Advances the main looper by a second so work the import posts with a delay also runs
        // before the caller reads the layer list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Writes a blank 320x240 ARGB_8888 picture as a PNG and returns its file; PNG ignores the
     * quality value of 100.
     */
    private static File png(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void greenScreenStrengthDraggedToTheMiddleGoesOnTheClip() throws Exception {
        // The clip is a still picture, not a video.
        EditActivity editor = openEditor(png("picture.png"));
        // Edit tab, then Keying, then Cutout.
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_keying, R.id.btn_cutout);
        // the panel opens once the clip's frame at the playhead is rendered for the colour picker
        waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CutoutFragment));
        // Returns the shown cutout panel once it is on screen.
        CutoutFragment cutout = click(editor, CutoutFragment.class);
        View bar = cutout.getView().findViewById(R.id.sbGreenCurtain);
        // The bar is dragged from its right end to its middle; no colour is picked, so the green
        // asserted below is the colour the panel starts with.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        cutout.getView().findViewById(R.id.btnSure).performClick();
        // Lets the confirm's posted work apply the key to the clip before it is read.
        ShadowLooper.idleMainLooper();
        VisualFilterConfig.ChromaKey key = clip(editor).getChromaKey();
        assertEquals(0xFF00FF00, key.getColor());
        // The half-way drag should give a threshold of about 0.5; the 0.1 tolerance absorbs the
        // bar's step size and padding.
        assertEquals(0.5f, key.getThreshold(), 0.1f);
        // Confirming hides the panel rather than removing it.
        assertTrue(cutout.isHidden());
    }
    @Test
    public void faceCoverOnAFrameWithNoFaceSaysSoAndItsConfirmClosesIt() throws Exception {
        // Screen qualifiers are set before the editor is built, so the activity is created with
        // that 360x800 dp screen.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        EditActivity editor = openEditor(png("picture.png"));
        ShelterFromFragment shelter = click(editor, ShelterFromFragment.class, R.id.rb_effect, R.id.btn_shelter_from);
        // the panel's hint, then the detection's answer on the frame at the playhead
        waitFor(() -> ShadowToast.showedToast(editor.getString(R.string.vemultitrack_face_toast))
                && ShadowToast.showedToast(editor.getString(R.string.vemultitrack_face_not_found)));
        // Confirm is pressed only after both toasts, so the face detection has already answered.
        shelter.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shelter.isHidden());
    }
    @Test
    public void beautyDraggedUpGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        // Edit tab, Beauty, then the new beauty panel.
        BeautyFragmentNew beauty = click(editor, BeautyFragmentNew.class, R.id.rb_edit, R.id.btn_beauty, R.id.btn_new_beauty);
        // Selects a beauty item first so the bar drives it.
        beauty.getView().findViewById(R.id.btn_new_fu_blue).performClick();
        View bar = beauty.getView().findViewById(R.id.sb_beauty);
        // Dragging from the middle to the last pixel pushes the value near its maximum, checked as
        // above 0.9.
        drag(bar, bar.getWidth() / 2f, bar.getWidth() - 1);
        beauty.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clip(editor).getBeautyValue().beauty > 0.9f);
    }
    @Test
    public void panoramaSwitchedOnGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        VRFragment vr = click(editor, VRFragment.class, R.id.rb_edit, R.id.btn_panorama);
        vr.getView().findViewById(R.id.switchVR).performClick();
        vr.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(clip(editor).getPanoramaConfig());
    }
    @Test
    public void levelPutsTheTopPictureInPictureAtTheBottom() throws Exception {
        EditActivity editor = open();
        Application app = RuntimeEnvironment.getApplication();
        // Two picture-in-picture clips are imported in turn; the second one added is at index 1,
        // the top layer.
        addPip(editor, TestMedia.mp4(new File(app.getFilesDir(), "a.mp4"), 160, 120, 1000, false));
        addPip(editor, TestMedia.mp4(new File(app.getFilesDir(), "b.mp4"), 160, 120, 1000, false));
        // The same list object is read again after the level change, so the assertions see the
        // reordering in place.
        PipSortList layers = editor.getParamHandler().getPipList();
        assertEquals(2, layers.size());
        IPip top = layers.get(1);

        LevelFragment level = click(editor, LevelFragment.class, R.id.btn_pip_level);
        // Sends the selected, top layer to the bottom.
        level.getView().findViewById(R.id.ivBottom).performClick();
        level.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // After the move, the former top layer is at index 0, the bottom of the list.
        assertEquals(top, layers.get(0));
    }
    @Test
    public void levelPutsTheBottomPictureInPictureTappedInItsListOnTop() throws Exception {
        EditActivity editor = open();
        Application app = RuntimeEnvironment.getApplication();
        addPip(editor, TestMedia.mp4(new File(app.getFilesDir(), "a.mp4"), 160, 120, 1000, false));
        addPip(editor, TestMedia.mp4(new File(app.getFilesDir(), "b.mp4"), 160, 120, 1000, false));
        PipSortList layers = editor.getParamHandler().getPipList();
        // Index 0 is the bottom layer, the first one added.
        IPip bottom = layers.get(0);

        LevelFragment level = click(editor, LevelFragment.class, R.id.btn_pip_level);
        // the list shows the top layer first: its second row is the bottom one
        laidOut(level.getView().findViewById(R.id.rv_level)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Moves the selected, bottom layer to the top.
        level.getView().findViewById(R.id.ivTop).performClick();
        level.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // With two layers, the top is index 1.
        assertEquals(bottom, layers.get(1));
    }
    @Test
    public void personMattingOfAPictureGoesOnTheClip() throws Exception {
        EditActivity editor = openEditor(png("picture.png"));
        MattingFragment matting = click(editor, MattingFragment.class, R.id.rb_edit, R.id.btn_keying, R.id.btn_matting);
        // Picks person segmentation, then confirms.
        matting.getView().findViewById(R.id.btn_segment_person).performClick();
        matting.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The segment mode is kept on the VideoOb held in the clip's tag.
        assertEquals(AnalyzerManager.SEGMENT_PERSON, ((VideoOb) clip(editor).getTag()).getSegment());
    }
    @Test
    public void aListedSubtitleTemplateGoesOnTheProject() throws Exception {
        // A one-label 320x120 template is served under text_template/Basic before the editor
        // opens.
        serve("text_template", "Basic", "Plain.zip", "config.json", "{\"width\":320,\"height\":120,\"labels\":[{}]}".getBytes("UTF-8"));
        EditActivity editor = open();
        SubtitleTemplateFragment panel = click(editor, SubtitleTemplateFragment.class, R.id.rb_text, R.id.btn_subtitle_template);
        // The first row of the panel's page, once the page holds at least one row.
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        // the tap starts the package's download; the finished download applies it
        ArrayList<WordTemplateInfo> templates = editor.getParamHandler().getWordTemplates();
        waitFor(() -> templates.size() == 1 && templates.get(0).isDown());
        // The package was unpacked: its config.json sits in the template's local folder.
        assertTrue(new File(templates.get(0).getLocalPath(), "config.json").exists());
        // Saving closes the panel without adding a second template.
        panel.getView().findViewById(R.id.input_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(panel.isHidden());
        assertEquals(1, templates.size());
    }
    @Test
    public void textWrittenOnAPictureInPictureGoesIntoItsPicture() throws Exception {
        EditActivity editor = open();
        addPip(editor, png("pip.png"));
        // Edit on the picture in picture, then Add text, which starts the text screen for a
        // result.
        click(editor, Fragment.class, R.id.btn_pip_edit, R.id.btn_edit_add_text);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        // The request code the editor uses for its text screen; the result is later delivered
        // under this same start record.
        assertEquals(622, opened.requestCode);
        PipSubtitleActivity text = writeHello(opened);
        // The returned intent is kept so its extra can be compared with the picture in picture's
        // new media.
        Intent result = closed(editor, opened, text);
        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        // The text is drawn into a new picture file whose path the text screen returns, and the
        // picture in picture now points at that file.
        assertEquals(result.getStringExtra(PipSubtitleActivity.EXTRA_PIP_TEXT), pip.getMediaObject().getMediaPath());
        // One text item is kept on the picture in picture.
        assertEquals(1, pip.getAddTextList().size());
    }
    @Test
    public void aPictureInPicturesTextTappedAndDeletedInItsMenuIsNotInItsPicture() throws Exception {
        EditActivity editor = open();
        addPip(editor, png("pip.png"));
        click(editor, Fragment.class, R.id.btn_pip_edit, R.id.btn_edit_add_text);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        PipSubtitleActivity text = writeHello(opened);
        // the text tapped on the preview selects it; the menu's delete
        View preview = text.findViewById(R.id.pfl_video);
        // One ACTION_DOWN at the preview's centre, where the new text sits, selects it; no up
        // event is sent.
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
        View delete = text.findViewById(R.id.btn_text_delete);
        // The delete button shows only while a text is selected.
        assertTrue(delete.isShown());
        delete.performClick();
        ShadowLooper.idleMainLooper();
        closed(editor, opened, text);
        // With the text deleted before closing, the picture in picture keeps no text items.
        assertEquals(0, editor.getParamHandler().getCollages().get(0).getAddTextList().size());
    }

    @Test
    public void blackTextOnALargerPictureInPictureOpensAgainForEditing() throws Exception {
        EditActivity editor = open();
        addPip(editor, png("pip.png"));
        click(editor, Fragment.class, R.id.btn_pip_edit, R.id.btn_edit_add_text);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        // Steps are as in writeHello, but the save waits until a colour is picked.
        PipSubtitleActivity text = Robolectric.buildActivity(PipSubtitleActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        text.findViewById(R.id.btn_new_text_add).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.findViewById(R.id.subtitle_et)).setText("Hello");
        // the Style tab's black swatch (the palette's second) tapped, saved
        text.findViewById(R.id.menu_style).performClick();
        ShadowLooper.idleMainLooper();
        // The style page is a child of the subtitle fragment, so two fragment managers are
        // searched in turn.
        SubtitleNewFragment subtitle = shown(text.getSupportFragmentManager(), SubtitleNewFragment.class);
        ColorDragView palette = shown(subtitle.getChildFragmentManager(), SubtitleStyleFragment.class).getView().findViewById(R.id.color);
        // The palette's hit rectangles are private; reflection reads them, and index 1 is the
        // black swatch.
        Rect black = ((Rect[]) ReflectionHelpers.getField(palette, "swatchRects"))[1];
        // Real time passes before the touch; the sleep is on this thread and does not move
        // Robolectric's clock.
        Thread.sleep(400);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the swatch's centre make a tap.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, black.centerX(), black.centerY(), 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, black.centerX(), black.centerY(), 0));
        text.findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        closed(editor, opened, text);
        CollageInfo pip = editor.getParamHandler().getCollages().get(0);
        // The saved caption keeps the colour picked on the palette.
        assertEquals(Color.BLACK, pip.getAddTextList().get(0).getCaptionItem().getTextColor());

        // its text opened again on the 320x240 picture, over the white background drawn for black text
        click(editor, Fragment.class, R.id.btn_pip_edit, R.id.btn_edit_add_text);
        // The second Add text starts a new text screen; the earlier record is already used.
        opened = shadowOf(editor).getNextStartedActivityForResult();
        text = Robolectric.buildActivity(PipSubtitleActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Closing straight away must keep the text already on the picture in picture rather than
        // add or drop one.
        closed(editor, opened, text);
        assertEquals(1, editor.getParamHandler().getCollages().get(0).getAddTextList().size());
    }

    /** The picture in picture's text screen opened as the editor starts it, "Hello" written on it. */
    private static PipSubtitleActivity writeHello(ShadowActivity.IntentForResult opened) {
        // Built from the editor's own intent, so the text screen sees the picture in picture it
        // was started for.
        PipSubtitleActivity text = Robolectric.buildActivity(PipSubtitleActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        text.findViewById(R.id.btn_new_text_add).performClick();
        // The add button's work is given a second of main-looper time before the field is written.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.findViewById(R.id.subtitle_et)).setText("Hello");
        text.findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return text;
    }

    /** The text screen's confirm, its answer handed back to the editor. */
    private static Intent closed(EditActivity editor, ShadowActivity.IntentForResult opened, PipSubtitleActivity text) throws Exception {
        // Pressing the confirm starts the text screen's save, which finishes the activity when it
        // is done.
        text.findViewById(R.id.rb_cancel_2).performClick();
        // Polls in real time, up to 60 s, running main-looper tasks every 50 ms, since the save
        // can finish off the main thread; when the time runs out, whatever result is set is still
        // forwarded.
        for (long end = System.currentTimeMillis() + 60000; !text.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent result = shadowOf(text).getResultIntent();
        // Hands the screen's result code and intent back to the editor under the original start
        // record, as Android would.
        shadowOf(editor).receiveResult(opened.intent, shadowOf(text).getResultCode(), result);
        ShadowLooper.idleMainLooper();
        return result;
    }
}
