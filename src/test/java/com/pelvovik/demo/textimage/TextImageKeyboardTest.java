package com.pelvovik.demo.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Text to picture opened as the launcher opens it: typing in the message, the keyboard brings up the
 * Sure bar and raises the tool row above itself, shortening the message; the keyboard gone, the bar
 * goes and the message fills the screen again. A screen of xxhdpi, since the program counts only more
 * than 300 px hidden as a keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class TextImageKeyboardTest {

    /**
     * Robolectric answers a window's visible display frame with the display's size (its View shadow), and the screen
     * with the window's root view: the keyboard, {@code height} px, is the display shortened by it, then a layout pass.
     */
    private static void keyboard(View decor, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theKeyboardBringsTheSureBarAndShortensTheMessage() {
        TextImageActivity screen = ClearAlertDialogTest.screen();
        View decor = screen.getWindow().getDecorView();
        EditText msg = screen.findViewById(R.id.etMsg);
        View sure = screen.findViewById(R.id.btnTextSure);
        View row = screen.findViewById(R.id.rl_empty);
        int full = msg.getHeight();
        float rowY = row.getY();
        assertEquals(View.GONE, sure.getVisibility());
        msg.requestFocus();
        msg.setText("Sunrise on the hills!");

        keyboard(decor, 400);
        assertEquals(View.VISIBLE, sure.getVisibility());
        assertTrue(msg.getHeight() > 0 && msg.getHeight() < full);
        assertEquals(row.getY(), msg.getBottom(), 1f);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        assertTrue(at[1] + row.getHeight() < decor.getHeight() - 400);

        keyboard(decor, 0);
        assertEquals(View.GONE, sure.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, msg.getLayoutParams().height);
        assertEquals(full, msg.getHeight());
        assertEquals(rowY, row.getY(), 0f);
    }
}
