/*
 * Shows the layer filter popup for a sticker, picks the all-layers option, and checks the listener
 * and the popup state. The popup is found as the application's latest popup window under
 * Robolectric. Clicking the all-track box is expected to call onTypeChanged(false) and dismiss the
 * popup. The test also checks getTypeLabel for two info classes under one type.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.doodle.DoodleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The layer panel's list filter: the layer's own kind or all layers.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPopupHelperTest {

    @Test
    public void choosingAllLayersClosesThePopupAndTellsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor);
        activity.setContentView(root);
        LevelPopupHelper helper = new LevelPopupHelper(activity);
        StickerInfo sticker = new StickerInfo();
        // chosen[0] holds the value passed to onTypeChanged and starts true, so a false can only
        // come from the callback. chosen[1] records that the callback ran at all.
        final boolean[] chosen = {true, false};

        helper.show(anchor, LevelPopupHelper.getPipType(sticker), sticker, new LevelPopupHelper.TypeSelectListener() {
            @Override
            public boolean getType() {
                // With this listener the self box is expected to start checked.
                return true;
            }

            @Override
            public void onTypeChanged(boolean self) {
                chosen[0] = self;
                chosen[1] = true;
            }
        });
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CheckBox self = popup.getContentView().findViewById(com.pelvovik.R.id.cbTypeSelf);
        // For a sticker, the self option reads "Only texts".
        assertEquals("Only texts", self.getText().toString());
        assertTrue(self.isChecked());
        popup.getContentView().findViewById(com.pelvovik.R.id.cbTypeAllTrack).performClick();

        assertTrue(chosen[1]);
        assertFalse(chosen[0]);
        assertFalse(popup.isShowing());
        // With type 12 the label depends on the info class: a GraffitiInfo gives "Only Doodle" and
        // a DoodleInfo gives "Only Drawing".
        assertEquals("Only Doodle", helper.getTypeLabel(12, new GraffitiInfo(0, 1000)));
        assertEquals("Only Drawing", helper.getTypeLabel(12, new DoodleInfo()));
    }
}
