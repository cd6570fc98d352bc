package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.caption.CaptionExtObject;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.ColorGlobalAdapter;
import com.pelvovik.fragment.edit.EditorPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A text's box and mask through the Text panel's Position and Mask pages. */
@RunWith(RobolectricTestRunner.class)
public class CaptionBoxTest extends EditorPanelTest {

    @Test
    public void theTopLeftPresetKeepsTheTypedTextsBoxInTheCorner() throws Exception {
        EditActivity editor = onAPhone("corner.mp4");
        SubtitleNewFragment panel = newText(editor, "Hi", R.id.menu_position);
        panel.getView().findViewById(R.id.btn_left_top).performClick();
        ShadowLooper.idleMainLooper();
        save(panel);

        RectF box = editor.getParamHandler().getWordExts().get(0).getShowRectF();
        // the redraw sizes the box to its text about its centre: it keeps the corner only if the
        // box already had the typed text's size
        assertEquals(0f, box.left, 0.001f);
        assertEquals(0f, box.top, 0.001f);
        assertTrue(box.width() > 0 && box.height() > 0);
    }

    @Test
    public void aMaskPickedOnTheMaskPageGoesOnTheText() throws Exception {
        EditActivity editor = onAPhone("mask.mp4");
        SubtitleNewFragment panel = newText(editor, "Hi", R.id.menu_mask);
        View page = panel.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SubtitleMaskFragment).findFirst().get().getView();
        RecyclerView colours = laidOut(page.findViewById(R.id.rv_font));
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        View opacity = page.findViewById(R.id.seekbar);
        drag(opacity, opacity.getWidth() / 2f, opacity.getWidth());
        save(panel);

        CaptionExtObject caption = editor.getParamHandler().getWordExts().get(0).getCaption();
        assertEquals(((ColorGlobalAdapter) colours.getAdapter()).colorAt(3), caption.getMaskColor());
        assertEquals(1f, caption.getMaskAlpha(), 0.001f);
        // drawn over the whole picture while the text shows
        assertEquals(new RectF(0, 0, 1, 1), caption.getMaskLiteObject(false).getShowRectF());
    }

    /**
     * The editor on a test-made video, on a phone tall enough that the Text panel's pages leave
     * the preview its size (Robolectric measures text at one size whatever the text size).
     */
    private EditActivity onAPhone(String name) throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h1100dp");
        return openEditor(TestMedia.mp4(folder.newFile(name), 320, 240, 2000, false));
    }

    /** The main menu's Text, New text, {@code text} typed, then the panel's {@code page}. */
    private static SubtitleNewFragment newText(EditActivity editor, String text, int page) {
        SubtitleNewFragment panel = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText(text);
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(page).performClick();
        ShadowLooper.idleMainLooper();
        return panel;
    }

    private static void save(SubtitleNewFragment panel) {
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
