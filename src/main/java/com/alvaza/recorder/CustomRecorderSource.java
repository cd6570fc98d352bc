/*
 * Adapts a Recorder to the IRecorderSourceCustom interface so that an external GL view can drive
 * encoding and transmission. initialize writes the frame size into the shared RecorderHub config
 * and sets up transmission on the calling thread's current EGL context. The encode and audio
 * callbacks forward to the Recorder only while it is recording. recycle tears transmission down on
 * the GL thread, and release frees the Recorder and nulls it. After that, each call guarded by the
 * null check returns false, does nothing, or throws.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.recorder.api.IRecorderSourceCustom;

import java.io.File;

class CustomRecorderSource implements IRecorderSourceCustom {
    private Recorder recorder;
    private GLSurfaceView glSurfaceView;
    private int width, height;
    CustomRecorderSource(Context context) {
        recorder = new Recorder(context, 2);
    }

    @Override
    public boolean initialize(GLSurfaceView view, int width, int height) {
        this.glSurfaceView = view;
        this.width = width;
        this.height = height;
        applySize();
        if(recorder != null && view != null) {
            // eglGetCurrentContext returns the context current on the calling thread, so
            // initialize must run on the thread that holds the view's GL context.
            recorder.initializeTransmit(EGL14.eglGetCurrentContext());
            recorder.applyFeatures(null);
        }
        return true;
    }

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        return recorder != null && recorder.isRecording() && recorder.isTransmitting();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {

        if (recorder != null && recorder.isRecording()) {
            recorder.onEncodeDone();
            // elapsedRealtimeNanos exists only from API 17, so older devices get onEncodeDone
            // without a frame time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                recorder.onFrameEncoded(SystemClock.elapsedRealtimeNanos());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] buffer) {
        // A negative result from transmitAudio counts as failure.
        return recorder != null && recorder.isRecording() && recorder.transmitAudio(buffer) >= 0;
    }

    @Override
    public boolean audioMixEncodeAndTransmit(int audioTrackType, byte[] data, float volume, int sample, int channelCount) {
        // A non-positive audioTrackType is rejected without encoding.
        return recorder != null && recorder.isRecording() && audioTrackType > 0 && recorder.transmitAudio(audioTrackType, data, volume, sample, channelCount) >= 0;
    }

    private void applySize() {
        if (recorder != null) {
            // The size goes into the config of the RecorderHub singleton, which other users of the
            // hub also read.
            RecorderHub.getInstance().ensureConfig().setSize(width, height);
            recorder.applyFeatures((SurfaceRenderer) null);
        }
    }


    public void startRecord(String path, String audioFormat, double rate) throws RecorderException {
        if (recorder == null) return;

        // Reapplies the size stored by initialize; before initialize has run, that size is 0 by 0.
        applySize();
        recorder.setParam(path, audioFormat, rate);
        recorder.startRecord();
    }

    /**
     * Ready once initialize has handed in the caller's GL view.
     */
    boolean isReady() {
        return recorder != null && glSurfaceView != null;
    }

    /**
     * Mixes the music file into the recording from the given time (seconds).
     */
    void addMusicSource(String path, String lrcPath, double start) throws RecorderException {
        // A path that is null or not an existing file fails with code -5 before the hub is
        // touched.
        if (recorder == null || path == null || !new File(path).exists()) {
            throw new RecorderException(-5, "Invalid music path: " + path);
        }
        Music music = VirtualVideo.createMusic(path);
        music.setTimelineRange((float) start, 0);
        RecorderHub.getInstance().setMusic(music);
        // Once the hub holds the new music, its music player is pointed at this source's recorder.
        RecorderHub.getInstance().getMusicPlayer().updateRecorder(recorder);
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public boolean stopRecord() {
        return recorder != null && recorder.stopRecord(true);
    }

    @Override
    public void recycle() {


        if (glSurfaceView != null) {
            // The stop runs on the GL thread, where transmission was set up. The lock keeps it
            // from racing release, which nulls recorder under the same monitor.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (CustomRecorderSource.this) {
                        if (recorder != null) {
                            recorder.stopRecord(false);
                            recorder.uninitializeTransmit();
                        }
                    }
                }
            });
            // Cleared at once, so isReady turns false and a second recycle queues nothing.
            glSurfaceView = null;
        }
    }


    void release() {
        synchronized (this) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

}
