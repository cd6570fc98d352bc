/*
 * Runs a camera preview through an OpenGL SurfaceRenderer, records it with microphone audio, and
 * captures still pictures from rendered frames. Work flows through one handler thread. The
 * renderer's configured callback posts message 1, which marks the preview ready and then either
 * queues a camera open or, in hub mode 3, starts a self-repeating frame loop. Each camera preview
 * frame then posts message 4, which processes the frame and starts any deferred recording. A
 * picture request waits in a pending shot that the renderer polls each frame; once focus allows,
 * the rendered bitmap is saved on a pool thread. The lock object guards the shot state, while the
 * view's own monitor guards camera open, close and frame scheduling.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.AudioParams;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.RecorderVisual;
import com.alvaza.recorder.modal.RecorderGroup;
import com.alvaza.recorder.modal.VideoConfig2;
import com.alvaza.recorder.util.FocusHelper;
import com.alvaza.utils.MiscUtils;
import com.tradplus.ads.CameraSizeUtils;
import com.tradplus.ads.CameraUtils;
import com.tradplus.ads.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Receives camera frames as a preview callback, microphone samples and audio state as an audio
 * callback, and its own queued work as a handler callback; the camera open and close paths run
 * under this object's monitor.
 */
class CameraRecorderView extends GL2ViewBase implements Camera.PreviewCallback,
        AudioRecorder.AudioRecorderCallback, Handler.Callback, CameraSupport {

    private static final String TAG = "RecorderCore(Preview)";

    /**
     * Worker thread whose looper runs handleMessage; it is started in the constructor before the
     * handler that needs its looper, and release quits, joins and nulls it.
     */
    private HandlerThread handlerThread;
    /**
     * Carries these codes to the worker thread: 1 renderer configured (arg1 1 on success, -6
     * without a texture), 2 open camera, 3 switch camera, 4 process a frame, 5 toggle layers, 6
     * enableLayers(true), 7 recycle layers, 8 close camera.
     */
    private final Handler handler;
    /**
     * Holds renderer, filter, effect and layer state; it is built in the constructor before any
     * renderer exists and receives one in initGl.
     */
    private final RecorderPreviewUtil previewUtil;

    private AudioRecorder audioRecorder;
    /**
     * Stays null when simulated recording is enabled; the simulated paths in startRecording and
     * stopRecording return before reaching it.
     */
    private Recorder recorder;

    private Camera camera;
    private Camera.CameraInfo cameraInfo;
    /**
     * Index passed to Camera.open; getCameraCount caps the count at two, so switching only
     * alternates between 0 and 1.
     */
    private int cameraId = 0;

    /**
     * Set true only after startPreview in openCamera and false in closeCamera; outside mode 3,
     * shouldDeferRecord waits on it.
     */
    private boolean cameraOpened = false;
    private boolean torchOn = false; // just record the state of the torch.
    /**
     * True from a successful renderer configuration (message 1) until the next size change; most
     * effect methods return null or false while it is false, and requestFrame does nothing.
     */
    private boolean previewReady = false;
    /**
     * When true, onPreviewFrame schedules no frame message; finishRecording sets it from its
     * argument, and adding a fragment, blend effect, media object or particle clears it.
     */
    private boolean frameRequestPaused = false;
    /**
     * One-shot flag: set together with previewReady and cleared once openCamera has dispatched the
     * prepared result, so only the first camera open after each configuration reports it.
     */
    private boolean reportStart = false;
    /**
     * Set when startRecording had to wait; message 4 starts the recording once shouldDeferRecord
     * returns false, openCamera starts it as soon as the preview runs, and startAudioRecording
     * clears it.
     */
    private boolean pendingRecord = false;
    /**
     * Set by switchCamera and cleared by openCamera on both success and failure.
     */
    private volatile boolean switching = false; // protect against rapid double-switch

    /**
     * Angle last given to setDisplayRotation; getOrientationAngle derives the recording
     * orientation from it.
     */
    private int displayRotation;

    private ICameraZoomHandler zoomHandler;
    private SurfaceTexture previewTexture;
    private SurfaceRenderer renderer;

    /**
     * Picture request waiting for a rendered bitmap; guarded by lock, created by takePicture and
     * cleared by onShotBitmap once the bitmap is taken.
     */
    private ShotTask pendingShot;
    /**
     * True from takePicture until saveShot finishes, so a new request is refused while a bitmap is
     * still being written.
     */
    private boolean shotInProgress;
    /**
     * Made on first use by getCameraMedia; it may still be null when openCamera and
     * finishRecording pass it on.
     */
    private CameraMedia cameraMedia;
    // frame delay. must be operate with 'synchronized'
    private int frameDelay = 0;
    /**
     * Monitor for pendingShot, shotInProgress and the focus flags; frame scheduling uses this
     * view's own monitor instead.
     */
    private final Object lock = new Object();

    /**
     * Starts the worker thread and handler at once, so messages can be queued before the surface
     * exists.
     */
    public CameraRecorderView(Context context) {
        super(context);
        handlerThread = new HandlerThread("RecorderPThread-" + hashCode());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        if (!getConfig().isEnableSimulateRecord()) {
            recorder = new Recorder(context, RecorderHub.getInstance().getMode());
            // The listener ignores code and msg, so any status report from the recorder stops and
            // discards the audio recorder.
            recorder.setListener(new Recorder.RecordStatusListener() {
                @Override
                public void onStatus(int code, String msg) {
                    if (audioRecorder != null) {
                        audioRecorder.stopRecording();
                        audioRecorder = null;
                    }
                }
            });
        }
        // `renderer` is still null here, because it is only created in initGl, which hands it on.
        previewUtil = new RecorderPreviewUtil(getContext(), renderer, recorder, handler);
    }

    public RecorderPreviewUtil getPreviewUtil() {
        return previewUtil;
    }

    @Override
    protected void initGl(boolean translucent, int glesVer, boolean clear) {
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("RecorderCore not initialized!");
        }
        // An ES 3 context is requested whatever glesVer holds; glesVer is only passed on to
        // initView.
        setEGLContextClientVersion(3);
        initView(translucent, glesVer, clear);
        renderer = new SurfaceRenderer(this);
        // Maps the three known fit modes to renderer codes 0, 1 and 2; any other value leaves the
        // renderer's own default.
        final AspectRatioFitMode aspectRatioFitMode = getConfig().getAspectRatioFitMode();
        if (aspectRatioFitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            renderer.setFitMode(0);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            renderer.setFitMode(1);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            renderer.setFitMode(2);
        }
        renderer.setScale(getConfig().getScale());
        // The util was built with a null renderer, so it gets the real one here, before any
        // callback can use it.
        previewUtil.setRenderer(renderer);
        // Needs renderer to exist, so it must follow the construction above.
        applyMaxSize();
        renderer.setRenderListener(new SurfaceRenderer.RenderListener() {
            @Override
            public void onRendererConfigured(SurfaceRenderer renderer) {
                // Runs once the renderer is configured; the result travels as arg1 of message 1: 1
                // when the util supplied a texture, -6 when not.
                previewTexture = previewUtil.getSurfaceTexture();
                int errCode = previewTexture != null ? 1 : -6;
                if (errCode == 1 && !getConfig().isEnableSimulateRecord() && recorder != null) {
                    // Both recorder calls run only when a texture came back and a recorder exists;
                    // the current EGL context is shared on API 17 and later, where EGL14 is
                    // available.
                    recorder.applyFeatures(renderer);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        recorder.initializeTransmit(EGL14.eglGetCurrentContext());
                    }
                }
                handler.obtainMessage(1, errCode, 0).sendToTarget();
            }

            @Override
            public void onSizeChanging(SurfaceRenderer renderer, int width, int height) {
                // Clearing both flags makes the next message 1 run the full start path again and
                // re-report prepared after the camera opens.
                previewReady = false;
                reportStart = false;
                previewUtil.setSize(width, height);
                LogUtil.i(TAG, String.format("onInitializing size:(%d,%d)", width, height));
            }

            @Override
            public void onFrameRendered(SurfaceRenderer renderer, long timeMs) {
                // The texture callback is looked up on every frame, so a callback set later on the
                // hub takes effect without rewiring.
                if (RecorderHub.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderHub.getInstance().getTextureCallBack()).onDrawFrameEnd();
                }
            }

            @Override
            public void onDetached(SurfaceRenderer renderer) {
                // Detaches the frame listener and the recorder's shared context, then tells an
                // extra draw-frame listener that the GL side is gone.
                if (previewTexture != null) {
                    previewTexture.setOnFrameAvailableListener(null);
                }
                if (!getConfig().isEnableSimulateRecord() && recorder != null) {
                    recorder.uninitializeTransmit();
                }
                if (RecorderHub.getInstance().getTextureCallBack() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderHub.getInstance().getTextureCallBack()).onDestroyed();
                }
            }

            @Override
            public int onPrepareFrame(SurfaceRenderer renderer) {
                // Returns 1 only while a shot is pending and either needs no focus or has finished
                // focusing; onBitmap checks the same condition under the same lock.
                synchronized (lock) {
                    return (pendingShot != null && (!pendingShot.waitForFocus
                            || pendingShot.focusDone)) ? 1 : 0;
                }
            }
        });
        renderer.setMessageCallback(new SurfaceRenderer.MessageCallback() {
            @Override
            public void onMessage(SurfaceRenderer sr, int messageID, int arg1, Object obj) {
                RecorderHub.getInstance().dispatchInfo(messageID, arg1, obj);
            }
        });
        renderer.setEventHandler(new SurfaceRenderer.EventHandler() {
            // One 4x4 matrix reused for every event and refilled from the preview texture each
            // time.
            private float[] transformMatrix = new float[16];

            @Override
            public long handleEvent(SurfaceRenderer sr, int id, int type, Object arg) {
                // With a texture callback, hands it the texture id, the preview texture's
                // transform and the type, and returns the id it gives back; with no callback the
                // result is 0.
                if (RecorderHub.getInstance().getTextureCallBack() != null) {
                    previewTexture.getTransformMatrix(transformMatrix);
                    int textureId = RecorderHub.getInstance().getTextureCallBack()
                            .onDrawFrame(id, transformMatrix, type);
                    // glFinish blocks until all GL work is done, so the callback's drawing into a
                    // different texture is complete before the renderer reads it.
                    if (textureId > 0 && textureId != id) {
                        GLES20.glFinish();
                    }
                    return textureId;
                }
                return 0;
            }
        });
        renderer.setBitmapCallback(new SurfaceRenderer.BitmapCallback() {
            @Override
            public void onBitmap(SurfaceRenderer sr, Bitmap bmp) {
                // Saves only when a ready shot is pending; onShotBitmap runs while lock is held,
                // so takePicture cannot replace the task mid-hand-off.
                synchronized (lock) {
                    if (pendingShot != null && (!pendingShot.waitForFocus
                            || pendingShot.focusDone)) {
                        onShotBitmap(bmp);
                    }
                }
            }
        });
        setRenderer(renderer);
    }

    /**
     * Caps the GL side at the smallest of the longer screen edge, 1280, the max capture side and
     * the max video side. Example: a 1080x2340 screen gives 2340, then 1280; a max capture side of
     * 1920 keeps 1280, and a max video side of 720 yields 720.
     */
    private void applyMaxSize() {
        final int winSize = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        int glSize = Math.min(getConfig().getMaxCaptureSide(), Math.min(winSize, 1280));
        glSize = Math.min(getConfig().getMaxVideoSide(), glSize);
        renderer.setMaxSize(glSize);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Shares the monitor with stopAll, openCamera and closeCamera, so the camera is not opened
        // or closed while the surface is being torn down.
        synchronized (CameraRecorderView.this) {
            stopAll();
            if (renderer != null) {
                renderer.stop();
            }
            super.surfaceDestroyed(holder);
        }
    }

    /**
     * Stops recording, releases the recorder, drains and ends the worker thread, then releases
     * renderer, camera and util in that order.
     */
    public void release() {
        stopAll();// ensure stop all before release.
        if (recorder != null) {
            recorder.release();
        }
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages already due, such as the close queued by stopAll, run
                // before the looper ends; plain quit drops them, so closeCamera below still closes
                // a camera left open.
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            try {
                // Waits for the worker thread, so no message is still using the renderer or camera
                // when they are released next.
                handlerThread.join();
            } catch (InterruptedException ignored) {
            }
            handlerThread = null;
        }
        if (null != renderer) {
            renderer.release();
            renderer = null;
        }
        // Returns at once when message 8 already closed the camera.
        closeCamera();
        if (previewUtil != null) {
            previewUtil.getEffectManager().removeAll();
            previewUtil.release();
        }
    }

    /**
     * Stops a running recording, then drops every queued message and posted runnable, focus
     * timeouts included, and queues a single close-camera message.
     */
    private synchronized void stopAll() {
        if (isRecording()) {
            stopRecording();
        }
        handler.removeCallbacksAndMessages(null);
        sendReleaseMessage();
    }

    /**
     * Mode 3 has no camera, so it starts the frame loop directly; other modes replace any queued
     * open request with a new one.
     */
    private void requestFrame() {
        if (!previewReady) {
            return;
        }
        if (RecorderHub.getInstance().getMode() == 3) {
            handler.sendEmptyMessage(4);
        } else {
            handler.removeMessages(2);
            handler.obtainMessage(2).sendToTarget();
        }
    }

    private void sendReleaseMessage() {
        // Removes pending frame messages, so no frame is processed before the close, and removes
        // earlier close messages, so only one stays queued.
        handler.removeMessages(4);
        handler.removeMessages(8);
        handler.obtainMessage(8).sendToTarget();
    }

    /**
     * Throws -4 when already recording. Simulated recording only reports the begin and flips the
     * util's state. Otherwise the output parameters are stored at once, and the orientation and
     * start follow either now or, when shouldDeferRecord holds, later.
     */
    public void startRecording(String outputFile, String videoDir, double shotRate) throws
            RecorderException {
        if (this.isRecording()) {
            throw new RecorderException(-4, "Recording...");
        }
        EditorLog.logDebug(TAG, "startRecord(" + shotRate + "): " + outputFile);
        previewUtil.setSpeed(shotRate);
        if (getConfig().isEnableSimulateRecord()) {
            RecorderHub.getInstance().dispatchRecordBegin(1, null);
            previewUtil.setRecording(true);
        } else {
            if (shouldDeferRecord()) {
                // The start is remembered and run by openCamera or the frame request, once the
                // preview and camera are ready.
                recorder.setParam(outputFile, videoDir, shotRate);
                pendingRecord = true;
            } else {
                recorder.setParam(outputFile, videoDir, shotRate);
                recorder.setOrientation(getOrientationAngle());
                startAudioRecording();
            }
        }
    }

    /**
     * Sends message 5 with arg1 0, which calls enableLayers(false) on the worker thread. Returns
     * true for simulated recording, otherwise the recorder's own stop result.
     */
    public boolean stopRecording() {
        previewUtil.setSpeed(1.0); // reset shotSpeed 1
        handler.sendEmptyMessage(5);
        if (getConfig().isEnableSimulateRecord()) {
            previewUtil.setRecording(false);
            RecorderHub.getInstance().postRecordEnd(1, null);
            return true;
        }
        // stop audio record first, then stop video record
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        // WARNING: the recorder can not be null
        return recorder.stopRecord(true);
    }

    /**
     * Returns the recorder status, or -1 when no recorder exists, as with simulated recording;
     * getRecorderStatus below returns the same.
     */
    public int getRecordState() {
        if (recorder != null) {
            return recorder.getStatus();
        }
        return -1;
    }

    public int getRecorderStatus() {
        if (recorder != null) {
            return recorder.getStatus();
        }
        return -1;
    }

    public void flushPreview() {
        // Message 7: recycles the util's layers on the worker thread.
        handler.sendEmptyMessage(7);
    }

    public void setPreviewPaused() {
        // Message 5 with arg1 1: disables the util's layers on the worker thread.
        handler.obtainMessage(5, 1, 0).sendToTarget();
    }

    /**
     * Starts audio first and video after it. A new audio recorder is made only when an audio
     * config exists and none runs; otherwise video starts only beside an audio recorder that is
     * already running.
     */
    private void startAudioRecording() {
        if (recorder == null) {
            return;
        }
        recorder.setAudioDisabled(false);
        recorder.setActive(true);
        if (getConfig().getAudioConfig() != null && audioRecorder == null) {
            try {
                audioRecorder = new AudioRecorder(getConfig().getAudioConfig(), this);
                audioRecorder.startRecording();
                recorder.startRecord();
            } catch (Exception e) {
                // Rolls back both tracks on any start failure and reports -3 to the hub.
                recorder.setActive(false);
                recorder.stopRecord(false);
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;
                // 提醒用户音频录制出错
                RecorderHub.getInstance().notifyError(-3,
                        "Audio recorder start failed," + e.getMessage());
                FileLogger.logThrowable(e);
            }
        } else {
            if (audioRecorder != null && audioRecorder.isRunning()) {
                try {
                    recorder.startRecord();
                } catch (RecorderException e) {
                    // Reports -4 when the video start fails beside running audio.
                    RecorderHub.getInstance().notifyError(-4,
                            "Audio recorder start failed," + e.getMessage());
                }
            }
        }
        // Cleared whichever branch ran, so a deferred start is tried only once.
        pendingRecord = false;
    }

    // impl AudioRecorder.AudioRecorderCallback
    @Override
    public void onRecordingChanged(boolean started) {
        // Frames are taken only while the audio runs, so both tracks start together.
        recorder.setActive(started);
    }

    @Override
    public boolean isActive() {
        return recorder != null && recorder.isRecording() && !recorder.isPaused();
    }

    @Override
    public void onError() {
        recorder.setAudioDisabled(true);
        recorder.setActive(false);
        recorder.stopRecord(false);
        audioRecorder = null;
        // 提醒用户音频录制出错
        RecorderHub.getInstance().notifyError(-3,
                "Audio recorder start failed,");
    }

    // impl AudioRecorder.AudioRecorderCallback
    @Override
    public void onAudioData(short[] audioData, int len) {
        final int ret = recorder.audioEncodeAndTransmit(audioData, len);
        // Return values of zero or below go to the recorder log.
        if (ret <= 0) {
            FileLogger.log("Audio encode result:" + ret);
        }
    }

    public void setDisplayRotation(int angle) {
        // Ignored when there is no recorder or while recording, so one recording keeps a single
        // orientation.
        if (recorder == null || recorder.isRecording()) {
            return;
        }
        if (displayRotation != angle) {
            displayRotation = angle;
        }
    }

    public int getOrientationAngle() {
        // Quarter turns are flipped by 180 degrees: 90 gives 270, and 270 gives 450 % 360 = 90,
        // while 0 and 180 stay. Java's % keeps the sign, so -90 stays -90 first and then becomes
        // 90.
        int rotation = displayRotation % 360;
        // 90 and 270 degrees are turned by another 180 degrees
        if ((rotation % 180) != 0) {
            rotation += 180;
            rotation = rotation % 360;
        }
        return rotation;
    }

    // if need or can delay execute recode.
    public boolean shouldDeferRecord() {
        if (RecorderHub.getInstance().getMode() == 3) {
            return !previewReady || (recorder != null && recorder.isStarting());
        } else {
            return !previewReady || !cameraOpened || (recorder != null && recorder.isStarting());
        }
    }

    public boolean isRecording() {
        // Reports the util's recording flag, which simulated recording also sets;
        // isRecorderRunning asks the recorder itself.
        if (previewUtil != null) {
            return previewUtil.isRecording();
        }
        return false;
    }

    public boolean isRecorderRunning() {
        if (recorder != null) {
            return recorder.isRecording();
        }
        return false;
    }

    /**
     * Reads shotInProgress under lock, the monitor that guards it.
     */
    public synchronized boolean isShotInProgress() {
        synchronized (lock) {
            return shotInProgress;
        }
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public void setRecorderPaused(boolean paused) {
        if (recorder != null) {
            if (paused) {
                recorder.pauseRecord();
            } else {
                recorder.resumeRecord();
            }
        }
    }

    /**
     * True once a recorder exists and has finished starting; false with simulated recording.
     */
    public boolean isRecorderPrepared() {
        return recorder != null && !recorder.isStarting();
    }

    public void setZoomHandler(ICameraZoomHandler handler) {
        this.zoomHandler = handler;
    }

    /**
     * Works only in hub mode 0 and not while a switch runs. The facing flag of the next camera
     * goes into the video config at once; message 3 then closes the camera and opens that next
     * index. With two cameras 0 becomes 1 and 1 becomes 0; with one, (0 + 1) % 1 reopens camera 0.
     */
    public boolean switchCamera() {
        if (handler == null || RecorderHub.getInstance().getMode() != 0) {
            return false;
        }
        if (switching) {
            EditorLog.logWarning(TAG, "Camera switching...");
            return false;
        }
        switching = true;
        applyCameraOrientation((cameraId + 1) % getCameraCount());
        handler.obtainMessage(3).sendToTarget();
        return true;
    }

    public boolean isFrontFacing() {
        return getConfig().getVideoConfiguration().isFrontCamera();
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * The wanted state is stored even with no camera, and applyCameraParameters applies it on the
     * next open. Returns true when the parameters were read and written without error, even if
     * torch mode is unsupported; returns false without a camera or on an error.
     */
    public boolean setTorch(boolean open) {
        torchOn = open;
        if (camera != null) {
            try {
                Camera.Parameters p = camera.getParameters();
                if (CameraUtils.containsString(Camera.Parameters.FLASH_MODE_TORCH,
                        p.getSupportedFlashModes())) {
                    p.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH
                            : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                }
                return true;
            } catch (Exception e) {
                EditorLog.logError(TAG, "setFlashMode->" + e.getMessage() + "..");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Enables or disables the filter visual.
     *
     * @param enable .
     */
    public void setFilterEnabled(boolean enable) {
        final RecorderVisual.FilterVisual visual = previewUtil.getFilterVisual();
        if (visual == null) {
            return;
        }
        visual.setVisible(enable);
    }

    /**
     * A null skin beauty is ignored, while the face adjustment setters below pass their argument
     * on.
     */
    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        final RecorderVisual.FilterVisual visual = previewUtil.getFilterVisual();
        if (visual == null || skinBeauty == null) {
            return;
        }
        visual.setSkinBeauty(skinBeauty);
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        final RecorderVisual.FilterVisual visual = previewUtil.getFilterVisual();
        if (visual == null) {
            return;
        }
        visual.setFaceAdjustment(faceAdjustment);
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
        final RecorderVisual.FilterVisual visual = previewUtil.getFilterVisual();
        if (visual == null) {
            return;
        }
        visual.setFaceAdjustmentExtra(extra);
    }

    public void setToneList(List<VisualFilterConfig> tones) {
        final RecorderVisual.FilterVisual visual = previewUtil.getFilterVisual();
        if (visual == null) {
            return;
        }
        visual.setToneList(tones);
    }

    public void setFilterIntensity(float intensity) {
        if (previewUtil == null) {
            return;
        }
        previewUtil.getFilterVisual().setFilterValue(intensity);
    }

    public void setFilter(String cfg) {
        if (previewUtil == null) {
            return;
        }
        previewUtil.getFilterVisual().setFilterFile(getContext(), cfg);
    }

    /**
     * Sends the music filter type as its enum ordinal and the hub's music volume as the mix level.
     */
    public void syncRecorderConfig() {
        if (recorder != null) {
            recorder.setMusicType(RecorderHub.getInstance().getMusicFilterType().ordinal());
            recorder.setMixLevel(RecorderHub.getInstance().getMusicVolume());
        }
    }

    // AE
    public synchronized RecorderAEFragmentCtrl startAEFragment(final AEFragmentInfo fragmentInfo,
                                                               final RecorderAEFragmentCtrl.Parameters parameters) {
        if (previewUtil == null || !previewReady) {
            return null;
        }
        frameRequestPaused = false;
        handler.removeMessages(4);
        frameDelay = 100;
        final RecorderAEFragmentCtrl ctrl = previewUtil.getFragmentManager().addFragment(getContext(),
                fragmentInfo, parameters);
        previewUtil.setMaxFrameCount((int) (fragmentInfo.getDuration() * 1000.0F));
        return ctrl;
    }

    // use the update one.
    public synchronized boolean updateAEFragment(AEFragmentInfo fragmentInfo) {
        return previewUtil != null &&
                previewReady && previewUtil.getFragmentManager().update(fragmentInfo);
    }

    // finish this. call as stop the AE Fragment
    public synchronized boolean finishRecording(boolean pause) {
        if (previewUtil == null || !previewReady) {
            return false;
        }
        handler.removeMessages(4);
        frameRequestPaused = pause;
        final RecorderGroup group = previewUtil.getFilterVisual().getGroup();
        if (group != null) {
            group.setReady(false);
            if (cameraMedia != null) {
                cameraMedia.refresh();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int theta = CameraUtils.getImageOrientation(getContext(), cameraId);
                    previewUtil.configureCamera(theta, cameraMedia);
                }
            });
        }
        return previewUtil.getFragmentManager().clearFragments();
    }

    void refreshPreview() {
        // Message 6: calls enableLayers(true) on the worker thread.
        handler.sendEmptyMessage(6);
    }

    // effect
    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject effectObject) {
        if (previewUtil == null || !previewReady) {
            return null;
        }
        frameRequestPaused = false;
        handler.removeMessages(4);
        synchronized (this) {
            frameDelay = 100;
        }
        return previewUtil.getEffectManager().addEffect(effectObject);
    }

    public boolean updateBlendEffect(BlendEffectObject object) {
        return previewUtil != null &&
                previewReady && previewUtil.getEffectManager().update(object);
    }

    public boolean clearBlendEffects() {
        return previewUtil != null &&
                previewReady && previewUtil.getEffectManager().removeAll();
    }

    /**
     * Schedules frames as addBlendEffect does, then returns the timer layer's existing or new
     * control for this object.
     */
    public RecorderMediaObjectCtrl addMediaObject(MediaObject mediaObject, boolean imported) {
        if (previewUtil == null || !previewReady) {
            return null;
        }
        frameRequestPaused = false;
        handler.removeMessages(4);
        synchronized (this) {
            frameDelay = 100;
        }
        return previewUtil.getTimerLayer().getOrCreate(mediaObject, imported);
    }

    public boolean updateMediaObject(MediaObject mediaObject) {
        return previewUtil != null &&
                previewReady && previewUtil.getTimerLayer().update(mediaObject);
    }

    public boolean clearMediaObjects() {
        return previewUtil != null &&
                previewReady && previewUtil.getTimerLayer().removeAll();
    }

    /**
     * A null particle returns null; otherwise frames are scheduled as in addBlendEffect.
     */
    public RecorderParticleEffectCtrl addParticle(Particle particle) {
        if (previewUtil == null || !previewReady || particle == null) {
            return null;
        }
        frameRequestPaused = false;
        handler.removeMessages(4);
        synchronized (this) {
            frameDelay = 100;
        }
        return previewUtil.getParticleManager().createEffect(particle);
    }

    public boolean clearParticleEffects() {
        // Unlike the other clear methods, this does not require a ready preview.
        return previewUtil != null && previewUtil.getParticleManager().clearAll();
    }

    // filter
    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo, int pipMode) {
        // Unlike the other add methods, this leaves frame scheduling as it is.
        if (previewUtil == null || !previewReady) {
            return null;
        }
        return previewUtil.getPlayerLayer().addEffect(effectInfo, pipMode);
    }

    public boolean updateFilterEffect(EffectInfo effectInfo) {
        return previewUtil != null &&
                previewReady && previewUtil.getPlayerLayer().update(effectInfo);
    }

    public boolean clearFilterEffects() {
        return previewUtil != null &&
                previewReady && previewUtil.getPlayerLayer().releaseAll();
    }

    /**
     * Focuses on the view centre, e.g. (540, 960) for a 1080x1920 view, with no callback.
     */
    public void autoFocusCenter() {
        focusAt(true, getWidth() / 2, getHeight() / 2, null);
    }

    /**
     * The front camera and a closed camera skip focusing and mark focus done at once, so a shot
     * waiting for focus can proceed. Otherwise a 2000 ms timeout also marks it done, so a focus
     * result that never arrives cannot hold a shot.
     */
    public void focusAt(boolean auto, int xFocus, int yFocus, final AutoFocusCallback cb) {
        if (isFrontFacing()) {
            // 前置摄像头不对焦..
            markFocusDone();
            return;
        }
        if (camera == null) {
            markFocusDone();
            return;
        }
        // camera.autoFocus is used only when auto is asked and the camera is in FOCUS_MODE_AUTO,
        // which applyCameraParameters picks only when continuous video focus is unsupported;
        // otherwise touch focus at the given point is used.
        if (auto && Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (cb != null) {
                            cb.onAutoFocus(success);
                        }
                        markFocusDone();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    markFocusDone();
                }
            }, 2000);
            return;
        }

        // Touch focus maps the view point onto the capture size from the config.
        int drawW = getConfig().getCaptureWidth();
        int drawH = getConfig().getCaptureHeight();
        FocusHelper.focusOnTouch(camera, xFocus, yFocus, getWidth(),
                getHeight(), drawW, drawH, new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success) {
                        if (cb != null) {
                            cb.onAutoFocus(success);
                        }
                        markFocusDone();
                    }
                });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                markFocusDone();
            }
        }, 2000);
    }

    /**
     * Takes effect only while a shot waits for focus; focus results with no such shot are dropped.
     */
    private void markFocusDone() {
        synchronized (lock) {
            if (pendingShot != null && pendingShot.waitForFocus) {
                pendingShot.focusDone = true;
            }
        }
    }

    /**
     * Created on the first call from the filter visual and kept for later calls.
     */
    public MediaObject getCameraMedia() {
        if (cameraMedia == null) {
            cameraMedia = new CameraMedia(previewUtil.getFilterVisual());
        }
        return cameraMedia;
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getCameraParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    // impl Handle.Callback
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: { // MSG_SURFACE_CREATED
                if (msg.arg1 == 1) {
                    // A second successful configuration while ready is ignored, and bindPreview
                    // below is skipped.
                    if (previewReady) {
                        return true;
                    }
                    // start here
                    previewReady = true;
                    reportStart = true;
                    // In camera mode the starting camera is 1 when the front camera is wanted and
                    // a second camera exists, else 0.
                    if (RecorderHub.getInstance().getMode() == 0) {
                        cameraId = isFrontFacing() && getCameraCount() > 1 ? 1 : 0;
                    }
                    requestFrame();
                } else {
                    // Failure path: the code, -6 from onRendererConfigured, goes to the hub; that
                    // sender sets no obj, so s is null.
                    String s = msg.obj != null ? msg.obj.toString() : null;
                    RecorderHub.getInstance().dispatchPrepared(msg.arg1, s, previewTexture);
                }
                // The watermark is bound on both a first success and a failure.
                bindPreview();
                break;
            }
            case 2: { // MSG_REQUEST_OPEN_CAMERA
                openCamera();
                break;
            }
            case 3: { // MSG_SWITCH_CAMERA
                closeCamera();
                // The same next index that switchCamera used for the facing flag.
                cameraId = (cameraId + 1) % getCameraCount();
                openCamera();
                break;
            }
            case 4: { // MSG_REQUEST_FRAME
                // Runs under the view monitor, like the scheduling in onPreviewFrame; frameDelay
                // goes back to 0, so later camera frames are processed without delay.
                synchronized (this) {
                    frameDelay = 0;
                    previewUtil.processFrame();
                    // A deferred recording starts here once nothing holds it back, using the
                    // orientation of the current display rotation.
                    if (pendingRecord && !shouldDeferRecord()) {
                        recorder.setOrientation(getOrientationAngle());
                        startAudioRecording();
                    }
                    // Mode 3 has no camera to post frames, so this message repeats itself every 16
                    // ms, about 60 per second, while the view is attached; isAttachedToWindow
                    // needs KitKat, so before it the loop continues without that test.
                    if (RecorderHub.getInstance().getMode() == 3) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                                || isAttachedToWindow()) {
                            handler.sendEmptyMessageDelayed(4, 16);
                        }
                    }
                }
                break;
            }
            case 5:
                if (previewUtil != null) {
                    if (msg.arg1 == 1) {
                        previewUtil.disableLayers();
                    } else {
                        previewUtil.enableLayers(false);
                    }
                }
                break;
            case 6: { // MSG_RELOAD_BITMAP
                if (previewUtil != null) {
                    previewUtil.enableLayers(true);
                }
                break;
            }
            case 7: { // MSG_FLUSH_PREVIEW
                if (previewUtil != null) {
                    previewUtil.recycleLayers();
                }
                break;
            }
            case 8: { // MSG_RELEASE_CAMERA
                closeCamera();
                break;
            }
        }
        return false;
    }

    private int getCameraCount() {
        // Clamped to 1..2: no reported camera still counts as 1, and three count as 2.
        return Math.max(1, Math.min(2, Camera.getNumberOfCameras()));
    }

    // impl Camera.PreviewCallback
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.camera == null) {
            return;
        }
        if (RecorderHub.getInstance().getPreviewCallBack() != null) {
            final VideoConfig2 videoConfig = getConfig().getVideoConfiguration();
            if (data != null) {
                RecorderHub.getInstance().getPreviewCallBack().onPreviewFrame(data,
                        videoConfig.getWidth(), videoConfig.getHeight());
            } else {
                RecorderHub.getInstance().getPreviewCallBack().onPreviewFrame(null, 0, 0);
            }
        }
        synchronized (CameraRecorderView.this) {
            if (!frameRequestPaused) {
                if (frameDelay > 0) {
                    handler.sendEmptyMessageDelayed(4, frameDelay);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }
    }

    // RecorderConfig from the RecorderHub singleton
    private InternalRecorderConfig getConfig() {
        return RecorderHub.getInstance().ensureConfig();
    }

    /**
     * Runs on the worker thread under the view monitor. The preview size is chosen before the
     * other parameters, and both are set before startPreview; prepared is dispatched once per
     * configuration, and each success ends with notifyCamera(1). Any exception releases the
     * camera, reports -2 and clears switching.
     */
    private synchronized void openCamera() {
        try {
            camera = Camera.open(cameraId);
            if (camera != null) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                if (zoomHandler != null) {
                    zoomHandler.setMainCamera(camera);
                }
                // Chooses the preview size and writes it back, which also sets the front flag in
                // the video config.
                applyPreviewSize();
                applyCameraParameters();
                if (zoomHandler != null) {
                    zoomHandler.initializeZoom();
                }
                final int theta = CameraUtils.getImageOrientation(getContext(), cameraId);
                try {
                    // A failure to attach the texture is only printed; startPreview still runs.
                    camera.setPreviewTexture(previewTexture);
                    camera.setPreviewCallback(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.startPreview();
                // Focus starts right after the preview begins; a pending shot waiting for focus
                // depends on it.
                autoFocusCenter();
                cameraOpened = true;
                switching = false;
                // A recording asked for before the camera opened starts now.
                if (pendingRecord) {
                    startAudioRecording();
                }
                // Runs after the deferred start and passes the image orientation and the camera
                // media, which may still be null.
                previewUtil.configureCamera(theta, cameraMedia);
                final String info = String.format(Locale.getDefault(),
                        "Use camera %d ,facing front:%s", cameraId, isFrontFacing());
                if (reportStart) {
                    // When authorization fails, the prepared report is -401 and carries no
                    // texture.
                    if (RecorderHub.checkAuthorization()) {
                        RecorderHub.getInstance().dispatchPrepared(1, info, previewTexture);
                    } else {
                        RecorderHub.getInstance().dispatchPrepared(-401, "Auth failed", null);
                    }
                    reportStart = false;
                }
                if (RecorderHub.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderHub.getInstance().getTextureCallBack())
                            .onGetCameraPreviewSize(getConfig().getCaptureWidth(),
                                    getConfig().getCaptureHeight(), theta);
                }
                RecorderHub.getInstance().notifyCamera(1, info);
            }
        } catch (Exception e) {
            // Releases a camera opened before the failure, so a later open can take it again.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            RecorderHub.getInstance().notifyCamera(-2, e.getMessage());
            EditorLog.logError(TAG, "Camera open failed," + e.getMessage());
            e.printStackTrace();
            switching = false;
        }
    }

    /**
     * Does nothing unless a camera is open. Preview and callbacks are detached before release, so
     * no frame reaches onPreviewFrame afterwards.
     */
    private synchronized void closeCamera() {
        if (!cameraOpened || camera == null) {
            return;
        }
        camera.stopPreview();
        try {
            camera.setPreviewTexture(null);
        } catch (IOException ignored) {
        }
        camera.setPreviewCallback(null);
        camera.setPreviewCallbackWithBuffer(null);
        cameraOpened = false;
        camera.release();
        camera = null;
    }

    /**
     * Returns false with no camera or when any step throws; the exception is only logged.
     */
    private boolean applyCameraParameters() {
        if (camera == null) {
            EditorLog.logWarning(TAG, "The Camera is closed the time!");
            return false;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            // Camera fps ranges are scaled by 1000, so 30 becomes 30000.
            CameraUtils.setPreviewFps(p, getConfig().getPreviewFrameRate() * 1000);
            List<String> modes = p.getSupportedFocusModes();
            // Continuous video focus is preferred, then auto; with neither, the focus mode stays
            // as it was.
            if (CameraUtils.containsString(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, modes)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (CameraUtils.containsString(Camera.Parameters.FOCUS_MODE_AUTO, modes)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // hint camera to adjust their settings for video recording
            p.setRecordingHint(RecorderHub.getInstance().getConfig().isEnableRecordingHint());
            p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            // try to adjust metering areas
            if (isFrontFacing()) {
                // Front cameras get spot metering only when the camera lists it among its
                // auto-exposure values.
                final String mode = p.get("auto-exposure-values");
                if (mode != null && mode.contains("spot-metering")) {
                    p.set("auto-exposure", "spot-metering");
                }
            }
            // The default zoom level of the target device
            if (p.isZoomSupported() && null != zoomHandler) {
                p.setZoom(zoomHandler.getZoomValue());
            }
            // 设置手电筒
            if (CameraUtils.containsString(Camera.Parameters.FLASH_MODE_TORCH,
                    p.getSupportedFlashModes())) {
                p.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH
                        : Camera.Parameters.FLASH_MODE_OFF);
            }
            // set stabilization
            if (getConfig().isToggleVideoStabilization()) {
                p.setVideoStabilization(true);
            }
            // set exposure
            CameraUtils.setExposureCompensation(camera, getConfig().getExposureCompensation());
            camera.setParameters(p);
            return true;
        } catch (Exception e) {
            FileLogger.log("setCameraParameters->" + e.getMessage() + "..");
        }
        return false;
    }

    /**
     * Sets the video config's front flag from the facing of the given camera index.
     */
    private void applyCameraOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        getConfig().getVideoConfiguration().setFrontCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Returns false while another shot is in progress. With autoFocus the task waits for focus; a
     * front or closed camera marks it done at once inside autoFocusCenter, which works because
     * lock is reentrant. A width or height of 0 is replaced by the bitmap's size, and quality goes
     * to JPEG compression.
     */
    public boolean takePicture(final boolean autoFocus, final String targetFile, int width, int height, int rateQ) {
        synchronized (lock) {
            if (shotInProgress) {
                return false;
            }
            pendingShot = new ShotTask();
            if (autoFocus) {
                pendingShot.waitForFocus = true;
                autoFocusCenter();
            } else {
                pendingShot.waitForFocus = false;
            }
            pendingShot.path = targetFile;
            pendingShot.width = width;
            pendingShot.height = height;
            pendingShot.quality = rateQ;
            shotInProgress = true;
            return true;
        }
    }

    /**
     * Returns silently while another shot is in progress; the flipped bitmap goes to the callback
     * and is not written to a file.
     */
    public void takePicture(boolean autoFocus, ShotPictureCallBack callBack) {
        synchronized (lock) {
            if (shotInProgress) {
                return;
            }
            pendingShot = new ShotTask();
            if (autoFocus) {
                pendingShot.waitForFocus = true;
                autoFocusCenter();
            } else {
                pendingShot.waitForFocus = false;
            }
            pendingShot.callback = callBack;
            shotInProgress = true;
        }
    }

    /**
     * With low preview, the helper's default size is used. Otherwise the configured video size is
     * the starting point and is replaced by a supported preview size, chosen by scale and
     * orientation when auto clip is on and the recording hint is off. Either way the chosen size
     * is written back to the video config, which onPreviewFrame reports with each frame.
     */
    private void applyPreviewSize() {
        int theta = CameraUtils.getImageOrientation(getContext(), cameraId);
        try {
            Camera.Parameters p = camera.getParameters();
            if (getConfig().isEnableLowPreview()) { //启动预览使用能用的最低预览配置
                RecorderHub.PreviewSize lowSize = CameraSizeUtils.getDefaultSize(camera, p.getSupportedPreviewSizes());
                p.setPreviewSize(lowSize.width, lowSize.height);
                getConfig().getVideoConfiguration().setSize(lowSize.width, lowSize.height);
            } else {
                Camera.Size outSize = camera.new Size(getConfig().getVideoConfiguration().getWidth(),
                        getConfig().getVideoConfiguration().getHeight());
                if (getConfig().isEnableCameraAutoClip()
                        && !getConfig().isEnableRecordingHint()) {
                    CameraSizeUtils.selectPreviewSize(getConfig().getScale(),
                            theta, outSize, p.getSupportedPreviewSizes(), 0);
                } else {
                    CameraSizeUtils.selectPictureSize(outSize, p.getSupportedPreviewSizes());
                }
                getConfig().getVideoConfiguration().setSize(outSize.width, outSize.height);
                p.setPreviewSize(outSize.width, outSize.height);
            }
            camera.setParameters(p);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e(TAG, "preparePreview->" + ex.getMessage());
            // Fallback: a failure above restarts the choice from 640x480, or from the default low
            // size when low preview is on and that size is found.
            Camera.Size mPreviewSize = camera.new Size(640, 480);
            Camera.Parameters mParams = camera.getParameters();
            if (getConfig().isEnableLowPreview()) { //启动预览使用能用的最低预览配置
                RecorderHub.PreviewSize outSize = CameraSizeUtils.getDefaultSize(camera, mParams.getSupportedPreviewSizes());
                if (outSize != null) {
                    mParams.setPreviewSize(outSize.width, outSize.height);
                    getConfig().getVideoConfiguration().setSize(outSize.width, outSize.height);
                } else {
                    CameraSizeUtils.selectPictureSize(mPreviewSize, mParams.getSupportedPreviewSizes());
                    mParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    getConfig().getVideoConfiguration().setSize(mPreviewSize.width, mPreviewSize.height);
                }
            } else {
                CameraSizeUtils.selectPictureSize(mPreviewSize, mParams.getSupportedPreviewSizes());
                mParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                getConfig().getVideoConfiguration().setSize(mPreviewSize.width, mPreviewSize.height);
            }
            camera.setParameters(mParams);
        }
        // Runs on both paths and refreshes the front flag for this camera.
        applyCameraOrientation(cameraId);
    }

    public void setPreviewFlip(boolean x, boolean y) {
        previewUtil.getFilterVisual().getVisual().setMirror(x);
    }

    /**
     * 0 while no camera is open.
     */
    public int getCameraOrientation() {
        return cameraOpened && cameraInfo != null ? cameraInfo.orientation : 0;
    }

    public void bindPreview() {
        previewUtil.updateWatermark(getContext());
    }

    public void applyAudioConfig() {
        if (recorder != null) {
            recorder.setAudioParams(RecorderHub.getInstance().getAudioParams());
        }
    }

    /**
     * width, height, path and quality are used only for the file path; callback is set only for
     * the callback path.
     */
    private static class ShotTask {
        int width, height, quality;
        String path;
        boolean waitForFocus, focusDone;
        ShotPictureCallBack callback;
    }

    /**
     * Called from onBitmap with lock held. A size of 0 on either side takes the bitmap's size: a
     * 0x0 task with a 720x1280 bitmap saves 720x1280. Clearing pendingShot makes onPrepareFrame
     * return 0 again, while shotInProgress stays true until saveShot ends.
     */
    void onShotBitmap(final Bitmap bmp) {
        final CameraRecorderView.ShotTask task = pendingShot;
        if (task.height == 0 || pendingShot.width == 0) {
            pendingShot.width = bmp.getWidth();
            pendingShot.height = bmp.getHeight();
        }
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                saveShot(task, bmp);
            }
        });
        pendingShot = null;
    }

    /**
     * Runs on a pool thread. The matrix turns the image 180 degrees about the centre, mirrors x
     * and shifts back by the width. Point (x, y) goes to (W - x, H - y), then (x - W, H - y), then
     * (x, H - y), so the net effect flips the rows vertically.
     */
    private void saveShot(final CameraRecorderView.ShotTask task, final Bitmap bmp) {
        Bitmap rs = null;
        Bitmap target = null;
        try {
            Matrix m = new Matrix();
            // do some translate, rotate, mirror...
            m.postRotate(180.f, bmp.getWidth() / 2.0f, bmp.getHeight() / 2.0f);
            m.postScale(-1.f, 1.f);
            m.postTranslate(bmp.getWidth(), 0.f);
            rs = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            bmp.recycle(); // release memory
            // The callback then owns the flipped bitmap; on this path the finally block recycles
            // neither bitmap.
            if (task.callback != null) {
                task.callback.onShotPicture(rs);
                return;
            }
            // A size that differs from the task's gets a new bitmap of the task size; an equal
            // size writes the flipped bitmap itself.
            if ((task.width != rs.getWidth() || task.height != rs.getHeight())) {
                target = Bitmap.createBitmap(task.width, task.height, rs.getConfig());
            } else {
                target = rs;
            }
            // only a resized target needs drawing
            if (target != rs) {
                Canvas c = new Canvas(target);
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setFilterBitmap(true);
                Rect dst = new Rect();
                // target raw
                float ratio = (float) target.getWidth() / target.getHeight();
                // dst receives a rectangle of the flipped bitmap, computed from the target's
                // aspect ratio, which is then drawn scaled over the whole target.
                MiscUtils.fixClipRect(ratio, rs.getWidth(), rs.getHeight(), dst);
                c.drawBitmap(rs, dst, new Rect(0, 0, target.getWidth(), target.getHeight()), p);
            }
            FileOutputStream fos = new FileOutputStream(task.path);
            target.compress(Bitmap.CompressFormat.JPEG, task.quality, fos);
            fos.close();
            // Success reports 1 with the path; any exception or OutOfMemoryError reports -7, to
            // the callback when there is one.
            RecorderHub.getInstance().postScreenShot(1, task.path);
        } catch (Exception | OutOfMemoryError ex) {
            if (task.callback != null) {
                task.callback.onShotFailed(-7, ex.getMessage());
            } else {
                RecorderHub.getInstance().postScreenShot(-7, ex.getMessage());
            }
        } finally {
            try {
                if (target != null) {
                    target.recycle();
                }
            } catch (Exception ignored) {
            }
            try {
                // Recycles the rotated bitmap only when a separate resized bitmap was made.
                // Otherwise it was already recycled as target.
                if (task.callback == null && rs != null
                        && target != null && target != rs) {
                    rs.recycle();
                }
            } catch (Exception ignored) {
            }
            // Frees the slot for the next takePicture.
            synchronized (lock) {
                this.pendingShot = null;
                this.shotInProgress = false;
            }
        }
    }

    @Override
    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Mode 0 is the back camera and 1 the front one; a change reopens the camera.
     */
    public void setCameraMode(int mode) {
        // Only a mode different from cameraId calls switchCamera, which toggles once and is
        // ignored outside hub mode 0.
        if (mode != cameraId) {
            switchCamera();
        }
    }

    /**
     * zoom runs from 0 (none) to 1 (the camera's largest zoom).
     */
    public void setZoom(int x, int y, double zoom) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            if (p.isZoomSupported()) {
                // Example: zoom 0.5 with a maximum of 30 gives 15; values outside 0..1 are clamped
                // first.
                p.setZoom((int) Math.round(Math.max(0, Math.min(1, zoom)) * p.getMaxZoom()));
                camera.setParameters(p);
            }
        } catch (Exception e) {
            EditorLog.logError(TAG, "setZoom->" + e.getMessage());
        }
    }

    /**
     * Plays the music file with the preview from the given time of the recording (seconds).
     */
    public void addMusicSource(String path, String lrcPath, double start) throws RecorderException {
        // Throws -5 for a missing file or when the hub does not accept the music; start becomes
        // the timeline start.
        if (path == null || !new File(path).exists()) {
            throw new RecorderException(-5, "Invalid music path: " + path);
        }
        Music music = VirtualVideo.createMusic(path);
        music.setTimelineRange((float) start, 0);
        if (!RecorderHub.getInstance().setMusic(music)) {
            throw new RecorderException(-5, "Music load failed: " + path);
        }
    }

    /**
     * The camera's sound is recorded at this share (0 to 1) of the microphone volume.
     */
    public void setSourceVolume(float volume) {
        if (recorder != null) {
            AudioParams params = RecorderHub.getInstance().getAudioParams();
            // Scales the hub's current volume and truncates: 80 at 0.5 gives 40, and 10 at 0.33
            // gives 3.
            params.setVolume((int) (params.getVolume() * volume));
            recorder.setAudioParams(params);
        }
    }

    public void updateWatermark() {
        previewUtil.updateWatermark(getContext());
    }

    /**
     * The texture callback is read from the hub on every frame; a new frame brings the change in.
     */
    public void updateTexture(boolean enabled, boolean flipped) {
        if (renderer != null) {
            renderer.forceFrame();
        }
    }

    public boolean removeBlendEffect(BlendEffectObject object) {
        return previewUtil != null &&
                previewReady && previewUtil.getEffectManager().removeEffect(object);
    }

    public boolean removeFilterEffect(EffectInfo effectInfo) {
        return previewUtil != null &&
                previewReady && previewUtil.getPlayerLayer().removeEffect(effectInfo);
    }

    public void onRecordProgress(int framePTS, int durationPTS, final double frameWeight) {
    }
}
