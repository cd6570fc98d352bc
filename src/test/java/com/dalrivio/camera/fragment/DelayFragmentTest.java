/*
 * Checks the delay panel's hand-off to its listener: the panel shows the listener's duration at
 * the bar's right end, and each tap on the confirm button reports a countdown and a start time.
 * The first tap goes out with the panel untouched; the second comes after moving the bar and
 * picking the ten-second option.
 */
package com.dalrivio.camera.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivio.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DelayFragmentTest {

    @Test
    public void sureGivesTheCountdownAndTheStartOnTheBar() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Holds the last countdown and start the panel reported; -1 means the listener has not
        // been called yet.
        final int[] applied = {-1, -1};
        DelayFragment fragment = DelayFragment.newInstance();
        fragment.setListener(new DelayFragment.OnDelayListener() {
            @Override
            public void onDelayApplied(int time, int start) {
                applied[0] = time;
                applied[1] = start;
            }

            @Override
            public int getDuration() {
                // A 20000 ms clip, which the panel is expected to show as "20s" at the bar's end.
                return 20000;
            }

            @Override
            public void onSure() {
            }
        });
        // commitNow adds the fragment at once, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        assertEquals("20s", ((TextView) root.findViewById(R.id.tvRight)).getText().toString());

        // With nothing changed, the test expects a countdown of 3 and a start equal to the whole
        // 20000 ms duration.
        root.findViewById(R.id.ivSure).performClick();
        assertEquals(3, applied[0]);
        assertEquals(20000, applied[1]);

        SeekBar bar = root.findViewById(R.id.sbar);
        // A progress of 5 is expected to come back as a start of 5000, so each step of the bar
        // counts as one second in milliseconds.
        bar.setProgress(5);
        ((RadioGroup) root.findViewById(R.id.rgDelay)).check(R.id.rb10);
        root.findViewById(R.id.ivSure).performClick();
        // Runs anything the click posted to the main thread before the second result is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(10, applied[0]);
        assertEquals(5000, applied[1]);
    }
}
