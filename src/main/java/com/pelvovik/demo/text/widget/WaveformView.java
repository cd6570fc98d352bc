package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.pelvovik.ui.LiveWaveformView;

/**
 * The text-animation recorder's waveform: {@link #addAmplitude(int)} takes the microphone peak
 * in decibels (0..90); the listener hears the recorded length after each sample.
 */
public class WaveformView extends LiveWaveformView {

    /** What the screen hears from the waveform. */
    public interface WaveformListener {
        /** The user dragged the waveform. */
        void onDrag();

        /** The recorded length, ms, after a sample was added. */
        void onTime(long time);

        /** Whether recording may go on (false while paused). */
        void onCanRecording(boolean canRecording);
    }

    private static final float MAX_DB = 90f;

    private WaveformListener listener;

    public WaveformView(Context context) {
        super(context);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** One sample at {@code db} decibels; ignored while paused. */
    public void addAmplitude(int db) {
        if (isRecordingPause()) {
            return;
        }
        push(Math.max(0, db) / MAX_DB);
        if (listener != null) {
            listener.onTime(getDuration());
        }
    }

    /** The recorded length, ms. */
    public long getDuration() {
        return getPushedDuration();
    }

    /** Drops the recording's waveform (a new take). */
    public void reset() {
        deleteAll();
        if (listener != null) {
            listener.onTime(0);
        }
    }

    @Override
    public void setRecordingPause(boolean pause) {
        super.setRecordingPause(pause);
        if (listener != null) {
            listener.onCanRecording(!pause);
        }
    }
}
