package com.alvaza.internal.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The voice-over recording: microphone samples are queued, encoded through the engine's encoder
 * (the native stand-in library) and written to the output file in capture order.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFileRecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private volatile int served;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void writesEveryCapturedSampleInOrder() throws Exception {
        // The engine loads its library when it starts; this test starts only the recorder.
        System.loadLibrary("AlvaZa");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // A 44.1 kHz microphone: a read takes as long as its samples last.
                try {
                    Thread.sleep(Math.max(1, size * 1000L / 44100));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = sample(served + i);
                }
                served += size;
                return size;
            }
        });
        File out = folder.newFile("voice.mp3");
        AudioFileRecorder recorder = new AudioFileRecorder(out);
        recorder.start();
        Thread.sleep(400);
        recorder.stop();

        assertTrue(served > 0);
        byte[] bytes = new byte[(int) out.length()];
        try (RandomAccessFile file = new RandomAccessFile(out, "r")) {
            file.readFully(bytes);
        }
        int header = 44;
        assertTrue((bytes.length - header) / 2 >= served);
        for (int i = 0; i < served; i++) {
            short written = (short) ((bytes[header + 2 * i] & 0xff) | (bytes[header + 2 * i + 1] << 8));
            assertEquals("sample " + i, sample(i), written);
        }
    }

    private static short sample(int index) {
        return (short) (index % 2000 - 1000);
    }
}
