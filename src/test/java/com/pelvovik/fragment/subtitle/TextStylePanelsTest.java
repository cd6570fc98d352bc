/*
 * Drives the editor's text panels under Robolectric on a phone-sized screen, tapping the same
 * buttons and list cells a user would and then checking what lands in the project's word list or
 * on the clip's mask. Each test opens the editor through onAPhone, which can first point the UI
 * configuration's category, titling and font URLs at the base address that serve returns. Most
 * tests then type a text with newText and commit it with save. The main looper is idled after each
 * tap so posted work and fragment transactions run before the next view lookup, and network loads
 * are awaited with waitFor on a condition the screen shows. PhoneFiles answers the content URI
 * that the document-picker test hands back, so the import path can read a real file.
 */
package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MaskObject;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.TestMediaStore;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.mask.TextFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.ui.ColorDragView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The panels that place, write and style a text (Text menu and its pages, mask panel's text type), through the editor's own menus. */
@RunWith(RobolectricTestRunner.class)
public class TextStylePanelsTest extends EditorPanelTest {

    /**
     * A text typed in the New text panel and saved is then reworded from the batch-edit panel, and
     * the change must reach the project's first word.
     */
    @Test
    public void aTextRewrittenInBatchEditChangesInTheProject() throws Exception {
        EditActivity editor = onAPhone("batch.mp4");
        save(newText(editor, "Hello"));
        SubtitleBacthEditFragment batch = click(editor, SubtitleBacthEditFragment.class, R.id.btn_text_batch_edit);
        RecyclerView rows = laidOut(batch.getView().findViewById(R.id.rvData));
        // Tapping a row's text picks that row for editing, and idling lets the panel move it into
        // its edit field before the new wording is set.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvText).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) batch.getView().findViewById(R.id.subtitle_et)).setText("Bye");
        // Idles so any work posted by the text change runs before the project is read.
        ShadowLooper.idleMainLooper();

        // Index 0 is the only text this test made.
        assertEquals("Bye", editor.getParamHandler().getWordExts().get(0).getText());
    }

    @Test
    public void theMaskPanelsTextTypePutsATextMaskOnTheClip() throws Exception {
        EditActivity editor = onAPhone("masktext.mp4");
        // click is given two ids here: the Edit tab first, then its Mask button.
        MaskFragment mask = click(editor, MaskFragment.class, R.id.rb_edit, R.id.btn_mask);
        // the text type, the sixth in the panel's list
        RecyclerView types = laidOut(mask.getView().findViewById(R.id.mask_type));
        types.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();

        // The mask lands on the clip itself, not on the project's word list.
        MaskObject onClip = clip(editor).getMaskObject();
        assertEquals("text", onClip.getName());
        // A text mask starts out captioned with the sub_hint string, not with an empty text.
        assertEquals(editor.getString(R.string.sub_hint), onClip.getCaption().getText());
    }

    @Test
    public void aWordArtPickedGoesOnTheText() throws Exception {
        // The served word-art archive is empty because only the URL recorded on the text is
        // checked, not the archive's contents.
        EditActivity editor = onAPhone("flower.mp4", serve("flower", "0", "Gold.zip", new byte[0]));
        SubtitleNewFragment panel = newText(editor, "Hi");
        panel.getView().findViewById(R.id.menu_flower_text).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = shown(panel.getChildFragmentManager(), SubtitleFlowerFragment.class).getView().findViewById(R.id.rv_flower_text);
        // the word arts listed after the none entry
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Position 1 is Gold.zip, since position 0 is the none entry.
        laidOut(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_icon).performClick();
        save(panel);

        // The URL suffix repeats the category, field and file that were passed to serve, so it
        // proves the served item was the one applied.
        assertTrue(editor.getParamHandler().getWordExts().get(0).getFlower().getUrl().endsWith("/flower/0/Gold.zip"));
    }

    @Test
    public void aFontPickedGoesOnTheText() throws Exception {
        // The font's bytes are a known string so they can be read back from the file the caption
        // points to.
        EditActivity editor = onAPhone("font.mp4", serve("font_family_2", "Serif", "Plain.ttf", "plain font".getBytes()));
        SubtitleNewFragment panel = newText(editor, "Hi");
        panel.getView().findViewById(R.id.menu_font).performClick();
        ShadowLooper.idleMainLooper();
        // the first listed category's page: its font and the favourites' hint below it
        RecyclerView grid = listPage(shown(panel.getChildFragmentManager(), SubtitleFontFragment.class), 2);
        // The select icon starts the download of the cell's font.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_select).performClick();
        // downloaded: the cell's spinner goes once the font is handed on
        waitFor(() -> laidOut(grid).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loading).getVisibility() == View.GONE);
        save(panel);

        // The caption item stores a local file path, and reading its bytes shows the file really
        // holds the served font.
        String font = editor.getParamHandler().getWordExts().get(0).getCaptionItem().getFontFile();
        assertEquals("plain font", new String(Files.readAllBytes(new File(font).toPath())));
    }

    @Test
    public void theFontPagesRetryAsksForTheFontsAgain() throws Exception {
        // The font itself is empty because this test never applies it.
        String base = serve("font_family_2", "Serif", "Plain.ttf", new byte[0]);
        // a broken field file: the list server answers the categories with an error
        File fields = new File(folder.getRoot(), "lists/font_family_2/Serif.json");
        // The written text cannot be parsed as JSON, so the first request for categories fails.
        Files.write(fields.toPath(), "{".getBytes());
        EditActivity editor = onAPhone("fontretry.mp4", base);
        SubtitleNewFragment panel = newText(editor, "Hi");
        panel.getView().findViewById(R.id.menu_font).performClick();
        ShadowLooper.idleMainLooper();
        SubtitleFontFragment fontPage = shown(panel.getChildFragmentManager(), SubtitleFontFragment.class);
        // withText searches the loading view's subtree for the label that matches the reload
        // string.
        View retry = withText(fontPage.getView().findViewById(R.id.loading), editor.getString(R.string.vemultitrack_reload));
        waitFor(retry::isShown);
        // Valid JSON is written before the retry so that the second request succeeds.
        Files.write(fields.toPath(), "{}".getBytes());
        retry.performClick();

        // the categories come now: the first one's page lists its font
        listPage(fontPage, 2);
        // Once the list has loaded, the loading area is hidden.
        assertEquals(View.GONE, fontPage.getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aFontImportedFromThePhoneGoesOnTheText() throws Exception {
        // Registers PhoneFiles under the authority phone.files so the picker's result URI resolves
        // to it.
        Robolectric.setupContentProvider(PhoneFiles.class, "phone.files");
        File picked = folder.newFile("Fancy.ttf");
        Files.write(picked.toPath(), "fancy font".getBytes());
        // Two fonts are served, so the first category's page holds three entries, one more than
        // the single-font tests.
        EditActivity editor = onAPhone("import.mp4", serve("font_family_2", "Serif", "Plain.ttf", new byte[0], "Bold.ttf", new byte[0]));
        SubtitleNewFragment panel = newText(editor, "Hi");
        panel.getView().findViewById(R.id.menu_font).performClick();
        ShadowLooper.idleMainLooper();
        SubtitleFontFragment fontPage = shown(panel.getChildFragmentManager(), SubtitleFontFragment.class);
        listPage(fontPage, 3);
        // the strip's favourites, then its first entry, Import font: the phone's document picker
        laidOut(fontPage.getView().findViewById(R.id.rv_font)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The favourites page holds two entries, and its select icon at position 0 opens the
        // picker.
        RecyclerView favourites = listPage(fontPage, 2);
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_select).performClick();
        ShadowLooper.idleMainLooper();
        // The picker must be started for a result, with the open-document action.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://phone.files" + picked)));
        ShadowLooper.idleMainLooper();
        save(panel);

        String font = editor.getParamHandler().getWordExts().get(0).getCaptionItem().getFontFile();
        assertEquals("fancy font", new String(Files.readAllBytes(new File(font).toPath())));
    }

    /** The phone's files as the document picker hands them: content://phone.files/<path>. */
    public static class PhoneFiles extends TestMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            rows.addRow(new Object[]{uri.getPath(), uri.getLastPathSegment()});
            return rows;
        }
    }

    @Test
    public void aFontPickedForTheMaskTextGoesOnIt() throws Exception {
        EditActivity editor = onAPhone("maskfont.mp4", serve("font_family_2", "Serif", "Plain.ttf", "plain font".getBytes()));
        MaskFragment mask = click(editor, MaskFragment.class, R.id.rb_edit, R.id.btn_mask);
        // Position 5 is the same text type as in the mask test above.
        laidOut(mask.getView().findViewById(R.id.mask_type)).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();
        TextFragment text = shown(mask.getChildFragmentManager(), TextFragment.class);
        text.getView().findViewById(R.id.btnFont).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = listPage(shown(text.getChildFragmentManager(), SubtitleFontFragment.class), 2);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_select).performClick();
        waitFor(() -> laidOut(grid).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loading).getVisibility() == View.GONE);

        // No save step is needed, because the font is read straight from the clip's mask caption
        // once its download spinner has gone.
        String font = clip(editor).getMaskObject().getCaption().getCaptionItem().getFontFile();
        assertEquals("plain font", new String(Files.readAllBytes(new File(font).toPath())));
    }

    @Test
    public void aColourFromTheSwatchesGoesOnTheText() throws Exception {
        EditActivity editor = onAPhone("colour.mp4");
        SubtitleNewFragment panel = newText(editor, "Hi");
        panel.getView().findViewById(R.id.menu_style).performClick();
        ShadowLooper.idleMainLooper();
        // The swatches entry on the style page opens the colour page as another child of the text
        // panel.
        shown(panel.getChildFragmentManager(), SubtitleStyleFragment.class).getView().findViewById(R.id.color_swatches).performClick();
        ShadowLooper.idleMainLooper();
        SubtitleColorFragment colours = shown(panel.getChildFragmentManager(), SubtitleColorFragment.class);
        View satVal = colours.getView().findViewById(R.id.extract_color_view);
        // shown on screen: the square takes its place as it is first drawn
        satVal.draw(new Canvas(Bitmap.createBitmap(satVal.getWidth(), satVal.getHeight(), Bitmap.Config.ARGB_8888)));
        // pressed in the saturation/value square, let go past its top right: full saturation and value of hue 0
        touch(satVal, MotionEvent.ACTION_DOWN, satVal.getWidth() / 2f, satVal.getHeight() / 2f);
        // Releasing above and to the right of the square clamps the pick to its top-right corner,
        // so the colour is pure red.
        touch(satVal, MotionEvent.ACTION_UP, satVal.getWidth() + 50, -50);
        // Confirming closes the colour page, which the hidden fragment area shows.
        colours.getView().findViewById(R.id.tvSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getView().findViewById(R.id.ll_fragment).getVisibility());
        save(panel);

        // Hue 0 with full saturation and value is Color.RED, which is 0xFFFF0000.
        assertEquals(Color.RED, editor.getParamHandler().getWordExts().get(0).getCaptionItem().getTextColor());
    }

    @Test
    public void theShadowBarsGiveTheTextsShadowItsBlurDistanceAndAngle() throws Exception {
        EditActivity editor = onAPhone("shadow.mp4");
        SubtitleNewFragment panel = newText(editor, "Hi");
        panel.getView().findViewById(R.id.menu_style).performClick();
        ShadowLooper.idleMainLooper();
        View style = shown(panel.getChildFragmentManager(), SubtitleStyleFragment.class).getView();
        style.findViewById(R.id.rb_shadow).performClick();
        // Idles for a second of clock time so that delayed work from switching tabs runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the shadow's colour first (none till then): a tap on the third swatch
        ColorDragView colours = style.findViewById(R.id.color);
        // That is 93 dp turned into pixels by the screen density; at density 2 this gives 186 px.
        float x = (2 * 38 + 17) * editor.getResources().getDisplayMetrics().density;
        // A drag that starts and ends at the same point acts as a tap.
        drag(colours, x, x);
        View radius = style.findViewById(R.id.bar_radius);
        View distance = style.findViewById(R.id.bar_distance);
        View angle = style.findViewById(R.id.bar_angle);
        // Dragged from the track's start to its end, the radius goes from 0 to 1.
        drag(radius, radius.getPaddingLeft(), radius.getWidth() - radius.getPaddingRight());
        // Dragged from the end back to the middle, the distance is 0.5.
        drag(distance, distance.getWidth() - distance.getPaddingRight(), distance.getWidth() / 2f);
        // Dragged from the start to the middle, the angle is 0.5; each value is checked within
        // 0.02.
        drag(angle, angle.getPaddingLeft(), angle.getWidth() / 2f);
        save(panel);

        CaptionItem item = editor.getParamHandler().getWordExts().get(0).getCaptionItem();
        assertTrue(item.isShadow());
        // The shadow colour must equal whatever the colour view reports after the tap, so no exact
        // value is fixed here.
        assertEquals(colours.getColor(), item.getShadowColor());
        assertEquals(1f, item.getShadowRadius(), 0.02f);
        assertEquals(0.5f, item.getShadowDistance(), 0.02f);
        assertEquals(0.5f, item.getShadowAngle(), 0.02f);
    }

    /** The editor on a test-made video, on a phone's screen, its text's lists from {@code lists} (a list server). */
    private EditActivity onAPhone(String name, String lists) throws Exception {
        // Points the category list at lists and both the titling and font URLs at the same
        // file-list endpoint, with an export configuration left at its defaults. It must run
        // before onAPhone opens the editor.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(lists + "/api/v1/category/list").setTitlingUrl(lists + "/api/v1/file/list")
                .setFontUrl(lists + "/api/v1/file/list").get());
        return onAPhone(name);
    }

    /** The editor on a test-made video, on a phone's screen. */
    private EditActivity onAPhone(String name) throws Exception {
        // The phone qualifiers are set before the editor opens so that its layouts are inflated
        // for a 360 by 800 dp screen.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        return openEditor(TestMedia.mp4(folder.newFile(name), 320, 240, 2000, false));
    }

    /** The main menu's Text, New text, {@code text} typed. */
    private static SubtitleNewFragment newText(EditActivity editor, String text) {
        // Opens the Text tab and then its New text button, and idles a second so the panel's
        // delayed setup has run before its edit field is used.
        SubtitleNewFragment panel = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText(text);
        // Idles so the typed text reaches the panel before the caller's next step.
        ShadowLooper.idleMainLooper();
        return panel;
    }

    /**
     * Searches depth-first, parent before children and children in order, and returns the first
     * TextView whose text equals the given string, or null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check in the loop condition stops the search at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, so each call makes a
        // self-contained event of the given action.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void save(SubtitleNewFragment panel) {
        // Saving commits the panel's text to the project, and the one-second idle lets the delayed
        // close and update finish.
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
