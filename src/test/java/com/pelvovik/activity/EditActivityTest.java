/*
 * Drives one end-to-end path under Robolectric. The SDK is set up and a 640x360, 3 s clip is
 * generated. The launcher's Filter entry is answered with that clip as the album's result, and the
 * editor is built from the intent the launcher then starts. The test checks what the editor loaded
 * (one scene, about 3000 ms, one thumbnail, step 7 with the filter menu shown). It then presses
 * export, catches the export-click broadcast, and polls toasts until the export-failed text
 * appears.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AlvaZa;
import com.alvaza.models.MediaObject;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntryHandler;
import com.ve.proxy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void aPickedVideoOpensInTheEditorWhoseExportTheLicenceRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setup runs before any media is generated or wrapped, on a working directory named ve
        // under the app's external files directory.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // The 3000 ms length made here is the value the duration assertion below checks, within 50
        // ms.
        File video = TestMedia.mp4(new File(app.getFilesDir(), "edit.mp4"), 640, 360, 3000, true);
        // The launcher's "Filter": the album, whose pick goes on to the editor under 102.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work the launcher posted during setup run before its menu is used.
        ShadowLooper.idleMainLooper();
        launcher.onMenu(launcher.getString(com.ve.demo.R.string.filter));
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        // The picked path goes back twice, as a string list under album_result and as a
        // MediaObject list under extra_media_list, so either extra the launcher reads holds the
        // clip.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(video.getAbsolutePath())))
                .putParcelableArrayListExtra("extra_media_list",
                        new ArrayList<>(Collections.singletonList(new MediaObject(app, video.getAbsolutePath())))));
        ShadowLooper.idleMainLooper();
        // After the picker, the next activity the launcher starts is the editor, carrying the
        // picked clip.
        Intent opened = shadowOf(launcher).getNextStartedActivity();

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());
        assertEquals(1, editor.sceneList.size());
        assertEquals(3000, editor.totalDuration, 50);
        // the clip's strip on the track, and the editor on the filter menu the launcher's entry asked for
        assertEquals(1, editor.thumbNailGroup.getChildCount());
        assertEquals(7, editor.paramHandler.getStep());
        assertTrue(editor.findViewById(R.id.ll_menu_filter).isShown());

        // The launcher's settings leave the export guide to the host: the click goes to it, and
        // the launcher goes on through its adapter.
        List<String> told = new ArrayList<>();
        // The receiver is registered before the click so the local broadcast the click sends is
        // recorded in told.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter(SdkEntryHandler.ACTION_EXPORT_CLICK));
        editor.findViewById(R.id.btnExport).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(SdkEntryHandler.ACTION_EXPORT_CLICK), told);
        String refused = editor.getString(R.string.export_failed);
        // The refusal does not appear during the click itself. Each round sleeps 50 ms and drains
        // the looper, for at most 1200 rounds (about 60 s), stopping as soon as the latest toast
        // is the export-failed text.
        for (int i = 0; i < 1200 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Drains anything still queued after the toast before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
