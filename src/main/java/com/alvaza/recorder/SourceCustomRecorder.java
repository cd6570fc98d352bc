/*
 * Feeds a Recorder from a custom render source. Video frames come from a SurfaceRenderer's GL
 * context, and audio comes either from an AudioRecordThread microphone capture or from samples and
 * buffers that the view delivers. The renderer callbacks drive the lifecycle: onSurfaceReady
 * initializes once, attaching the current EGL context and video size, and then begins video.
 * onFrameAvailable writes a frame stamped with elapsedRealtimeNanos, and onSurfaceDestroyed stops
 * audio and tears everything down. setFilter configures a filter or the audio mix and starts
 * audio, or only sets pendingStart while no context is attached, leaving initialize to finish the
 * start.
 */
package com.alvaza.recorder;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.opengl.EGL14;
import android.os.Build;
import android.os.SystemClock;

import com.tradplus.ads.FileLogger;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.IRecorderSourceCustom;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class SourceCustomRecorder implements IRecorderSourceCustom, AudioRecordThread.AudioDataListener,
        SurfaceRenderer.RendererStateListener,
        EnhanceVideoEditor.AudioSampleListener {
    private final Recorder recorder;
    /**
     * Set after the first releaseAudio teardown; later calls see it and skip the Recorder
     * teardown.
     */
    private final AtomicBoolean released;
    /**
     * Read once from the registry config at construction, so later changes to that config do not
     * affect this instance.
     */
    private final boolean audioEnabled;
    private VirtualVideoView virtualView;
    private GL2ViewBase glView;
    private int backgroundColor = Color.BLACK;
    /**
     * True only after attachContext succeeded. It decides whether setFilter starts audio right
     * away or defers the start.
     */
    private boolean initialized;
    // set when recording is requested before the GL context is ready
    private boolean pendingStart;
    private AudioRecordThread audioThread;

    SourceCustomRecorder() {
        recorder = new Recorder(2);
        // On a recorder error the microphone capture is stopped and dropped, so the next
        // startAudioRecord builds a fresh thread.
        recorder.setErrorListener(new Recorder.ErrorListener() {
            @Override
            public void onError(int what, String info) {
                if (null != audioThread) {
                    audioThread.stopCapture();
                    audioThread = null;
                }
            }
        });
        released = new AtomicBoolean(false);
        audioEnabled = RecorderRegistry.instance().getConfig().isEnableAudioRecorder();
    }

    public SourceCustomRecorder(VirtualVideoView m) {
        this();
        if (null != m) {
            // Registers for renderer state and audio-data callbacks; recycle and
            // onSurfaceDestroyed undo both registrations.
            m.getInternalView().setRendererStateListener(this);
            m.getInternalView().setAudioDataCallbackListener(this);
        }
        virtualView = m;
    }


    private void startAudioRecord() {
        // The flags are reset first so that an earlier stop or failure does not block the new
        // start.
        recorder.setAudioStopped(false);
        recorder.setAudioReady(true);
        // Three cases. With an audio config and no thread yet, a new capture starts. With a thread
        // that is already recording, only the recorder's audio side starts. Otherwise nothing
        // happens.
        if (null != RecorderRegistry.instance().getConfig().getAudioConfig()
                && null == audioThread) {
            try {
                audioThread = new AudioRecordThread(RecorderRegistry.instance().getConfig().getAudioConfig(), SourceCustomRecorder.this);
                audioThread.startCapture();
                recorder.startAudio();
            } catch (RuntimeException | RecorderException io) {
                recorder.setAudioReady(false);
                recorder.setAudioFinished(false);
                audioThread = null;
                RecorderRegistry.instance().reportError(-3, "Audio recorder start failed," + io.getMessage());
                FileLogger.logThrowable(io);
            }
        } else if (null != audioThread && audioThread.isRecording()) {
            try {
                recorder.startAudio();
            } catch (RecorderException e) {
                RecorderRegistry.instance().reportError(-4, "Audio recorder start failed," + e.getMessage());
            }
        }
    }

    private void releaseAudio() {
        if (!released.get()) {
            synchronized (this) {
                recorder.stopAudio();
                recorder.uninitializeTransmit();
                recorder.release();
            }
            released.set(true);
        }
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] data) {
        // Data written before the recorder starts is discarded and reported as false; a negative
        // write result also gives false.
        return recorder.isStarted() && recorder.writeAudio(data) >= 0;
    }

    @Override
    public boolean audioMixEncodeAndTransmit(int source, byte[] data, float gainRatio, int sampleFormat, int sampleRate) {
        // Source ids of zero or below are refused without writing anything.
        return recorder.isStarted() && (source > 0) && recorder.writeMixAudio(source, data, gainRatio
                , sampleFormat, sampleRate) >= 0;
    }


    @Override
    public int onSurfaceReady(SurfaceRenderer r) {
        // Only the first ready surface initializes; later calls just begin video again.
        if (!initialized) {
            initialize(r.getView(), r.getWidth(), r.getHeight());
        }
        videoEncodeAndTransmitBegin();
        return 0;
    }

    @Override
    public void setPause(boolean isPause) {
        recorder.setPaused(isPause);
    }

    public void syncMute() {
        if (null != recorder) {
            recorder.setAudioStopped(RecorderRegistry.instance().isAudioPaused());
        }
    }

    public boolean isAudioActive() {
        return null != recorder && audioEnabled && recorder.isAudioActive();
    }

    public boolean stopAudioRecord() {
        if (null != audioThread) {
            audioThread.stopCapture();
            audioThread = null;
        }
        return null != recorder && recorder.setAudioFinished(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean initialize(GL2ViewBase v, int width, int height) {
        this.glView = v;
        RecorderRegistry.instance().getConfig().setSourceSize(width, height);
        // Detaches any earlier surface renderer before the new context is attached.
        recorder.setSurfaceRenderer((SurfaceRenderer) null);
        if (null != v) {
            // eglGetCurrentContext returns the context current on the calling thread, so attaching
            // only succeeds when initialize runs on the render thread.
            initialized = recorder.attachContext(EGL14.eglGetCurrentContext());
            recorder.setVideoSize(width, height);
            // Reports 1 when the context was attached and -1 otherwise.
            RecorderRegistry.instance().notifyVideoState(initialized ? 1 : -1, null);
            // Completes a start that setFilter deferred while no context was attached.
            if (initialized && pendingStart) {
                if (audioEnabled) {
                    startAudioRecord();
                } else {
                    try {
                        recorder.startAudio();
                    } catch (RecorderException e) {
                        RecorderRegistry.instance().reportError(e.getCode(), e.getMessage());
                    }
                }
                pendingStart = false;
            }
        }
        return initialized;
    }

    @Override
    public void recycle() {
        // Audio capture is stopped first, so no more samples arrive while the recorder is being
        // released.
        stopAudioRecord();
        if (null != glView) {
            // release on the GL thread
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseAudio();
                }
            });
            glView = null;
        } else {
            releaseAudio();
        }
        if (null != virtualView) {
            virtualView.getInternalView().setRendererStateListener(null);
            virtualView.getInternalView().setAudioDataCallbackListener(null);
            virtualView = null;
        }
    }

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        return recorder.beginVideo();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        // Pushes the color that onFrameAvailable cached from the renderer before every frame
        // write.
        recorder.setBackgroundColor(backgroundColor);
        if (recorder.isStarted()) {
            // Writes a null frame stamped with the current monotonic time in nanoseconds; nothing
            // is written before the recorder starts.
            recorder.writeVideoFrame(null, SystemClock.elapsedRealtimeNanos());
        }
        return true;
    }


    public void setFilter(String id, String fragment, double speed) throws RecorderException {
        // This id switches the recorder to mixing the registry's mix audio, with no surface
        // renderer, instead of applying a shader filter.
        if ("PATH_FUN_MIXAUDIO".equals(id)) {
            recorder.setSurfaceRenderer((SurfaceRenderer) null);
            recorder.setAudioMix(RecorderRegistry.instance().getMixAudio());
        } else {
            recorder.setFilter(id, fragment, speed);
        }
        // Without an attached context the start is deferred, and initialize picks it up once
        // attachContext succeeds.
        if (!initialized) {
            pendingStart = true;
            return;
        }
        if (audioEnabled) {
            startAudioRecord();
        } else {
            recorder.startAudio();
        }
    }

    @Override
    public void onAudioFailed() {
        recorder.setAudioStopped(true);
        recorder.setAudioReady(false);
        recorder.setAudioFinished(false);
        RecorderRegistry.instance().reportError(-3, "Audio recorder start failed,");
        audioThread = null;
    }

    public void applyConfig() {
        Recorder r = this.recorder;
        if (null != r) {
            // Camera facing is passed to the recorder as the enum's ordinal.
            r.setCameraFacing(RecorderRegistry.instance().getCameraFacing().ordinal());
            r.setOrientation(RecorderRegistry.instance().getOrientation());
        }
    }

    @Override
    public boolean isRecording() {
        Recorder r = this.recorder;
        return r != null && r.isStarted();
    }

    @Override
    public void onSurfaceCreated(SurfaceRenderer r) {
    }

    @Override
    public void onSurfaceChanged(SurfaceRenderer r, int width, int height) {
    }

    @Override
    public void onFrameAvailable(SurfaceRenderer r, long presentationTimeUs) {
        backgroundColor = r.getBackgroundColor();
        videoEncodeAndTransmitEnd();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceRenderer r) {
        if (recorder.isStarted()) {
            stopAudioRecord();
        }
        releaseAudio();
        if (null != virtualView) {
            virtualView.getInternalView().setRendererStateListener(null);
            virtualView.getInternalView().setAudioDataCallbackListener(null);
            virtualView = null;
        }
        glView = null;
    }

    @Override
    public void onAudioSamples(short[] data, int size) {
        int ret = recorder.audioEncodeAndTransmit(data, size);
        // A result of zero or below is only logged, with the message for that code; nothing else
        // reacts to it.
        if (ret <= 0) {
            com.alvaza.internal.editor.utils.LogUtil.d("SourceCustomRecorder", "Audio encode failed," + RecorderErrorCode.fromCode(ret).message);
        }
    }

    @Override
    public void onBufferReady(int index, int sampleRate, ByteBuffer buffer) {
        // Buffers from the view are mixed as source 1 with a gain of 1.0.
        recorder.writeMixAudio(1, buffer, 1.0f
                , sampleRate, index);
    }

    /**
     * Passes the flag to the recorder as its paused state; it is ignored when audio recording was
     * disabled at construction.
     */
    public void setAudioEnabled(boolean paused) {
        if (null != recorder && audioEnabled) {
            recorder.setAudioPaused(paused);
        }
    }
}
