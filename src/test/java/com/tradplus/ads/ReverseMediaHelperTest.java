/*
 * Robolectric tests for ReverseMediaHelper. The first test checks which type each row of the
 * three-row reverse menu reports and that cancelling calls onCancel once. The second test puts an
 * already exported reversed file into the helper's private static cache, picks row 0, and checks
 * that the media handed back covers the whole reversed file. Callbacks are delivered through the
 * main looper, so each step idles it before asserting.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.base.http.MD5;
import com.alvaza.models.MediaObject;
import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ReverseMediaHelperTest {

    @Test
    public void menuRowsGiveTheReversedClipsSoundModeAndBackCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // chosen[0] holds the last selected type, starting at -1; chosen[1] counts cancels.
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
        // Row 1 reports type 0.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Idling the main looper runs the posted selection before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chosen[0]);

        ReverseMediaHelper.showReverseMenu(activity, listener);
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
        // Row 2 reports type 2.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chosen[0]);

        // The cancel count is reset so that only the cancel below is counted.
        chosen[1] = 0;
        ReverseMediaHelper.showReverseMenu(activity, listener);
        // cancel() runs the dialog's cancel path, as the back key would, and onCancel is expected
        // exactly once.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chosen[1]);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void reversedClipWithoutTagSpansTheWholeReversedFile() throws Exception {
        // Only this test loads the engine library, since the menu test uses no media.
        System.loadLibrary("AlvaZa");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlvaZa.initialize(activity, new File(activity.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File clip = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000);
        File reversed = VirtualVideoTest.writeMp4(folder.newFile("reversed.mp4"), 1280, 720, 4000);
        // An earlier export of the same clip and type is reused from the cache.
        Field cache = ReverseMediaHelper.class.getDeclaredField("cache");
        // The private static field can only be read after setAccessible; the key is the MD5 of the
        // clip path with the type 1 appended, the type that row 0 is expected to choose.
        cache.setAccessible(true);
        ((HashMap<String, String>) cache.get(null)).put(MD5.getMD5(clip.getAbsolutePath()) + 1, reversed.getAbsolutePath());
        final MediaObject[] ready = new MediaObject[1];

        // chooseReverseMedia shows the same menu, and the chosen result arrives through the
        // lambda.
        new ReverseMediaHelper(activity).chooseReverseMedia(new MediaObject(activity, clip.getAbsolutePath()), media -> ready[0] = media);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ready[0]);
        // The returned media carries a VideoOb tag whose VideoObjectPack holds the reversed range.
        VideoObjectPack pack = ((VideoOb) ready[0].getTag()).getVideoObjectPack();
        assertEquals(0f, pack.originReverseStartTime, 0f);
        // The range runs from 0 s to about 4 s, the whole 4000 length of the reversed file, within
        // 0.01.
        assertEquals(4f, pack.originReverseEndTime, 0.01f);
    }
}
