/*
 * Checks two live waveform views under Robolectric. The voice recorder's view turns each pushed
 * value into 50 ms of recorded time, draws once laid out with its timeline at the bottom, and
 * drops to zero on deleteAll. The text recorder's view skips amplitudes while it is paused. It
 * reports its length to a listener, both as samples arrive and again on reset.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvovik.demo.text.widget.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recorders' live waveforms count 50 ms a sample and tell the text recorder its length. */
@RunWith(RobolectricTestRunner.class)
public class WaveformViewsTest {

    @Test
    public void voiceRecorderWaveCountsItsSamples() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.pelvovik.ui.WaveformView wave = new com.pelvovik.ui.WaveformView(activity);
        wave.setTimelineInBottom(true);
        for (int i = 0; i < 30; i++) {
            // Thirty values, rising by 4 from 0, so each sample is counted as 50 ms.
            wave.putValue(i * 4);
        }
        // 30 samples × 50 ms = 1500 ms.
        assertEquals(1500, wave.getPushedDuration());
        wave.layout(0, 0, 400, 120);
        // Drawn into a bitmap of the same 400x120 size as its layout; the test only needs the draw
        // to finish without throwing.
        wave.draw(new Canvas(Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888)));
        wave.deleteAll();
        assertEquals(0, wave.getPushedDuration());
    }

    @Test
    public void textRecorderWaveSkipsPausedSamplesAndReportsTheLength() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveformView wave = new WaveformView(activity);
        final long[] time = {-1};
        // One-element arrays let the anonymous listener write results that the test then reads
        // back.
        final boolean[] canRecord = {false};
        wave.setListener(new WaveformView.WaveformListener() {
            @Override
            public void onDrag() {
            }

            @Override
            public void onTime(long t) {
                time[0] = t;
            }

            @Override
            public void onCanRecording(boolean can) {
                canRecord[0] = can;
            }
        });
        // This amplitude arrives before the pause is lifted, so it leaves no wave data.
        wave.addAmplitude(60);
        assertFalse(wave.hasWaveData());
        wave.setRecordingPause(false);
        // Lifting the pause tells the listener that recording can go on.
        assertTrue(canRecord[0]);
        wave.addAmplitude(60);
        wave.addAmplitude(90);
        // Two samples at 50 ms each give 100 ms, and the listener hears the same length the view
        // reports.
        assertEquals(100, time[0]);
        assertEquals(100, wave.getDuration());
        wave.reset();
        // Reset reports a length of zero to the listener.
        assertEquals(0, time[0]);
        assertFalse(wave.hasWaveData());
    }
}
