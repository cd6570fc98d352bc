package com.pelvovik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.fragment.edit.SubtitleTemplateFragment;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.WordTemplateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The editor's menus' less used rows (filter and adjust on a clip and on a filter segment, …), from its own menus. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenusTest extends EditorPanelTest {

    /** The editor on a test-made video, its filters two lookups listed by a list server. */
    private EditActivity withFilters() throws Exception {
        String base = serve("filter_cube", "Warm", "Sun.png", png(), "Moon.png", png());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        return openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
    }

    /** The filter panel's listed lookup at {@code row} tapped. */
    private static void tapLookup(FilterFragment panel, int row) throws InterruptedException {
        RecyclerView list = listPage(panel, 2);
        waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theClipMenusFilterPutsALookupOnTheClipAndItsToningOpensTheAdjustPanel() throws Exception {
        EditActivity editor = withFilters();
        FilterFragment panel = click(editor, FilterFragment.class, R.id.rb_edit, R.id.btn_filter);
        tapLookup(panel, 0);
        waitFor(() -> clip(editor).getFilterList().stream().anyMatch(f -> f.getFilterFilePath() != null));
        assertEquals(0, editor.getParamHandler().getFilters().size());

        panel.getView().findViewById(R.id.btnToning).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(editor.getSupportFragmentManager(), ToningFragment.class).isVisible());
    }

    @Test
    public void aFilterSegmentsMenuFilterChangesItsLookup() throws Exception {
        EditActivity editor = withFilters();
        FilterFragment panel = click(editor, FilterFragment.class, R.id.rb_filter);
        tapLookup(panel, 0);
        waitFor(() -> editor.getParamHandler().getFilters().size() == 1);
        FilterInfo segment = editor.getParamHandler().getFilters().get(0);
        String first = segment.getLookupConfig().getFilterFilePath();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        // the segment's menu, selected as the panel closes: its Filter opens the panel on it
        assertTrue(editor.findViewById(R.id.btn_filter3).isShown());
        panel = click(editor, FilterFragment.class, R.id.btn_filter3);
        tapLookup(panel, 1);
        waitFor(() -> !first.equals(segment.getLookupConfig().getFilterFilePath()));
        assertEquals(1, editor.getParamHandler().getFilters().size());
        assertNotEquals(null, segment.getLookupConfig().getFilterFilePath());
    }

    @Test
    public void aTextTemplatesMenuCopyPutsASecondTemplateOnTheProject() throws Exception {
        String base = serve("text_template", "Basic", "Plain.zip", zip("config.json",
                "{\"width\":320,\"height\":120,\"labels\":[{}]}".getBytes("UTF-8")));
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        SubtitleTemplateFragment panel = click(editor, SubtitleTemplateFragment.class, R.id.rb_text, R.id.btn_subtitle_template);
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        ArrayList<WordTemplateInfo> templates = editor.getParamHandler().getWordTemplates();
        waitFor(() -> templates.size() == 1 && templates.get(0).isDown());
        panel.getView().findViewById(R.id.input_save).performClick();
        ShadowLooper.idleMainLooper();

        // the template's menu, selected as the panel closes: its Copy
        assertTrue(editor.findViewById(R.id.btn_text_template_copy).isShown());
        editor.findViewById(R.id.btn_text_template_copy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, templates.size());
        assertNotEquals(templates.get(0).getId(), templates.get(1).getId());
    }

    @Test
    public void backOnAChangedSpeedOrVolumeDiscardsTheChangeAndOnAMaskKeepsIt() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, false));
        SpeedFragment speed = click(editor, SpeedFragment.class, R.id.rb_edit, R.id.btn_speed, R.id.btn_speed_conventional);
        View ruler = speed.getView().findViewById(R.id.rs_speed);
        drag(ruler, ruler.getWidth() / 3f, ruler.getWidth() - 1);
        assertTrue(clip(editor).getSpeed() > 1.5f);
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1f, clip(editor).getSpeed(), 0.001f);
        assertFalse(speed.isVisible());

        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.rl_volume);
        View bar = volume.getView().findViewById(R.id.sb_factor);
        int factor = clip(editor).getMixFactor();
        drag(bar, bar.getWidth() / 2f, bar.getPaddingLeft());
        assertEquals(0, clip(editor).getMixFactor());
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(factor, clip(editor).getMixFactor());
        assertFalse(volume.isVisible());

        // the mask panel's circle (its fourth type), then back: the clip keeps it
        MaskFragment mask = click(editor, MaskFragment.class, R.id.rb_edit, R.id.btn_mask);
        RecyclerView types = mask.getView().findViewById(R.id.mask_type);
        types.scrollToPosition(3);
        ShadowLooper.idleMainLooper();
        types.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(mask.isVisible());
        assertEquals("Circle", clip(editor).getMaskObject().getName());
    }
}
