/*
 * Checks two DialogUtils helpers on a Robolectric activity. The alert dialog shows its message and
 * buttons, tells the clicked button's listener, and closes. Calls to `showLoading` reuse one
 * shared dialog until `dismissLoading` clears it, after which a new one is made.
 */
package com.dalrivio.publik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalrivio.publik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void confirmButtonTellsItsListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicked = {0};
        // The title is empty, and both listeners store the `which` they get, so the assertions
        // show which button fired.
        Dialog dialog = DialogUtils.showAlertDialog(activity, "", "Discard the changes?", "Cancel",
                (d, which) -> clicked[0] = which, "Sure", (d, which) -> clicked[0] = which);
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tvTitle);
        // With an empty title, the title view is hidden.
        assertEquals(View.GONE, title.getVisibility());

        // The second label, "Sure", is shown on the negative button, so its click reports
        // `BUTTON_NEGATIVE`.
        TextView sure = dialog.findViewById(R.id.btnNegative);
        assertEquals("Sure", sure.getText().toString());
        sure.performClick();
        // Runs any work the click posted, including the close, before the state is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneLoadingDialogIsSharedUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog first = DialogUtils.showLoading(activity, "Loading");
        Dialog second = DialogUtils.showLoading(activity, "Saving");
        // Compared by reference: the second call returns the dialog already shown, not a copy.
        assertTrue(first == second);
        DialogUtils.dismissLoading();
        assertFalse(first.isShowing());
        Dialog third = DialogUtils.showLoading(activity, "Saving");
        assertFalse(first == third);
        // Clears the shared loading dialog so later tests do not start with one left over.
        DialogUtils.dismissLoading();
    }
}
