/*
 * Plays one audio file at a time through a new MediaPlayer for each call, stopping and releasing
 * the previous player first. It tells the listener when a piece ends or fails to start.
 */
package com.dalrivio.publik.tts;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one spoken piece (a file) at a time; a new piece stops the one playing.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private final OnPlayListener listener;
    private MediaPlayer player;

    public AudioPlayer(OnPlayListener listener) {
        this.listener = listener;
    }

    public void play(String path) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            // On a natural end the player is released before the listener hears of it, so
            // isPlaying is already false at that point.
            mp.setOnCompletionListener(done -> {
                stop();
                if (listener != null) {
                    listener.onCompletion();
                }
            });
            mp.prepare();
            mp.start();
            // Stored only after start succeeds, so a failed file leaves isPlaying false.
            player = mp;
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "play: " + path, e);
            mp.release();
            // A file that cannot be prepared or started is reported as a completion too.
            if (listener != null) {
                listener.onCompletion();
            }
        }
    }

    public boolean isPlaying() {
        return player != null;
    }

    public void stop() {
        MediaPlayer mp = player;
        // Cleared before the release, so the field never points to a released player.
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }
}
