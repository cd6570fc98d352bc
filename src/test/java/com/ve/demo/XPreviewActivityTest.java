/*
 * Loads the native engine once per class, writes a synthetic mp4 with VirtualVideoTest and saves
 * it as a work row in DbHelper. The preview is then opened through XPreviewActivity.onPlayVideo
 * from a plain host activity, so the intent under test is the one the app builds. The tests check
 * that the seek bar spans the clip in milliseconds and that playback runs. Delete, through its
 * confirm dialog, must change the row count and the result code. Share must send FileProvider
 * uris, and playback must resume near where it stopped after a pause.
 */
package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.VirtualVideoView;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivityTest;
import com.ve.demo.dbhelper.DbHelper;
import com.ve.demo.model.VideoInfo;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The preview of a saved work: it plays the clip over its whole length, and delete, once
 * confirmed, takes the work off the list and tells the caller. Share hands the work's file to the
 * share sheet, or to the tapped app's share screen when that app is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class XPreviewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // The engine's native library must be loaded before AlvaZa.initialize and the preview's
        // views use it. The JVM keeps it loaded for the process, so once per class is enough.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void playsAWorkAndDeletesIt() throws Exception {
        // The clip is 640 by 360 and 4000 ms long.
        XPreviewActivity activity = open(VirtualVideoTest.writeMp4(folder.newFile("work.mp4"), 640, 360, 4000));
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());

        // The seek bar's maximum equals the clip length in milliseconds: 4000.
        assertEquals(4000, ((SeekBar) activity.findViewById(R.id.sbEditor)).getMax());
        assertTrue(((VirtualVideoView) activity.findViewById(R.id.vvPriview)).isPlaying());

        // the helper's database outlives the app of an earlier test in this process
        int works = db.getVideoList(VideoInfo.VIDEO).size();
        activity.findViewById(R.id.tvDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that deletes, as the finishing and
        // row-count checks below show.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The list is counted before the delete because it may still hold rows from earlier tests,
        // so only the difference of one is checked.
        assertEquals(works - 1, db.getVideoList(VideoInfo.VIDEO).size());
    }

    @Test
    public void shareSendsTheWorkToTheShareSheetOrToTheAppTapped() throws Exception {
        // Sharing needs a FileProvider uri, and getUriForFile accepts only files under the
        // provider's configured folders. So this test writes into the app's external Movies folder
        // instead of the temporary folder.
        File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File video = VirtualVideoTest.writeMp4(new File(movies, "work.mp4"), 640, 360, 4000);
        XPreviewActivity activity = open(video);
        ConvertToTextActivityTest.forgetSharedFolders();
        // This is the uri the activity must put in EXTRA_STREAM, built with the same authority.
        Uri uri = FileProvider.getUriForFile(activity, "com.ve.demo.fileprovider", video);

        activity.findViewById(R.id.tvOther).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the app's package is installed, its button sends straight to that app's
        // ContactPicker component instead of through the chooser.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        activity.findViewById(R.id.tvWhatsApp).performClick();
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), send.getComponent());
        assertEquals("video/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * A saved work in the works' list, previewed as the launcher's works open it.
     */
    private static XPreviewActivity open(File video) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The read permission is granted before opening, so the screen's storage permission check
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        DbHelper db = DbHelper.getInstance(app);
        VideoInfo work = new VideoInfo(video.getAbsolutePath(), 1000, 4000, VideoInfo.VIDEO);
        // insert returns the new row id, which is stored on the work so a later delete finds the
        // same row.
        work.setId((int) db.insert(work));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // onPlayVideo starts the preview for a result from the host. The recorded intent is then
        // built into a real activity.
        XPreviewActivity.onPlayVideo(host, work, 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        XPreviewActivity activity = Robolectric.buildActivity(XPreviewActivity.class, intent).setup().get();
        // Idling runs the posted load and play start before the caller checks the player.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void comingBackGoesOnFromWherePlaybackStopped() throws Exception {
        // The 60000 ms clip gives room to seek to 20. A second preview is built from the first
        // one's intent so a controller is at hand for the lifecycle steps.
        ActivityController<XPreviewActivity> preview = Robolectric.buildActivity(XPreviewActivity.class,
                open(VirtualVideoTest.writeMp4(folder.newFile("work.mp4"), 640, 360, 60000)).getIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        VirtualVideoView player = preview.get().findViewById(R.id.vvPriview);
        player.seekTo(20f);

        // The pause and resume must go on from about 20, within a tolerance of 5, and keep playing
        // instead of starting over from 0.
        preview.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20f, player.getCurrentPosition(), 5f);
        assertTrue(player.isPlaying());
    }
}
