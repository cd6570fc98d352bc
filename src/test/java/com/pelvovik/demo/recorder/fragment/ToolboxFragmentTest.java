/*
 * Opens the recorder the same way the library tests do, from a bare activity through
 * SdkEntry.audioRecord, and follows the toolbox's audio-to-text entry to the document picker. The
 * test then answers the picker by hand. In the first test it returns a document served by
 * FileLibraryTest.Documents, with a registered input stream. In the second it returns an OK result
 * with no data, and nothing should follow.
 */
package com.pelvovik.demo.recorder.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvaza.VirtualVideoTest;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.activity.RecorderActivityNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/**
 * The voice recorder's toolbox as the launcher's tools page opens it: audio to text's local files
 * open the document picker, and the sound picked there (a document with no path) is copied into
 * the cache and opened in recording to text (ToolboxFragment.onSafResult).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxFragmentTest {

    /**
     * Gives each test a fresh directory for the picked file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void soundPickedForAudioToTextOpensInRecordingToText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Shares FileLibraryTest's document provider; picked must be set before the provider
        // answers its display-name query.
        FileLibraryTest.Documents.picked = VirtualVideoTest.writeWav(folder.newFile("Birds.wav"), 8000, 1, 1);
        Robolectric.setupContentProvider(FileLibraryTest.Documents.class, "test.documents");
        Uri document = Uri.parse("content://test.documents/document/1");
        // Registers the bytes the resolver returns when the document uri is opened.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document,
                new FileInputStream(FileLibraryTest.Documents.picked));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.audioRecord(launcher, 9, null);
        RecorderActivityNew recorder = Robolectric.buildActivity(RecorderActivityNew.class, shadowOf(launcher).getNextStartedActivity()).setup().get();

        recorder.findViewById(R.id.llToolbox).performClick();
        ShadowLooper.idleMainLooper();
        recorder.findViewById(R.id.tv_audio_to_tex).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_local_files).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is the latest activity started for a result, so it is read before the result
        // is answered.
        Intent pick = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(recorder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult convert = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(ConvertToTextActivity.class.getName(), convert.intent.getComponent().getClassName());
        // The conversion screen is started for a result with request code 200.
        assertEquals(200, convert.requestCode);
        File copy = new File(convert.intent.getStringExtra("video_to_text"));
        // The copy lands in the external cache directory under the picked display name, Birds.wav.
        assertEquals(new File(recorder.getExternalCacheDir(), "Birds.wav"), copy);
        // The copy matches the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(FileLibraryTest.Documents.picked.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aPickerResultWithNoDocumentOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.audioRecord(launcher, 9, null);
        RecorderActivityNew recorder = Robolectric.buildActivity(RecorderActivityNew.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();

        recorder.findViewById(R.id.llToolbox).performClick();
        ShadowLooper.idleMainLooper();
        recorder.findViewById(R.id.tv_audio_to_tex).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_local_files).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(recorder).getNextStartedActivityForResult().intent;
        // the picker answers OK but hands back no document
        shadowOf(recorder).receiveResult(pick, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        // With no data uri, nothing further is started for a result.
        assertNull(shadowOf(recorder).getNextStartedActivityForResult());
    }
}
