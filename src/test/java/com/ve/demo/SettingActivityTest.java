/*
 * Fills the editor's temp and thumbnail folders with sparse files of known sizes, opens settings
 * and checks that the cache label adds both folders up in whole megabytes. A confirmed clear must
 * then delete both files and reset the label.
 */
package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvovik.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheEditorsCacheAndClearsIt() throws Exception {
        File temp = new File(StoragePaths.getTempDir(), "record_left.mp4");
        try (RandomAccessFile file = new RandomAccessFile(temp, "rw")) {
            // setLength makes a 3 MiB file without writing data. With the 2 MiB thumbnail below,
            // the label must read 3 + 2 = "5M", so both folders count and the unit is 1024 * 1024
            // bytes.
            file.setLength(3L * 1024 * 1024);
        }
        File thumbnail = new File(StoragePaths.getThumbnailDir(), "thumb_1.jpg");
        try (RandomAccessFile file = new RandomAccessFile(thumbnail, "rw")) {
            file.setLength(2L * 1024 * 1024);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView cache = activity.findViewById(R.id.tvCacheValue);
        assertEquals("5M", cache.getText().toString());

        activity.findViewById(R.id.config_cache_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the clear. The idle after it lets the deletion and the
        // label refresh posted to the main looper finish before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(temp.exists());
        assertFalse(thumbnail.exists());
        assertEquals("0M", cache.getText().toString());
    }
}
