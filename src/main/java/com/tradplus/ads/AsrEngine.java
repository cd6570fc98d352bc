package com.tradplus.ads;

import android.content.Context;

/**
 * A speech recognizer: recognizes the audio file at audioPath and reports the timed text to the
 * listener.
 */
public interface AsrEngine {

    void start(Context context, AsrListener listener, String audioPath);

    void cancel();
}
