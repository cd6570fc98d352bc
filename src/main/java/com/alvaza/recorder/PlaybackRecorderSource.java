package com.alvaza.recorder;

import android.opengl.EGL14;
import android.os.Build;
import android.os.SystemClock;

import com.tradplus.ads.FileLogger;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.SurfaceRenderer;

/**
 * Records what a VirtualVideoView plays (the hub's mode 1, RecorderCore.setVirtualVideoAndPrepare):
 * the view's renderer feeds the encoder once its GL context is shared with it, one frame for each
 * frame drawn, and the microphone gives the sound as in the camera's recording.
 */
class PlaybackRecorderSource implements SurfaceRenderer.RenderListener,
        AudioRecorder.AudioRecorderCallback {
    private final Recorder recorder;
    private VirtualVideoView view;
    private AudioRecorder audioRecorder;

    PlaybackRecorderSource(VirtualVideoView view) {
        this.view = view;
        recorder = new Recorder(view.getContext(), 1);
        // A recorder error ends the sound capture too; the next start makes a new one.
        recorder.setListener(new Recorder.RecordStatusListener() {
            @Override
            public void onStatus(int status, String message) {
                stopAudio();
            }
        });
        view.setRenderListener(this);
    }

    boolean isAttachedTo(VirtualVideoView v) {
        return view != null && view == v;
    }

    /**
     * The sound capture starts first; when it fails the video is not started and -3 is reported.
     */
    void startRecord(String path, String audioFormat, double rate) throws RecorderException {
        if (recorder.isRecording()) {
            throw new RecorderException(-4, "Recording...");
        }
        recorder.setParam(path, audioFormat, rate);
        recorder.setAudioDisabled(false);
        recorder.setActive(true);
        AudioRecorder audio = null;
        if (RecorderHub.getInstance().ensureConfig().getAudioConfig() != null) {
            try {
                audio = new AudioRecorder(RecorderHub.getInstance().getAudioParams(), this);
                audio.startRecording();
            } catch (RuntimeException e) {
                recorder.setActive(false);
                RecorderHub.getInstance().notifyError(-3,
                        "Audio recorder start failed," + e.getMessage());
                FileLogger.logThrowable(e);
                return;
            }
        }
        audioRecorder = audio;
        recorder.startRecord();
    }

    boolean isRecording() {
        return recorder.isRecording();
    }

    /**
     * The sound stops before the video, so no samples reach a stopped recorder.
     */
    boolean stopRecord() {
        stopAudio();
        return recorder.stopRecord(true);
    }

    Recorder getRecorder() {
        return recorder;
    }

    private void stopAudio() {
        AudioRecorder audio = audioRecorder;
        audioRecorder = null;
        if (audio != null) {
            audio.stopRecording();
        }
    }

    void release() {
        if (recorder.isRecording()) {
            stopRecord();
        }
        if (view != null) {
            view.setRenderListener(null);
            view = null;
        }
        recorder.release();
    }

    @Override
    public void onRendererConfigured(SurfaceRenderer renderer) {
        recorder.applyFeatures(renderer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            recorder.initializeTransmit(EGL14.eglGetCurrentContext());
        }
    }

    @Override
    public void onSizeChanging(SurfaceRenderer renderer, int width, int height) {
        // The recording keeps the size its config gives; the renderer scales into it.
    }

    @Override
    public void onFrameRendered(SurfaceRenderer renderer, long timeMs) {
        if (recorder.isRecording()) {
            recorder.onEncodeDone();
            recorder.onFrameEncoded(SystemClock.elapsedRealtimeNanos());
        }
    }

    @Override
    public int onPrepareFrame(SurfaceRenderer renderer) {
        return 0;
    }

    @Override
    public void onDetached(SurfaceRenderer renderer) {
        recorder.uninitializeTransmit();
    }

    @Override
    public boolean isActive() {
        return recorder.isRecording() && !recorder.isPaused();
    }

    @Override
    public void onAudioData(short[] data, int size) {
        int ret = recorder.audioEncodeAndTransmit(data, size);
        if (ret <= 0) {
            FileLogger.log("Audio encode result:" + ret);
        }
    }

    @Override
    public void onRecordingChanged(boolean recording) {
        recorder.setActive(recording);
    }

    /**
     * Sound capture failed after it started: the recording stops without its end report and -3
     * is reported, as in the camera's recording.
     */
    @Override
    public void onError() {
        recorder.setAudioDisabled(true);
        recorder.setActive(false);
        recorder.stopRecord(false);
        audioRecorder = null;
        RecorderHub.getInstance().notifyError(-3, "Audio recorder start failed,");
    }
}
