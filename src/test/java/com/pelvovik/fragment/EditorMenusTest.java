/*
 * Robolectric tests that drive the editor through its menus and check what each panel leaves on
 * the project. Most tests open the editor on a 2000 ms generated clip. Some first point the SDK's
 * UI configuration at a local list server so that filter, template, theme, animation and paint
 * lists load from it. Each test clicks menu ids to reach a panel fragment and taps rows, swatches
 * or buttons, then either idles the main looper or polls with waitFor until asynchronous downloads
 * land. It then asserts on the editor's param handler, the selected clip or private view fields
 * read by reflection. Screen qualifiers and the favourites list in CollectManager are static
 * state, so the tests that rely on them set or clear them first.
 */
package com.pelvovik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.adapter.ColorAdapter;
import com.pelvovik.adapter.SubtitleTemplateAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.AnimNewFragment;
import com.pelvovik.fragment.edit.CutoutFragment;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.EqualizerFragment;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.OSDFragment;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.fragment.edit.SubtitleTemplateFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.fragment.theme.ThemeFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.utils.CollectManager;
import com.ve.proxy.server.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor's less used menu rows, panel pages and buttons (filter, text template, picture in picture, text style, theme, watermark, equalizer, graffiti), from its own menus. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenusTest extends EditorPanelTest {

    /** The editor on a test-made video, its filters two lookups listed by a list server. */
    private EditActivity withFilters() throws Exception {
        // serve returns the base URL that both the category list and the file list URLs below are
        // built on.
        String base = serve("filter_cube", "Warm", "Sun.png", png(), "Moon.png", png());
        // The configuration is set before openEditor, so the editor opened next takes its filter
        // lists from this server.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        return openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
    }

    /** The filter panel's listed lookup at {@code row} tapped. */
    private static void tapLookup(FilterFragment panel, int row) throws InterruptedException {
        // listPage(panel, 2) is the panel's page whose rows are the served lookups; the rows come
        // in only after the server answers.
        RecyclerView list = listPage(panel, 2);
        // Polls until row `row` has a view holder, which exists only once the list is filled and
        // laid out.
        waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(row) != null);
        // The tap goes on the row's icon view, not on the row itself.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.icon).performClick();
        // Runs the work the click posted, so callers see its result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * From the clip menu, a lookup goes on the clip's own filter list, while the project's filter
     * segments stay empty.
     */
    @Test
    public void theClipMenusFilterPutsALookupOnTheClipAndItsToningOpensTheAdjustPanel() throws Exception {
        EditActivity editor = withFilters();
        FilterFragment panel = click(editor, FilterFragment.class, R.id.rb_edit, R.id.btn_filter);
        tapLookup(panel, 0);
        // The lookup is applied asynchronously, so this waits until some filter on the clip has a
        // lookup file path.
        waitFor(() -> clip(editor).getFilterList().stream().anyMatch(f -> f.getFilterFilePath() != null));
        assertEquals(0, editor.getParamHandler().getFilters().size());

        // The panel's toning button opens the adjust panel over it.
        panel.getView().findViewById(R.id.btnToning).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(editor.getSupportFragmentManager(), ToningFragment.class).isVisible());
    }

    @Test
    public void aLookupLongPressedInTheFilterPanelIsKeptAsAFavourite() throws Exception {
        ((List<?>) ReflectionHelpers.getStaticField(CollectManager.class, "filterNames")).clear();
        EditActivity editor = withFilters();
        FilterFragment panel = click(editor, FilterFragment.class, R.id.rb_edit, R.id.btn_filter);
        RecyclerView list = listPage(panel, 2);
        // Waits for row 1 as well as row 0, because row 1's star is checked below.
        waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.tvItemCaption)).getText().toString();
        // performLongClick returns true only when a listener handled the press.
        assertTrue(row.findViewById(R.id.icon).performLongClick());
        ShadowLooper.idleMainLooper();

        // the row starred, the other not, and the favourite kept in the app's store
        laidOut(list);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_collect).isShown());
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_collect).isShown());
        // The store keeps exactly one name, the long-pressed row's caption, under key_filter in
        // the "collect" preferences (mode 0, private).
        assertEquals(Collections.singleton(name), editor.getSharedPreferences("collect", 0).getStringSet("key_filter", null));
    }

    /**
     * From the filter menu, a lookup makes a project filter segment; reopening the segment's own
     * Filter changes that segment in place and adds no second one.
     */
    @Test
    public void aFilterSegmentsMenuFilterChangesItsLookup() throws Exception {
        EditActivity editor = withFilters();
        FilterFragment panel = click(editor, FilterFragment.class, R.id.rb_filter);
        tapLookup(panel, 0);
        // The tap adds the segment asynchronously; exactly one is expected.
        waitFor(() -> editor.getParamHandler().getFilters().size() == 1);
        FilterInfo segment = editor.getParamHandler().getFilters().get(0);
        // The first lookup's path is kept so the later wait can see when it changes.
        String first = segment.getLookupConfig().getFilterFilePath();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        // the segment's menu, selected as the panel closes: its Filter opens the panel on it
        assertTrue(editor.findViewById(R.id.btn_filter3).isShown());
        // Called with only btn_filter3, click reopens the filter panel on the selected segment.
        panel = click(editor, FilterFragment.class, R.id.btn_filter3);
        tapLookup(panel, 1);
        // The segment object is the same one fetched earlier, so a change to its path shows that
        // it was edited in place.
        waitFor(() -> !first.equals(segment.getLookupConfig().getFilterFilePath()));
        assertEquals(1, editor.getParamHandler().getFilters().size());
        assertNotEquals(null, segment.getLookupConfig().getFilterFilePath());
    }

    /** The editor's text template panel (Text, Template), one template listed by a list server. */
    private SubtitleTemplateFragment templatePanel() throws Exception {
        String base = serve("text_template", "Basic", "Plain.zip", zip("config.json",
                "{\"width\":320,\"height\":120,\"labels\":[{}]}".getBytes("UTF-8")));
        // Templates are served from the effect URL, not the filter URL used above.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        // Opens Text, then Template, and returns the panel once it is shown.
        return click(editor, SubtitleTemplateFragment.class, R.id.rb_text, R.id.btn_subtitle_template);
    }

    /**
     * Copy on a template's menu adds a second template with a new id.
     */
    @Test
    public void aTextTemplatesMenuCopyPutsASecondTemplateOnTheProject() throws Exception {
        SubtitleTemplateFragment panel = templatePanel();
        EditActivity editor = (EditActivity) panel.getActivity();
        // Tapping row 0 of page 1 starts the download; the template then appears on the project.
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        ArrayList<WordTemplateInfo> templates = editor.getParamHandler().getWordTemplates();
        // The template is added before its package is down, so the wait also checks isDown.
        waitFor(() -> templates.size() == 1 && templates.get(0).isDown());
        // input_save closes the panel, and the closing selects the template, which shows its menu.
        panel.getView().findViewById(R.id.input_save).performClick();
        ShadowLooper.idleMainLooper();

        // the template's menu, selected as the panel closes: its Copy
        assertTrue(editor.findViewById(R.id.btn_text_template_copy).isShown());
        editor.findViewById(R.id.btn_text_template_copy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, templates.size());
        // Distinct ids show that the copy is a new template, not the same one added twice.
        assertNotEquals(templates.get(0).getId(), templates.get(1).getId());
    }

    /**
     * Tapping a row's cover downloads its package and adds the template, just as tapping the row
     * does.
     */
    @Test
    public void aTextTemplatesCoverTappedIsDownloadedAndPutOnTheProject() throws Exception {
        SubtitleTemplateFragment panel = templatePanel();
        RecyclerView list = listPage(panel, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_cover).performClick();
        // its package downloaded and unpacked by the list, then the template put on the project
        ArrayList<WordTemplateInfo> added = ((EditActivity) panel.getActivity()).getParamHandler().getWordTemplates();
        // The same list object is read again on each poll, so the wait sees the template once it
        // is added and down.
        waitFor(() -> added.size() == 1 && added.get(0).isDown());
        WordTemplateInfo listed = ((SubtitleTemplateAdapter) list.getAdapter()).getTemplate(0);
        // The added template carries the URL of the adapter's listed template 0.
        assertEquals(listed.getUrl(), added.get(0).getUrl());
    }

    /**
     * The swatch picked in the graffiti panel sets the paint of the stroke drawn next on the
     * canvas.
     */
    @Test
    public void aSwatchTappedOnTheGraffitiCanvasColoursTheNextStroke() throws Exception {
        // Uses a phone-sized screen, the same as the style test below.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        DoodleFragment panel = click(editor, DoodleFragment.class, R.id.rb_text, R.id.btn_graffiti);
        // Lets a second of looper time pass so the panel's animations and layout finish before its
        // swatches are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView colours = laidOut(panel.getView().findViewById(R.id.rvColor));
        // Swatch 2 is tapped; the same index is read back from the adapter below.
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        View canvas = editor.findViewById(R.id.doodleView);
        // drag draws one stroke across the doodle view.
        drag(canvas, 20, 120);

        // the stroke drawn on the canvas takes the swatch's colour
        Object stroke = ((List<?>) ReflectionHelpers.getField(canvas, "strokes")).get(0);
        int colour = ((Paint) ReflectionHelpers.getField(stroke, "paint")).getColor();
        // The stroke's colour equals the adapter's colour at position 2, the swatch that was
        // tapped.
        assertEquals(((ColorAdapter) colours.getAdapter()).colorAt(2), colour);
    }

    /**
     * Leaving a second-level menu, by its back arrow or by system back, brings the main menu row
     * back.
     */
    @Test
    public void theSecondLevelsBackArrowAndBackBringTheMainMenuBack() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        View main = editor.findViewById(R.id.hsv_menu);
        click(editor, Fragment.class, R.id.rb_text);
        // Opening Text hides the main menu row.
        assertNotEquals(View.VISIBLE, main.getVisibility());
        click(editor, Fragment.class, R.id.rb_cancel_2);
        assertEquals(View.VISIBLE, main.getVisibility());
        // The cancel arrow restores the menu and leaves the handler's step count at 0.
        assertEquals(0, editor.getParamHandler().getStep());

        click(editor, Fragment.class, R.id.rb_edit);
        assertNotEquals(View.VISIBLE, main.getVisibility());
        // System back does the same for the Edit menu and also hides the second-level menu.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_menu).getVisibility());
    }

    /**
     * Back from the speed and volume panels undoes their change, while back from the mask panel
     * keeps the chosen mask.
     */
    @Test
    public void backOnAChangedSpeedOrVolumeDiscardsTheChangeAndOnAMaskKeepsIt() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        SpeedFragment speed = click(editor, SpeedFragment.class, R.id.rb_edit, R.id.btn_speed, R.id.btn_speed_conventional);
        View ruler = speed.getView().findViewById(R.id.rs_speed);
        // Dragging from a third of the ruler to its last pixel raises the speed above 1.5 while
        // the panel is open.
        drag(ruler, ruler.getWidth() / 3f, ruler.getWidth() - 1);
        assertTrue(clip(editor).getSpeed() > 1.5f);
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        // After back, the clip's speed is 1 again.
        assertEquals(1f, clip(editor).getSpeed(), 0.001f);
        assertFalse(speed.isVisible());

        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.rl_volume);
        View bar = volume.getView().findViewById(R.id.sb_factor);
        // The factor before the drag is kept so the restore can be checked after back.
        int factor = clip(editor).getMixFactor();
        // Dragging to the bar's left padding puts the factor at 0.
        drag(bar, bar.getWidth() / 2f, bar.getPaddingLeft());
        assertEquals(0, clip(editor).getMixFactor());
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(factor, clip(editor).getMixFactor());
        assertFalse(volume.isVisible());

        // the mask panel's circle (its fourth type), then back: the clip keeps it
        MaskFragment mask = click(editor, MaskFragment.class, R.id.rb_edit, R.id.btn_mask);
        RecyclerView types = mask.getView().findViewById(R.id.mask_type);
        // Scrolls to position 3 first; its view holder does not exist until the row is laid out.
        types.scrollToPosition(3);
        ShadowLooper.idleMainLooper();
        types.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(mask.isVisible());
        // The mask stays after back, unlike the speed and volume changes.
        assertEquals("Circle", clip(editor).getMaskObject().getName());
    }

    /**
     * Walks a picture in picture through its lock popup, its eye toggle, a green-screen cutout and
     * Copy.
     */
    @Test
    public void aPictureInPicturesLockEyeGreenScreenAndCopy() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        File picture = folder.newFile("pip.png");
        // The picture the gallery will return is a real PNG file on disk.
        Files.write(picture.toPath(), png());
        // Picture in picture, New, the picture picked in the gallery: selected as it comes in
        click(editor, Fragment.class, R.id.rb_pip, R.id.btn_new_pip);
        // New opens the gallery for a result; the test answers it with the picture's path in
        // album_result.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        // Lets one second of looper time pass so the picture is loaded and selected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ArrayList<CollageInfo> pips = editor.getParamHandler().getCollages();
        MediaObject pip = pips.get(0).getMediaObject();

        // the frame's lock: its popup's size switch locks the picture in picture's frame
        editor.findViewById(R.id.btn_lock_pip).performClick();
        // The lock popup is the app's most recent popup window.
        PopupWindow lock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(lock.isShowing());
        // The size checkbox locks the size of the drag view that frames the picture in picture.
        lock.getContentView().findViewById(R.id.cb_size).performClick();
        assertTrue(((EditDragMediaView) editor.findViewById(R.id.drag_pip)).isLockSize());
        lock.dismiss();

        // the eye hides it (no opacity) and shows it again at its opacity
        assertTrue(editor.findViewById(R.id.btnVisible).isShown());
        float alpha = pip.getAlpha();
        editor.findViewById(R.id.btnVisible).performClick();
        // Hiding clears the visible flag and sets alpha to 0; showing it again restores the alpha
        // read before the first tap.
        assertFalse(pips.get(0).isVisible());
        assertEquals(0f, pip.getAlpha(), 0f);
        editor.findViewById(R.id.btnVisible).performClick();
        assertTrue(pips.get(0).isVisible());
        assertEquals(alpha, pip.getAlpha(), 0f);

        // its Cutout's green screen: the panel opens once its frame is rendered, and goes on it alone
        click(editor, Fragment.class, R.id.btn_pip_keying, R.id.btn_cutout);
        // (the rendered frame is handed on 200 ms later)
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CutoutFragment);
        });
        // With no ids, click returns the cutout panel already shown.
        CutoutFragment cutout = click(editor, CutoutFragment.class);
        cutout.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // 0xFF00FF00 is opaque green as an Android ARGB colour int; the key goes on the picture in
        // picture and the main clip keeps none.
        assertEquals(0xFF00FF00, pip.getChromaKey().getColor());
        assertNull(clip(editor).getChromaKey());

        // the selection bar's Copy
        assertTrue(editor.findViewById(R.id.preview_copy).isShown());
        editor.findViewById(R.id.preview_copy).performClick();
        ShadowLooper.idleMainLooper();
        // Copy adds a second picture in picture to the same list.
        assertEquals(2, pips.size());
    }

    /**
     * On the Style tab, the straw, a palette swatch and None each set the text or stroke colour of
     * the text being edited.
     */
    @Test
    public void theStyleTabsStrawPaletteAndNoneColourTheText() throws Exception {
        // on a phone's screen, where the preview keeps its size under the text panel
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        // Opened after the qualifiers are set, so the editor lays out at phone size.
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        // Lets the new-text panel finish opening before its field is typed in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hi");
        text.getView().findViewById(R.id.menu_style).performClick();
        ShadowLooper.idleMainLooper();
        View style = shown(text.getChildFragmentManager(), SubtitleStyleFragment.class).getView();
        // editingWord is the text panel's private word under edit; its caption item is what the
        // style controls change.
        CaptionItem caption = ((WordInfoExt) ReflectionHelpers.getField(text, "editingWord")).getCaptionItem();

        // the straw: the preview's frame is rendered under the picker, whose colour becomes the straw swatch's
        style.findViewById(R.id.color_straw).performClick();
        // colorPicker is the panel's private picker view; it becomes visible only after the
        // preview frame has been rendered under it.
        View picker = ReflectionHelpers.getField(text, "colorPicker");
        waitFor(() -> {
            // Each poll advances the looper by 100 ms, which lets the frame render and the picker
            // show.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return picker.getVisibility() == View.VISIBLE;
        });
        StrawColorView straw = style.findViewById(R.id.staraw_color);

        // a palette swatch tapped colours the text; the straw swatch tapped gives it the straw's colour again
        ColorDragView palette = style.findViewById(R.id.color);
        tapSwatch(palette, 3);
        assertEquals(palette.getColor(), caption.getTextColor());
        // The two colours differ, so the next tap on the straw swatch is seen to change the
        // caption's colour.
        assertNotEquals(straw.getColor(), palette.getColor());
        straw.performClick();
        assertEquals(straw.getColor(), caption.getTextColor());

        // on the Stroke tab, a swatch strokes the text in its colour and none takes the stroke off
        style.findViewById(R.id.rb_stroke).performClick();
        tapSwatch(palette, 5);
        assertTrue(caption.isOutline());
        assertEquals(palette.getColor(), caption.getOutlineColor());
        // None turns the outline off.
        style.findViewById(R.id.btn_color_none).performClick();
        assertFalse(caption.isOutline());
    }

    /** A tap on the palette's swatch at {@code index}. */
    private static void tapSwatch(ColorDragView palette, int index) throws InterruptedException {
        Rect swatch = ((Rect[]) ReflectionHelpers.getField(palette, "swatchRects"))[index];
        // the palette takes one touch in 400 ms
        Thread.sleep(400);
        long now = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, swatch.centerX(), swatch.centerY(), 0));
        // The up comes 50 ms after the down at the same point, a short tap rather than a drag.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, swatch.centerX(), swatch.centerY(), 0));
    }

    /**
     * Applying a theme sets the project's proportion from the theme's config; None removes the
     * theme and restores the previous proportion.
     */
    @Test
    public void theThemePanelsNoneTakesTheThemeOffAgain() throws Exception {
        String base = serve("templateapi_theme", "Basic", "Plain.zip",
                zip("config.json", "{\"base\":{\"width\":720,\"height\":1280},\"duration\":2}".getBytes()));
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, true));
        // The proportion before any theme, which None must restore.
        float ratio = editor.getParamHandler().getProportion();
        ThemeFragment panel = click(editor, ThemeFragment.class, R.id.rb_theme);
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits until the theme is set and the most recent dialog has closed.
        waitFor(() -> editor.getParamHandler().getTheme() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(720f / 1280, editor.getParamHandler().getProportion(), 0.001f);

        // the sort row's first entry, none
        laidOut(panel.getView().findViewById(R.id.rvSort)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(editor.getParamHandler().getTheme());
        assertEquals(ratio, editor.getParamHandler().getProportion(), 0.001f);
    }

    /**
     * Picks a pen-style entrance animation for the clip, then a paint for it from its paint page,
     * and checks that the paint goes on the animation.
     */
    @Test
    public void aPaintPickedOnTheClipsPenAnimationGoesOnIt() throws Exception {
        // an entrance animation drawn as a pen writes, and one paint, from a list server on this machine
        File root = folder.newFolder("lists");
        // The list server is built from this folder tree: the folders under the root hold the
        // animation and paint packages.
        File write = new File(root, "animate2/Entrance/Write.zip");
        File brush = new File(root, "paint/brush/Brush.zip");
        // Both folders must be created; && skips the second mkdirs when the first fails.
        assertTrue(write.getParentFile().mkdirs() && brush.getParentFile().mkdirs());
        // The entrance's config has an "other" entry named pen.
        Files.write(write.toPath(), zip("config.json", "{\"name\":\"write\",\"other\":[{\"name\":\"pen\"}]}".getBytes()));
        Files.write(brush.toPath(), zip("config.json", "{\"penAspectRatio\":1}".getBytes()));
        // Kept in the shared server field, like the servers the other tests start through serve.
        server = new ListServer(root);
        String base = server.start();
        // Animations come from the effect URL and paints from the titling URL, both on this
        // server.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list")
                .setTitlingUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        AnimNewFragment panel = click(editor, AnimNewFragment.class, R.id.rb_edit, R.id.btn_anim, R.id.btn_anim_in);
        RecyclerView items = panel.getView().findViewById(R.id.rv_anim);
        // The list has two rows once loaded; row 1 is tapped.
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        laidOut(items).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The animation is stored on the clip's tag as a VideoOb, so the wait checks the tag's
        // type before reading its entrance.
        waitFor(() -> clip(editor).getTag() instanceof VideoOb && ((VideoOb) clip(editor).getTag()).getInAnimInfo() != null);
        // a second tap on the chosen pen animation opens its paint page
        laidOut(items).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        AnimPaintFragment paints = click(editor, AnimPaintFragment.class);
        RecyclerView paintList = paints.getView().findViewById(R.id.rvPaint);
        waitFor(() -> paintList.getAdapter().getItemCount() == 2);
        laidOut(paintList).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The paint must be downloaded before paint_sure, which then applies it.
        waitFor(() -> ((AnimPaintAdapter) paintList.getAdapter()).getPaint(1).isDownload());
        paints.getView().findViewById(R.id.paint_sure).performClick();
        ShadowLooper.idleMainLooper();

        AnimInfo painted = ((VideoOb) clip(editor).getTag()).getInAnimInfo().getCustomPaint();
        // A positive id shows that a real paint was set as the animation's custom paint.
        assertTrue(painted.getAnimId() > 0);
    }

    /**
     * Unified setting on a bold text gives the other text its style.
     */
    @Test
    public void theTextMenusUnifiedStyleGivesTheOtherTextsTheSelectedOnesStyle() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        editor.findViewById(R.id.rb_text).performClick();
        // Two texts are added; the first uses New text and the second uses the add button from the
        // text menu.
        String[] typed = {"Hello", "World"};
        for (int i = 0; i < typed.length; i++) {
            SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, i == 0 ? R.id.btn_new_text : R.id.btn_new_text_add);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText(typed[i]);
            // Only the second text is made bold, so the first text's bold flag can show whether
            // the style spread to it.
            if (i == 1) {
                // the second text bold (its Style tab)
                text.getView().findViewById(R.id.menu_style).performClick();
                ShadowLooper.idleMainLooper();
                shown(text.getChildFragmentManager(), SubtitleStyleFragment.class).getView().findViewById(R.id.btn_bold).performClick();
            }
            text.getView().findViewById(R.id.subtitle_save).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ArrayList<WordInfoExt> words = editor.getParamHandler().getWordExts();
        // Before the unified setting, the first text is not bold.
        assertFalse(words.get(0).getCaptionItem().isBold());

        // the selected (bold) text's menu: Unified setting, its first choice (style)
        assertTrue(editor.findViewById(R.id.btn_text_unified_setting).isShown());
        editor.findViewById(R.id.btn_text_unified_setting).performClick();
        ShadowLooper.idleMainLooper();
        // tv_1 is the dialog's first choice, style; the dialog closes after the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(words.get(0).getCaptionItem().isBold());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Watermark in the mosaic menu adds a blur box to the project and opens its panel.
     */
    @Test
    public void theWatermarkRowsWatermarkPutsABlurBoxOnTheProject() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        // the watermark menu's Add watermark shows the watermark row
        click(editor, Fragment.class, R.id.rb_mosaic, R.id.btn_add_watermark);
        assertTrue(editor.findViewById(R.id.btn_water).isShown());
        OSDFragment panel = click(editor, OSDFragment.class, R.id.btn_water);

        ArrayList<MOInfo> boxes = editor.getParamHandler().getMosaics();
        // The row adds exactly one box, with type 9 and no mask.
        assertEquals(1, boxes.size());
        assertEquals(9, boxes.get(0).getType());
        assertFalse(boxes.get(0).isMask());
        // The panel's title is the Gaussian blur string.
        assertEquals(editor.getString(R.string.vemultitrack_blurry_gaussian), ((TextView) panel.getView().findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * The equalizer's first preset entry, customize, sets every band back to flat.
     */
    @Test
    public void theEqualizersCustomizePresetSetsARaisedBandFlatAgain() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, true));
        EqualizerFragment eq = click(editor, EqualizerFragment.class, R.id.rb_edit, R.id.btn_equalizer);
        RecyclerView bands = eq.getView().findViewById(R.id.rvEq);
        // Lets a second of looper time pass so the band list is bound before row 0 is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the first band dragged up from its middle
        View band = bands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seekBar);
        float x = band.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A touch from the middle of band 0's bar to its top edge (y = 0), with down, move and up
        // 50 ms apart, raises its gain above 0.
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, band.getHeight() / 2f, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 0, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 0, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(clip(editor).getGainEQ()[0] > 0);

        // the presets' list, its first entry (customize)
        eq.getView().findViewById(R.id.spPresets).performClick();
        ShadowLooper.idleMainLooper();
        // The presets spinner shows its entries as a ListView in the app's latest popup window.
        ListView presets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks position 0, customize, through the list's item click path.
        presets.performItemClick(presets.getAdapter().getView(0, null, presets), 0, 0);
        ShadowLooper.idleMainLooper();
        // Each band's gain is exactly 0 after customize.
        for (float gain : clip(editor).getGainEQ()) {
            assertEquals(0f, gain, 0f);
        }
    }

    /**
     * A preset style on the second text, followed by Set to all, copies its colours and stroke to
     * the first text.
     */
    @Test
    public void aTextsPresetStyleSetToAllGivesTheOtherTextsItsColours() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        editor.findViewById(R.id.rb_text).performClick();
        // Declared outside the loop so the second text's panel, which is left open, can be used
        // after the loop.
        SubtitleNewFragment text = null;
        String[] typed = {"Hello", "World"};
        for (int i = 0; i < typed.length; i++) {
            text = click(editor, SubtitleNewFragment.class, i == 0 ? R.id.btn_new_text : R.id.btn_new_text_add);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText(typed[i]);
            // Only the first text is saved; the second stays under edit.
            if (i == 0) {
                text.getView().findViewById(R.id.subtitle_save).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        }
        // the second text's Style tab: the third preset (yellow, stroked black), then Set to all
        text.getView().findViewById(R.id.menu_style).performClick();
        ShadowLooper.idleMainLooper();
        View style = shown(text.getChildFragmentManager(), SubtitleStyleFragment.class).getView();
        RecyclerView presets = style.findViewById(R.id.rv_preset);
        // Scrolls to preset 2 so its row is laid out and can be tapped.
        presets.scrollToPosition(2);
        laidOut(presets).findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        CaptionItem edited = ((WordInfoExt) ReflectionHelpers.getField(text, "editingWord")).getCaptionItem();
        // The preset's text colour is 0xFFF8DD4A.
        assertEquals(0xFFF8DD4A, edited.getTextColor());
        text.getView().findViewById(R.id.btnApplyAll).performClick();
        ShadowLooper.idleMainLooper();

        CaptionItem first = editor.getParamHandler().getWordExts().get(0).getCaptionItem();
        // The first text now has the same fill colour, an outline and a black (0xFF000000) outline
        // colour.
        assertEquals(0xFFF8DD4A, first.getTextColor());
        assertTrue(first.isOutline());
        assertEquals(0xFF000000, first.getOutlineColor());
        // the outline's width in the Stroke bar's scale (0..1), the same on both
        assertTrue(edited.getOutlineWidth() <= 1f);
        assertEquals(edited.getOutlineWidth(), first.getOutlineWidth(), 0f);
    }
}
