package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.SelectMediaActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The watermark eraser from the host's album call with the launcher's code: the picked video opens
 * the tool with its region panel; confirming the panel exports, and the export is refused by the
 * licence check; the tool says so, writes nothing and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovewatermarkActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void erasedVideoIsRefusedByTheLicenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.addAvcEncoder();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        File out = folder.newFolder("out");
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder()
                .setSavePath(out.getAbsolutePath()).get(), null);
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        File video = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        SdkEntry.openAlbum(host, SelectMediaActivity.TYPE_ALL, SdkEntry.ALBUM_DEWATERMARK);
        ShadowActivity.IntentForResult toTool = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AlbumToolActivity.class.getName(), toTool.intent.getComponent().getClassName());
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class, toTool.intent).setup().get();
        Intent toAlbum = shadowOf(tool).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(video.getAbsolutePath());
        shadowOf(tool).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        Intent toEraser = shadowOf(tool).getNextStartedActivity();
        assertEquals(RemovewatermarkActivity.class.getName(), toEraser.getComponent().getClassName());

        RemovewatermarkActivity activity = Robolectric.buildActivity(RemovewatermarkActivity.class, toEraser).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the panel opens on a new region: the first confirm keeps it, the second exports
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, out.list().length);
        assertFalse(activity.isFinishing());
    }
}
