/*
 * Loads the native engine, initialises it, allows overlays and writes a 3000 ms, 720 by 1280 mp4.
 * It then sends the record-success broadcast through LocalBroadcastManager with that path. The
 * last view added to the shadow window manager is taken as the result window. Its play button must
 * save the recording under the "_sr" kind, start XPreviewActivity from the application and remove
 * the window.
 */
package com.ve.demo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.ve.demo.R;
import com.ve.demo.XPreviewActivity;
import com.ve.demo.dbhelper.DbHelper;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen recorder's end, announced as its recorder announces it, reaches the receiver the app registers: the
 * floating result window shows, and its play keeps the recording in the app's list and opens the player on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MySRReceiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // The native library is loaded once per class. It must be in place before
        // AlvaZa.initialize below.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void aRecordingsWindowPlayKeepsItAndOpensThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // Settings.canDrawOverlays must report true for a floating window to be added.
        ShadowSettings.setCanDrawOverlays(true);
        String video = VirtualVideoTest.writeMp4(folder.newFile("screen.mp4"), 720, 1280, 3000).getAbsolutePath();

        // the broadcast manager, a singleton, hands its receivers the application of the JVM's first test: this one's
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // The singleton's first context is kept so it can be put back, because the manager
        // outlives this test's application.
        Context first = ReflectionHelpers.getField(broadcasts, "mAppContext");
        // With this test's application in place, receivers add their window to this app's window
        // manager, and the activity they start is recorded on shadowOf(app).
        ReflectionHelpers.setField(broadcasts, "mAppContext", app);
        broadcasts.sendBroadcast(new Intent("action_sr_record_success")
                .putStringArrayListExtra("param_sr_path", new ArrayList<>(Collections.singletonList(video))));
        // LocalBroadcastManager delivers through a main-looper handler, so the receiver only runs
        // during this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The first context is restored right after delivery, leaving the singleton as it was.
        ReflectionHelpers.setField(broadcasts, "mAppContext", first);

        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The result window is the last view added to the window manager.
        View window = shown.get(shown.size() - 1);
        assertEquals(app.getString(R.string.sr_record_success), ((TextView) window.findViewById(R.id.tvSrInfo)).getText().toString());

        window.findViewById(R.id.ivPlayerState).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play must have stored the recording under the "_sr" kind, matched by its path.
        assertTrue(DbHelper.getInstance(app).getVideoList("_sr").stream().anyMatch(info -> video.equals(info.getPath())));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(XPreviewActivity.class.getName(), player.getComponent().getClassName());
        // After play, the result window is no longer among the window manager's views.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(window));
    }
}
