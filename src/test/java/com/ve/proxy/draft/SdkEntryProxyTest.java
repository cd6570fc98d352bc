package com.ve.proxy.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvovik.utils.StoragePaths;
import com.ve.demo.R;
import com.ve.demo.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The editor's entry calls the launcher makes through its proxy service.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryProxyTest {

    @Test
    public void theSettingsCacheRowCountsAndClearsTheEditorsThumbnails() throws Exception {
        File thumbnail = new File(StoragePaths.getThumbnailDir(), "thumb_1.jpg");
        try (RandomAccessFile file = new RandomAccessFile(thumbnail, "rw")) {
            file.setLength(2L * 1024 * 1024);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView cache = activity.findViewById(R.id.tvCacheValue);
        assertEquals("2M", cache.getText().toString());

        activity.findViewById(R.id.config_cache_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(thumbnail.exists());
        assertEquals("0M", cache.getText().toString());
    }
}
