/*
 * Opens the transcode tool on a 1280x720, 4 s clip and picks a format and a quality in its lists
 * and buttons. It then runs the export and waits for the failure toast. The test expects
 * export_failed as the toast's text, an empty save folder and the tool still open.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.demo.adapter.FormatAdapter;
import com.dalrivio.publik.utils.DialogToastHelper;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The transcode tool: a video picked as MOV at 720p is exported; the licence check refuses the
 * export, the tool says so, drops the file and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTranscodActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void transcodeToMovIsRefusedByTheLicenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        File out = folder.newFolder("out");
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(out.getAbsolutePath()).get(), null);
        // Free blocks on the temporary folder, so a storage check finds room for the export.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 1280, 720, 4000, true).getAbsolutePath()));
        Intent intent = new Intent(app, VideoTranscodActivity.class).putExtra("intent_extra_scene", scene);

        // Setup and a main-looper idle leave the format list with its items bound.
        VideoTranscodActivity activity = Robolectric.buildActivity(VideoTranscodActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView formats = activity.findViewById(R.id.rcFormat);
        // Six formats are offered.
        assertEquals(6, formats.getAdapter().getItemCount());
        // Picks the item at position 1; the adapter then reports it as checked.
        formats.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, ((FormatAdapter) formats.getAdapter()).getChecked());
        // Chooses the quality mode, then its middle option.
        activity.findViewById(R.id.rbTranscodQuality).performClick();
        activity.findViewById(R.id.tvIn).performClick();
        assertTrue(activity.findViewById(R.id.tvIn).isSelected());
        // Picking tvIn clears tvHigh, so one option is selected at a time.
        assertFalse(activity.findViewById(R.id.tvHigh).isSelected());

        // the toast helper keeps one Toast for the process, whose text under Robolectric stays the first one it showed
        ReflectionHelpers.setStaticField(DialogToastHelper.class, "toastRef", null);
        // The title-bar export starts the transcode.
        activity.findViewById(R.id.btnRight).performClick();
        // Polls for up to about 60 s, idling the main looper; it stops at the first toast.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // No file is left in the save folder.
        assertEquals(0, out.list().length);
        assertFalse(activity.isFinishing());
    }
}
