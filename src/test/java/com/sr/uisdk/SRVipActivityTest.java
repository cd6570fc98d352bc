/*
 * Opens SRVipActivity, checks that the watermark label starts on the first sr_watermark entry, and
 * picks the second entry in the choice dialog. It then expects the VIP screen to be started for a
 * result, with the label still on the first entry.
 */
package com.sr.uisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ve.demo.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recording without the watermark is for VIPs: a user without VIP who picks it is taken to the VIP
 * screen (by its route) and keeps the watermark.
 */
@RunWith(RobolectricTestRunner.class)
public class SRVipActivityTest {

    @Test
    public void noWatermarkLeadsToTheVipScreen() {
        SRVipActivity activity = Robolectric.buildActivity(SRVipActivity.class).setup().get();
        TextView osdValue = activity.findViewById(R.id.tvOsdValue);
        String[] watermarks = activity.getResources().getStringArray(R.array.sr_watermark);
        assertEquals(watermarks[0], osdValue.getText().toString());

        ((View) osdValue.getParent()).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so the adapter builds the one for position 1; the id
        // passed is also 1.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(VipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The label is unchanged, so the picked choice was not applied.
        assertEquals(watermarks[0], osdValue.getText().toString());
    }
}
