package com.dalrivio.publik.tts;

/**
 * Told by {@link AudioPlayer} when a piece it plays has played to its end.
 */
public interface OnPlayListener {
    void onCompletion();
}
