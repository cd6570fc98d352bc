/*
 * Composes the recorder preview from an ordered list of visual layers and drives it frame by
 * frame. processFrame derives a millisecond timestamp and throttles it to the configured frame
 * rate. It then draws fragments into a render node and pushes the timestamp to the player, effect,
 * timer, particle and music layers. Finally it submits the layers' M snapshot to the native
 * preview and, outside simulated recording, to the Recorder. Recording time comes from a local
 * clock divided by speed when simulated, and otherwise from the hub duration plus the recorder's
 * status. Native work goes through native_applyFeature with an integer feature code.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.SurfaceTextureProvider;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.RecorderFragmentManager;
import com.alvaza.recorder.modal.RecorderGroup;
import com.alvaza.recorder.modal.PlaybackListener;
import com.alvaza.recorder.modal.RecorderVisual;
import com.alvaza.recorder.modal.VideoConfig2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecorderPreviewUtil {

    /**
     * Native handle. release calls native_release only while it is nonzero and then zeroes it, so
     * a second release from finalize skips the native part.
     */
    private long m_lNativeContext;
    private RecorderVisual.FilterVisual filterVisual;

    /**
     * -1 means not yet anchored. It is set on the first simulated-recording frame and restored by
     * setRecording(false).
     */
    private long recordStartTime = -1;
    private Handler handler;
    private Recorder recorder;
    private int frameIndex;
    private boolean recording;
    /**
     * Snapshot of each layer's visual in list order. It is rebuilt on every add or remove and
     * passed to native code and to the Recorder.
     */
    private M[] mediaItems;
    private RecorderVisual watermarkVisual;
    private RecorderFragmentManager fragmentManager;
    private BlendEffectManager effectManager;
    private FilterEffectManager playerLayer;
    private MediaObjectManager timerLayer;
    private RecorderParticleManager particleManager;
    private RecorderGroup compositeLayer;
    private List<RecorderVisual> layers;

    private RenderNode renderNode;

    /**
     * Hands the preview the renderer that shows it (feature 7), when that renderer is made after
     * this helper; the renderer's captured frames are the preview's output.
     */
    public void setRenderer(SurfaceRenderer surfaceRenderer) {
        native_applyFeature(7, 0, 0, surfaceRenderer);
    }

    public void setSize(int width, int height) {
        VideoConfig2 videoConfig = RecorderHub.getInstance().ensureConfig().getVideoConfiguration();
        // The native side gets the video configuration's size, while the fragment manager gets the
        // width and height passed in.
        native_applyFeature(2, videoConfig.getWidth(), videoConfig.getHeight(), renderNode);
        fragmentManager.setSize(width, height);
        List<ShaderParams> shaderParamses = EnhanceVideoEditor.getAllFilters();
        if (shaderParamses.size() > 0) {
            byte[][] bytes = new byte[shaderParamses.size()][];
            int i=0;
            for (ShaderParams sp : shaderParamses) {
                // A shader read from its files (no script) has no key: an empty entry keeps its
                // place.
                bytes[i++] = sp.getKey() == null ? new byte[0] : sp.getKey().getBytes();
            }
            // Sent only when at least one filter exists; each key is encoded with the platform
            // default charset.
            native_applyFeature(4, 0, 0, bytes);
        }

    }

    /**
     * One-second frame counter that simulated recording uses to report a frame rate.
     */
    private long lastSecondTime = 0;
    private int frameTime_ = 0;
    private int frameRate_ = 0;

    private long calcRecordingTime(long recordingTime) {
        if (getConfig().isEnableSimulateRecord()) {
            if (isRecording() && recordStartTime == -1) {
                recordStartTime = recordingTime;

                frameTime_ = 0;
                lastSecondTime = 0;
            }
            // Once at least a second has passed since the last window, the frames counted become
            // frameRate_ and counting restarts; the frame that closes the window is not itself
            // counted.
            if ((int) ((recordingTime - lastSecondTime) / 1000) >= 1) {
                lastSecondTime = recordingTime;
                frameRate_ = frameTime_;

                frameTime_ = 0;
            } else {
                frameTime_++;
            }
            // Elapsed time scaled by speed; for example, a start of 2000, now 8000 and speed 2
            // give 3000.
            long recordingTimeUtil = (long) ((recordingTime - recordStartTime) / speed);

            if (frameRate_ > 0) {
                // The reported rate never exceeds the configured frame rate.
                frameRate_ = Math.min(frameRate_, RecorderHub.getInstance().ensureConfig().getVideoFrameRate());
                RecorderHub.getInstance().postStatus((int) recordingTimeUtil, frameRate_);
            }
            return recordingTimeUtil;
        } else {
            if (recorder != null) {
                return RecorderHub.getInstance().getDuration() + recorder.getStatus();
            }
            return 0;
        }
    }

    public boolean isRecording() {
        if (getConfig().isEnableSimulateRecord()) {
            return recording;
        } else if (null != recorder) {
            return recorder.isRecording();
        }
        return false;
    }

    void setRecording(boolean recording) {
        if (recording) {
            this.recording = true;
        } else {
            this.recording = false;
            // Resetting the anchor lets the next recording start its own clock.
            recordStartTime = -1;
        }
    }

    private double speed = 1.0f;
    /**
     * Read by media sources to decide whether to pause while recording.
     */
    private int maxFrameCount = Integer.MAX_VALUE;

    /**
     * The speed is kept for calcRecordingTime and also pushed to the speed-aware layers.
     */
    void setSpeed(double speed) {
        this.speed = speed;
        changeSpeed(speed);
    }

    public void setMaxFrameCount(int maxFrameCount) {
        this.maxFrameCount = maxFrameCount;
    }

    public int getMaxFrameCount() {
        return maxFrameCount;
    }

    public RecorderPreviewUtil(final Context context, final SurfaceRenderer surfaceRenderer, Recorder recorder, Handler handler) {
        this.handler = handler;
        layers = new ArrayList<>();
        effectManager = new BlendEffectManager(RecorderPreviewUtil.this);
        playerLayer = new FilterEffectManager(RecorderPreviewUtil.this);
        timerLayer = new MediaObjectManager(RecorderPreviewUtil.this);
        particleManager = new RecorderParticleManager(RecorderPreviewUtil.this);
        fragmentManager = RecorderVisual.createFragmentManager(0, 0, RecorderPreviewUtil.this);
        fragmentManager.setVisible(false);
        addLayer(fragmentManager);


        filterVisual = RecorderVisual.FilterVisual.createFilterVisual(
                getConfig().getVideoConfiguration().getCaptureWidth(),
                getConfig().getVideoConfiguration().getCaptureHeight(), RecorderPreviewUtil.this);
        compositeLayer = RecorderGroup.create(RecorderPreviewUtil.this, new RecorderVisual[]{filterVisual});

        addLayer(filterVisual);

        // The order built here: the fragment manager is appended first, filterVisual goes before
        // it, and the composite layer also goes before it. The result is filterVisual,
        // compositeLayer, fragmentManager.
        addLayer(compositeLayer);


        renderNode = RenderNode.createRootNode();

        // Native setup receives a weak reference, so the native side holds no strong reference to
        // this helper. The recorder is assigned only after setup.
        native_setup(new WeakReference<>(this), surfaceRenderer);
        this.recorder = recorder;

    }

    public void release() {
        if (renderNode != null) {
            renderNode.destroy();
        }
        if (m_lNativeContext != 0) {
            native_release();
            m_lNativeContext = 0;
        }

        // Each layer is released and the list emptied; mediaItems keeps its last snapshot.
        for(RecorderVisual rv: layers) {
            rv.releaseVisual();
        }
        layers.clear();
    }

    public Object getNativeVisual(RecorderVisual visual) {
        return native_applyFeature(1, 0, 0, visual.getVisual());
    }

    public boolean isVisualDetached (RecorderVisual visual) {
        // Feature 1 with arg0 set to 1 yields null when the visual is detached.
        return native_applyFeature(1, 1, 0, visual.getVisual()) == null;
    }

    public RecorderVisual.FilterVisual getFilterVisual() {
        return filterVisual;
    }

    public SurfaceTexture getSurfaceTexture() {
        // Zeroing startNanos restarts processFrame's clock at the next frame.
        startNanos = 0;
        Object obj = getNativeVisual(filterVisual);
        if (obj instanceof SurfaceTextureProvider) {
            return ((SurfaceTextureProvider) obj).getSurfaceTexture();
        }
        return null;
    }

    public void configureCamera(int rotation, CameraMedia media) {
        int width = getConfig().getCaptureWidth();
        int height = getConfig().getCaptureHeight();
        filterVisual.setSize(width, height);
        filterVisual.setRotation(rotation);
        if (getConfig().isEnableCameraAutoClip()) {
            Rect rect = new Rect();
            float ratio = width / (float) height;
            // A 90 or 270 degree rotation swaps the sides; for example, 1280x720 gives 1.778,
            // inverted to 0.5625.
            if ((rotation % 180) != 0) {
                ratio = 1 / ratio;
            }
            M.fitRectByAspect(ratio, getConfig().getVideoWidth(), getConfig().getVideoHeight(), rect);
            filterVisual.setDisplayRect(rect);
            filterVisual.setRect(null);
        }

        if (media != null) {
            media.apply();
        }

    }

    public synchronized void addLayer(RecorderVisual renderView) {
        addLayer(renderView, 1);
    }

    public void updateCompositeLayer() {
        compositeLayer.refresh();
    }

    RecorderFragmentManager getFragmentManager() {
        return fragmentManager;
    }

    BlendEffectManager getEffectManager() {
        return effectManager;
    }

    FilterEffectManager getPlayerLayer() {
        return playerLayer;
    }

    MediaObjectManager getTimerLayer() {
        return timerLayer;
    }

    RecorderParticleManager getParticleManager() {
        return particleManager;
    }

    public Handler getHandler() {
        return handler;
    }

    public synchronized void addLayer(RecorderVisual renderView, int level) {
        // Duplicates are ignored. Level 2 inserts just before filterVisual and needs it listed, or
        // add throws IndexOutOfBoundsException. Level 1 inserts just before the fragment manager
        // when it is listed. Anything else goes just before the watermark, and the watermark
        // itself, or any layer when no watermark exists, is appended, so the watermark stays last.
        if (!layers.contains(renderView)) {
            int index = layers.indexOf(fragmentManager);
            if (level == 2) {
                index = layers.indexOf(filterVisual);
                layers.add(index, renderView);
            } else if (level == 1 && index >= 0) {
                layers.add(index, renderView);
            } else if (renderView != watermarkVisual && watermarkVisual != null) {
                index = layers.indexOf(watermarkVisual);
                layers.add(index, renderView);
            } else {
                layers.add(renderView);
            }

            mediaItems = new M[layers.size()];
            for (int ix1 = 0; ix1 < layers.size(); ix1++) {
                mediaItems[ix1] = layers.get(ix1).getVisual();
            }

        }
    }

    public synchronized void removeLayer(RecorderVisual renderView) {

        // Removing a visual that is not listed still rebuilds the snapshot.
        layers.remove(renderView);
        mediaItems = new M[layers.size()];
        for (int ix1 = 0; ix1 < layers.size(); ix1++) {
            mediaItems[ix1] = layers.get(ix1).getVisual();
        }
    }

    public void updateWatermark(Context context) {
        Watermark watermark = RecorderHub.getInstance().getWatermark();
        if (watermarkVisual != null) {
            removeLayer(watermarkVisual);
        }

        if (watermark == null) {
            watermarkVisual = null;
        } else {
            watermarkVisual = RecorderVisual.createWatermark(context, watermark, this);
            if (watermarkVisual != null) {
                // At level 0 the watermark itself takes the append branch, so it lands last.
                addLayer(watermarkVisual, 0);
            }
        }
    }

    public void applyLayerAlpha(RecorderVisual visual) {
        // The visual's scale is sent as a fixed-point int, so 0.5 becomes 5000.
        native_applyFeature(3, (int) (visual.getScale() * 10000), 0, visual.getVisual());
    }

    private long startNanos = 0;

    public void processFrame() {

        // The clock starts on the first frame after construction or after getSurfaceTexture.
        if (0 == startNanos) {
            startNanos = SystemClock.elapsedRealtimeNanos();
        }
        long currentNanos = SystemClock.elapsedRealtimeNanos();
        long recordTimestamp = currentNanos - startNanos;
        long timestamp = recordTimestamp / 1000000;
        // Frame number at the configured rate; for example, at 30 fps, 50 ms gives round(1.5) = 2.
        long frameTimestamp = Math.round(timestamp / 1000.0 * RecorderHub.getInstance().ensureConfig().getVideoFrameRate());
        // A frame whose number is not past the last processed one is dropped. Timestamp 0, the
        // very first frame, always passes.
        if (frameTimestamp <= frameIndex && timestamp > 0) {
            return;
        }
        frameIndex = (int) frameTimestamp;

        // calcRecordingTime runs once per processed frame while recording, which is what its
        // frame-rate counter counts.
        long recordingTimestamp = isRecording() ? calcRecordingTime(timestamp) : -1;

        try {
            native_applyFeature(5, 0, 0, null);

            if (isRecording()) {
                // While recording, the layers follow the recording clock instead of the preview
                // clock.
                timestamp = recordingTimestamp;
            }

            // The fragment layer is shown only when drawFrame actually drew.
            if (drawFrame(timestamp)) {
                fragmentManager.setVisible(true);
            } else {
                fragmentManager.setVisible(false);

            }
            playerLayer.setTimestamp(timestamp);

            effectManager.setTimestamp(timestamp);
            timerLayer.setTimestamp(timestamp);
            particleManager.setTimestamp(timestamp);

            RecorderHub.getInstance().getMusicPlayer().setTimestamp(timestamp);

            native_setPreviewFrames(mediaItems, timestamp);

            if (!getConfig().isEnableSimulateRecord() && recorder != null) {
                // The Recorder gets the nanosecond offset since startNanos, not the millisecond
                // layer timestamp.
                recorder.setFrames(mediaItems, recordTimestamp);
            }
        } finally {
            // Feature 6 always follows the feature 5 call at the top, even when a step throws.
            native_applyFeature(6, 0, 0, null);
        }
    }

    void enableLayers(boolean hook) {
        playerLayer.setEnabled(true,  hook);
        effectManager.setEnabled(true, hook);
        ((PlaybackListener) timerLayer).setEnabled(true,  hook);
        particleManager.setEnabled(true, hook);

        fragmentManager.setEnabled(true, hook);
        RecorderHub.getInstance().getMusicPlayer().setEnabled(true, hook);
    }

    void disableLayers() {
        // Disabling always passes hook as true.
        playerLayer.setEnabled(false, true);

        effectManager.setEnabled(false, true);

        ((PlaybackListener) timerLayer).setEnabled(false, true);
        particleManager.setEnabled(false, true);

        fragmentManager.setEnabled(false, true);

        RecorderHub.getInstance().getMusicPlayer().setEnabled(false, true);
    }

    void recycleLayers() {

        effectManager.reset();
        playerLayer.reset();
        fragmentManager.reset();
        timerLayer.reset();
        particleManager.reset();

        RecorderHub.getInstance().getMusicPlayer().reset();
    }

    private void changeSpeed(double speed) {
        // The player layer and the fragment manager are not given the speed.
        effectManager.setSpeed(speed);
        ((PlaybackListener) timerLayer).setSpeed(speed);
        particleManager.setSpeed(speed);
        RecorderHub.getInstance().getMusicPlayer().setSpeed(speed);
    }

    /**
     * @return true update, false not update
     */
    private boolean drawFrame(long timestamp) {
        // Holds fragmentManager's monitor for the whole draw.
        synchronized (fragmentManager) {
            if (fragmentManager.hasFragments()) {
                // The canvas is sized to the fragment visual. end runs in finally, so the node is
                // closed even when drawing throws, and a failed draw returns false.
                Canvas canvas = renderNode.start(fragmentManager.getVisual().getWidth(), fragmentManager.getVisual().getHeight());
                try {
                    fragmentManager.draw(canvas, timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    renderNode.end(canvas);
                }
                return true;
            }
        }
        return false;
    }

    private InternalRecorderConfig getConfig() {
        return RecorderHub.getInstance().ensureConfig();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }


    private static Object postEventFromNative(Object weakThiz, int what,
                                              int arg1, int arg2, Object obj) {
        // Resolves the weak reference, so a collected helper gives null; no event is acted on
        // either way.
        final RecorderPreviewUtil previewContext = (RecorderPreviewUtil) ((WeakReference) weakThiz).get();
        if (previewContext == null) {
            return null;
        }
        return null;
    }

    static native void native_init();

    private native void native_setup(Object weakThis, Object obj);

    private native void native_release();

    private native Object native_applyFeature(int type, int arg0, int arg1, Object arg2);

    private native int native_setPreviewFrames(Object[] layers, long timestamp);

}
