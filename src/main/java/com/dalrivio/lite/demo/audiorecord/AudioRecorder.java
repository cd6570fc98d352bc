/*
 * Passes the voice recorder's calls through to the static RecSdkManager. start and setAudioSource
 * share one rule: sources below 2 go straight through with a null bundle. Other sources first open
 * VerifyActivity, and only a non-null bundle from its callback is passed on. init is meant to run
 * before the other calls reach the service.
 */
package com.dalrivio.lite.demo.audiorecord;

import android.content.Context;

import com.alvaza.models.MusicFilterType;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.RecSdkManager;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;

/**
 * The voice recorder's calls, on the audio record service (RecSdkManager). Sources 2 and 3 take
 * the sound the device plays, which needs the screen-capture consent first; without it nothing
 * starts (or the source stays as it was).
 */
public class AudioRecorder {

    /**
     * Only static methods, so it is never instantiated.
     */
    private AudioRecorder() {
    }

    public static void init(Context context) {
        RecSdkManager.initialize(context);
    }

    public static void setRecordListener(RecSdkManager.RecordListener listener) {
        RecSdkManager.setListener(listener);
    }

    public static boolean isRecording() {
        return RecSdkManager.isRecording();
    }

    public static boolean isPaused() {
        return RecSdkManager.isPaused();
    }

    public static void start(Context context, AudioRecordConfig config) {
        // Sources 0 and 1 need no consent and start at once with no bundle.
        if (config.getAudioSource() < 2) {
            RecSdkManager.startRecording(context, config, null);
        } else {
            VerifyActivity.start(context, bundle -> {
                // A null bundle means no consent was given, and nothing is started.
                if (bundle != null) {
                    RecSdkManager.startRecording(context, config, bundle);
                }
            });
        }
    }

    public static void stop(Context context) {
        RecSdkManager.stopRecording(context);
    }

    public static void pause(Context context) {
        RecSdkManager.pauseRecording(context);
    }

    public static void resume(Context context) {
        RecSdkManager.resumeRecording(context);
    }

    public static void setAudioSource(Context context, int audioSource) {
        // Switching the source follows the same rule as start: below 2 directly, otherwise only
        // once VerifyActivity returns a bundle.
        if (audioSource < 2) {
            RecSdkManager.startWithAudioSource(context, audioSource, null);
        } else {
            VerifyActivity.start(context, bundle -> {
                if (bundle != null) {
                    RecSdkManager.startWithAudioSource(context, audioSource, bundle);
                }
            });
        }
    }

    /**
     * Factors are passed on as given, with no range check here.
     */
    public static void setMicFactor(Context context, int factor) {
        RecSdkManager.setMicFactor(context, factor);
    }

    public static void setAppFactor(Context context, int factor) {
        RecSdkManager.setAppFactor(context, factor);
    }

    public static void setMusicFilter(Context context, MusicFilterType type) {
        RecSdkManager.setMusicFilter(context, type);
    }
}
