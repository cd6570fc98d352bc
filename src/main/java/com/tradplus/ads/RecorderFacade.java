/*
 * Static pass-through to the recorder SDK manager for starting, pausing, resuming and stopping
 * audio recording, and for setting sources, factors, filter and listener. A recording with source
 * 2 or above, or on API level UPSIDE_DOWN_CAKE and later, first goes through VerifyActivity. So
 * does a switch to such a source while no projection is held. The activity's result bundle is
 * passed on, and a null bundle shows a failure toast instead.
 */
package com.tradplus.ads;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.RecSdkManager;
import com.pelvovik.demo.recorder.core.RecSdkService;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;
import com.alvaza.models.MusicFilterType;

public class RecorderFacade {
    public static void resumeRecording(Context context) {
        RecSdkManager.resumeRecording(context);
    }

    public static void release(Context context) {
        RecSdkManager.initialize(context);
    }

    public static boolean isRecording() {
        return RecSdkManager.isRecording();
    }

    public static boolean isPaused() {
        return RecSdkManager.isPaused();
    }

    public static void pause(Context context) {
        RecSdkManager.pauseRecording(context);
    }

    public static void setAppFactor(Context context, int mode) {
        RecSdkManager.setAppFactor(context, mode);
    }

    public static void setListener(RecSdkManager.RecordListener listener) {
        RecSdkManager.setListener(listener);
    }

    public static void setFilter(Context context, MusicFilterType type) {
        RecSdkManager.setMusicFilter(context, type);
    }

    public static void setMicFactor(Context context, int source) {
        RecSdkManager.setMicFactor(context, source);
    }

    public static void startRecording(Context context, AudioRecordConfig config) {

        // Example: source 1 on an older API level records at once with a null bundle; source 1 on
        // UPSIDE_DOWN_CAKE, or source 2 on any level, goes through verification.
        if (config.getAudioSource() < 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            RecSdkManager.startRecording(context, config, null);
        } else {
            // Recording starts from this callback, using the bundle that verification returned.
            VerifyActivity.start(context, bundle -> {
                if (bundle != null) {
                    RecSdkManager.startRecording(context, config, bundle);
                } else {
                    Toast.makeText(context, context.getString(R.string.vemultitrack_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void stopRecording(Context context) {
        RecSdkManager.stopRecording(context);
    }

    public static void switchSource(Context context, int source) {
        // Verification is needed only for sources 2 and above while no projection exists;
        // otherwise the switch goes ahead with a null bundle.
        if (RecSdkService.getProjection() == null && source >= 2) {
            VerifyActivity.start(context, bundle -> {
                if (bundle != null) {
                    RecSdkManager.startWithAudioSource(context, source, bundle);
                } else {
                    Toast.makeText(context, "切换失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            RecSdkManager.startWithAudioSource(context, source, null);
        }
    }
}
