package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/** The voice recorder's live waveform: {@link #putValue(int)} takes the input level, 0..100. */
public class WaveformView extends LiveWaveformView {

    public WaveformView(Context context) {
        super(context);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** One {@link #SAMPLE_MS} ms sample at {@code level} (0..100). */
    public void putValue(int level) {
        push(level / 100f);
    }
}
