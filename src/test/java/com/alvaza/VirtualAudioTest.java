/*
 * Robolectric tests of VirtualAudio. They load the native engine once per class, initialise it
 * before each test with a folder under the app's external files dir, and feed it silent WAVs
 * written by VirtualVideoTest.writeWav. One test checks a music track's length and its export
 * result. The other checks the format that getMediaInfo copies into an AudioConfig.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An audio project (the voice and music tools) from a WAV the test writes: its length, and its
 * export, which the licence check stops (-401).
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualAudioTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void loadEngine() {
        // Loaded once for the class, before any setUp initialises the engine.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test on that test's Robolectric application, so each test starts from
        // an engine initialised afresh.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    @Test
    public void exportOfAMusicIsStoppedByTheLicenceCheck() throws Exception {
        // 16000 Hz, 1 channel, 2 seconds: 16000 x 1 x 2 x 2 = 64000 sample bytes, read back below
        // as a 2 s track.
        File wav = VirtualVideoTest.writeWav(folder.newFile("voice.wav"), 16000, 1, 2);
        VirtualAudio audio = new VirtualAudio(app);
        Music music = audio.addMusic(wav.getAbsolutePath());
        assertEquals(2f, music.getIntrinsicDuration(), 0.01f);

        // Registers block counts for the temp folder, so a free-space query on it during the
        // export returns these figures.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);
        final List<Integer> results = new ArrayList<>();
        audio.export(app, new File(folder.getRoot(), "out.m4a").getAbsolutePath(), new AudioConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                results.add(result);
            }
        });
        // Runs what the export posted to the main looper, so onExportEnd has been called before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing the list's text also checks that onExportEnd ran exactly once.
        assertEquals("[-401]", results.toString());
    }

    @Test
    public void mediaInfoHandsTheExportTheSoundsBitrate() throws Exception {
        // 16000 two-byte mono samples a second: 256000 bits a second
        File wav = VirtualVideoTest.writeWav(folder.newFile("voice.wav"), 16000, 1, 2);
        AudioConfig config = new AudioConfig();
        // getMediaInfo returns the length in seconds and fills config from the file: 64000 sample
        // bytes at 32000 bytes a second give 2 s.
        assertEquals(2f, VirtualAudio.getMediaInfo(wav.getAbsolutePath(), config), 0.01f);
        assertEquals(16000, config.getAudioSampleRate());
        assertEquals(1, config.getAudioNumChannels());
        // the audio params' getBlockAlign reads their bitrate
        assertEquals(256000, config.getAudioConfiguration().getBlockAlign());
    }
}
