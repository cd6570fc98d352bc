package com.alvaza;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The voice recorder's start goes through the licence check, which the stand-in refuses: nothing
 * is captured and no file is made.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startIsRefusedWithoutALicence() {
        File out = new File(folder.getRoot(), "voice.mp3");
        AudioRecord record = new AudioRecord(44100, 16, 2, 65536);

        assertFalse(record.startRecording(out.getAbsolutePath()));
        assertFalse(record.isRecording());
        assertFalse(record.swtichAudioSource(AudioRecord.CAPTURE_AUDIO_MICROPHONE));
        assertFalse(out.exists());
    }
}
