package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.pelvovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReverseMediaHelperTest {

    @Test
    public void menuRowsGiveTheReversedClipsSoundModeAndBackCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] chosen = {-1, 0};
        ReverseMediaHelper.ReverseMenuListener listener = new ReverseMediaHelper.ReverseMenuListener() {
            @Override
            public void onSelected(int type) {
                chosen[0] = type;
            }

            @Override
            public void onCancel() {
                chosen[1]++;
            }
        };

        ReverseMediaHelper.showReverseMenu(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.lvContent);
        assertEquals(3, rows.getCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chosen[0]);

        ReverseMediaHelper.showReverseMenu(activity, listener);
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chosen[0]);

        chosen[1] = 0;
        ReverseMediaHelper.showReverseMenu(activity, listener);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chosen[1]);
    }
}
