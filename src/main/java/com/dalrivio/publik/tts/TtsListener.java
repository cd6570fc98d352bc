package com.dalrivio.publik.tts;

/**
 * The subtitle panel's listener on {@link TtsManager}: the panel's own (empty) one hears nothing
 * beyond what the manager's flags and player show.
 */
public interface TtsListener {
}
