package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MaskObject;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.mask.MaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The panels that place and write a text (Text menu, mask panel's text type), through the editor's own menus. */
@RunWith(RobolectricTestRunner.class)
public class TextStylePanelsTest extends EditorPanelTest {

    @Test
    public void thePositionTabsTopLeftPutsTheTextInTheCorner() throws Exception {
        EditActivity editor = onAPhone("position.mp4");
        SubtitleNewFragment panel = newText(editor, "Hi");
        panel.getView().findViewById(R.id.menu_position).performClick();
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.btn_left_top).performClick();
        ShadowLooper.idleMainLooper();
        save(panel);

        RectF box = editor.getParamHandler().getWordExts().get(0).getShowRectF();
        // the preset puts the box in the corner; the caption's redraw then sizes it to its text about its centre
        assertTrue(box.centerX() < 0.25f && box.centerY() < 0.25f);
    }

    @Test
    public void aTextRewrittenInBatchEditChangesInTheProject() throws Exception {
        EditActivity editor = onAPhone("batch.mp4");
        save(newText(editor, "Hello"));
        SubtitleBacthEditFragment batch = click(editor, SubtitleBacthEditFragment.class, R.id.btn_text_batch_edit);
        RecyclerView rows = laidOut(batch.getView().findViewById(R.id.rvData));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvText).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) batch.getView().findViewById(R.id.subtitle_et)).setText("Bye");
        ShadowLooper.idleMainLooper();

        assertEquals("Bye", editor.getParamHandler().getWordExts().get(0).getText());
    }

    @Test
    public void theMaskPanelsTextTypePutsATextMaskOnTheClip() throws Exception {
        EditActivity editor = onAPhone("masktext.mp4");
        MaskFragment mask = click(editor, MaskFragment.class, R.id.rb_edit, R.id.btn_mask);
        // the text type, the sixth in the panel's list
        RecyclerView types = laidOut(mask.getView().findViewById(R.id.mask_type));
        types.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();

        MaskObject onClip = clip(editor).getMaskObject();
        assertEquals("text", onClip.getName());
        assertEquals(editor.getString(R.string.sub_hint), onClip.getCaption().getText());
    }

    /** The editor on a test-made video, on a phone's screen. */
    private EditActivity onAPhone(String name) throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        return openEditor(TestMedia.mp4(folder.newFile(name), 320, 240, 2000, false));
    }

    /** The main menu's Text, New text, {@code text} typed. */
    private static SubtitleNewFragment newText(EditActivity editor, String text) {
        SubtitleNewFragment panel = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText(text);
        ShadowLooper.idleMainLooper();
        return panel;
    }

    private static void save(SubtitleNewFragment panel) {
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
