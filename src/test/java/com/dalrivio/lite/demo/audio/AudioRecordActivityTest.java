/*
 * Tests the voice recorder reached through SdkEntry.openAlbum with the voice effects code. Each
 * test calls open() once, which initialises the SDK, grants the microphone permission and opens
 * the activity from the host's started intent. The effect, noise and volume tests change a panel,
 * then record() taps record and reads the AudioRecordConfig from the intent that starts
 * RecSdkService. The files test preloads the record store in shared preferences, and the last test
 * answers the permission request with a denial. folder, drag and laidOut come from
 * EditorPanelTest, and release runs after each test.
 */
package com.dalrivio.lite.demo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MusicFilterType;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.demo.audio.bean.RecordAudioInfo;
import com.dalrivio.lite.demo.audio.bean.RecordList;
import com.dalrivio.lite.demo.audio.fragment.AudioNSFragment;
import com.dalrivio.lite.demo.audio.fragment.VolumeFragment;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.RecSdkManager;
import com.pelvovik.demo.recorder.core.RecSdkService;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.utils.ParcelableUtils2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The voice effects tool (code 3004) opens the voice recorder; the effect picked in its effect panel,
 * the noise level of its noise panel and the microphone level of its volume panel go with the
 * microphone recording it starts (refused the microphone, it closes); its files tab lists the
 * recordings kept and opens one's preview.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest extends EditorPanelTest {

    /**
     * Releases RecSdkManager's state for the application, so a recording session does not carry
     * into the next test.
     */
    @After
    public void release() {
        RecSdkManager.release(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pickedEffectGoesWithTheRecording() {
        AudioRecordActivity activity = open();
        // Opens the effect panel.
        activity.findViewById(R.id.btnEffect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = activity.findViewById(R.id.rv);
        // Twelve effects are listed.
        assertEquals(12, effects.getAdapter().getItemCount());
        // Measures and lays out the list; findViewHolderForAdapterPosition returns null for items
        // not laid out.
        effects.measure(0, 0);
        effects.layout(0, 0, 1000, 200);
        // The effect at position 1 is the boy filter.
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();

        AudioRecordConfig config = record(activity);
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, config.getMusicFilterType());
        // 1 is MediaRecorder.AudioSource.MIC.
        assertEquals(1, config.getAudioSource());
    }

    @Test
    public void noiseLevelDraggedToTheEndGoesWithTheRecording() {
        AudioRecordActivity activity = open();
        // Opens the noise panel.
        activity.findViewById(R.id.btnNs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the bar's end is the strongest suppression (level 3); sure closes the panel
        SeekBar bar = laidOutBar(activity.findViewById(R.id.nsLevel));
        // From the middle of the 400 px bar to its right end.
        drag(bar, 200, 400);
        activity.findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The noise panel is gone after sure.
        assertFalse(shown(activity, AudioNSFragment.class));

        assertEquals(3, record(activity).getNsLevel());
    }

    @Test
    public void micLevelDraggedToTheStartGoesWithTheRecording() {
        AudioRecordActivity activity = open();
        // The right title-bar button opens the volume panel.
        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = laidOutBar(activity.findViewById(R.id.sbar));
        // the panel shows the level the recording would start with
        assertEquals(80, bar.getProgress());
        // From the middle to the left end, level 0.
        drag(bar, 200, 0);
        // Back closes the volume panel, and the level is kept.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(activity, VolumeFragment.class));

        assertEquals(0, record(activity).getMICFactor());
    }

    @Test
    public void filesTabListsTheKeptRecordingAndOpensItsPreview() throws Exception {
        // The recording file must exist, since records whose file is gone are dropped
        // (AudioDbManagerTest).
        Application app = RuntimeEnvironment.getApplication();
        File kept = folder.newFile("AUDIO_1.m4a");
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        RecordList stored = new RecordList(new ArrayList<>(Arrays.asList(
                new RecordAudioInfo(kept.getAbsolutePath(), 3000, kept.getName(), 1L))));
        // Stores the marshalled list in the preferences file and key the records are read from,
        // before the activity opens.
        app.getSharedPreferences("AudioDBManager", 0).edit().putString("_audio_list", ParcelableUtils2.marshall(stored)).commit();
        AudioRecordActivity activity = open();

        activity.findViewById(R.id.cbFiles).performClick();
        // Lets 300 ms of the tab switch's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View files = activity.findViewById(R.id.audioListParant);
        assertEquals(View.VISIBLE, files.getVisibility());
        RecyclerView list = laidOut(files.findViewById(R.id.rv));
        // The one stored recording is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(kept.getName(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // Tapping the row starts the preview from the application context, so the started activity
        // is read from the application's shadow.
        row.performClick();

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the recording's path.
        assertEquals(kept.getAbsolutePath(), preview.getStringExtra("action_path"));
        activity.findViewById(R.id.cbRecord).performClick();
        // The record tab hides the files list again.
        assertEquals(View.GONE, files.getVisibility());
    }

    @Test
    public void recordRefusedTheMicrophoneClosesTheRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        AudioRecordActivity activity = open();
        // Withdrawn after open(), which granted it, so the tap below has to ask again.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btnAudioRecorder).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the microphone permission is asked for.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        // Answers the request as a denial.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // The denial closes the recorder before any recording service starts.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The recorder as the host's album call with the voice effects code opens it. */
    private static AudioRecordActivity open() {
        // Initialises the SDK with credential strings and an empty callback.
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // Granted up front, so record() starts the service without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the album with the voice effects code; the host is expected to start
        // AudioRecordActivity for a result.
        SdkEntry.openAlbum(host, 1, SdkEntry.ALBUM_VOICE_EFFECT);
        Intent toRecorder = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecordActivity.class.getName(), toRecorder.getComponent().getClassName());
        return Robolectric.buildActivity(AudioRecordActivity.class, toRecorder).setup().get();
    }

    /** The record button tapped: the settings the recording service is started with. */
    private static AudioRecordConfig record(AudioRecordActivity activity) {
        activity.findViewById(R.id.btnAudioRecorder).performClick();
        // The tap starts the recording service from the application context.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecSdkService.class.getName(), start.getComponent().getClassName());
        // The settings travel as a Serializable under "intent_extra_rec_config".
        return (AudioRecordConfig) start.getSerializableExtra("intent_extra_rec_config");
    }

    /**
     * Fixes the bar at 400x48 px, so a drag x maps onto the bar: 0 is the start, 200 the middle
     * and 400 the end.
     */
    private static SeekBar laidOutBar(SeekBar bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 48);
        return bar;
    }

    /**
     * True if any fragment the activity's fragment manager holds is of the given type; a closed
     * panel leaves none.
     */
    private static boolean shown(AudioRecordActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }
}
