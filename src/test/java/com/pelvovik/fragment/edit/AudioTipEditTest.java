package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.ui.AudioTipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

/**
 * The voice-over panel's tip (Audio, Record, the tip switch): the tip's text tapped opens the input
 * bar (SubtitleInputPanel); the text typed there, saved and the keyboard gone, is the tip's text. A
 * screen of xxhdpi, since the program counts only more than 300 px hidden as a keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AudioTipEditTest extends EditorPanelTest {

    /** The keyboard, {@code height} px: the display shortened by it, then a layout pass. */
    private static void keyboard(View decor, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AudioTipView tip(EditActivity editor) {
        ViewGroup video = editor.findViewById(R.id.rl_video);
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof AudioTipView) {
                return (AudioTipView) video.getChildAt(i);
            }
        }
        throw new AssertionError("no tip shown");
    }

    @Test
    public void textTypedInTheTipsInputBarIsTheTipsText() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("clip.mp4"), 320, 240, 2000, true));
        View decor = editor.getWindow().getDecorView();
        EditMenuFragment menu = click(editor, EditMenuFragment.class, R.id.rb_audio);
        menu.getView().findViewById(R.id.btn_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AudioFragment audio = click(editor, AudioFragment.class);
        ((Switch) audio.getView().findViewById(R.id.swAudioTip)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        int[] bottom = new int[2];
        editor.findViewById(R.id.thelocation).getLocationInWindow(bottom);

        tip(editor).findViewById(R.id.tvText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = editor.findViewById(R.id.vbAudioTip);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // a keyboard over the input bar's place and 100 dp above it
        keyboard(decor, decor.getHeight() - bottom[1] + 300);
        ((EditText) editor.findViewById(R.id.subtitle_et)).setText("Breathe in");
        editor.findViewById(R.id.subtitle_save).performClick();
        keyboard(decor, 0);

        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("Breathe in", ((TextView) tip(editor).findViewById(R.id.tvText)).getText().toString());
    }
}
