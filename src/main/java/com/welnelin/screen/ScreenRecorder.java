/*
 * Records the screen, with audio, through a Recorder configured from a CaptureInfo. start stores
 * the projection and builds the Recorder, starts the audio thread, and queues message 100 so that
 * the main Looper calls startRecord. When the Recorder reports its texture, the listener creates a
 * SurfaceTexture, mirrors the display onto it, and encodes one frame on each frame notify. In clip
 * mode, a configuration receiver swaps between the rects computed at setup and their rotated
 * counterparts. stop asks the Recorder to stop, stops the audio thread through pushHandler, and
 * releases the display objects.
 */
package com.welnelin.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.welnelin.api.CaptureInfo;
import com.alvaza.models.MusicFilterType;
import com.welnelin.api.StateListener;
import com.welnelin.utils.AspectFit;
import com.welnelin.utils.AudioConfig;
import com.welnelin.utils.ClipPathProvider;
import com.welnelin.utils.EncodedSize;
import com.welnelin.utils.NativeException;
import com.welnelin.utils.NativeUtil;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.LogUtil;

public class ScreenRecorder {
    private static final String TAG = "LLScreen";

    /**
     * Passed to recorder.requestStop in stop. onRecordStatus clears it before it calls stop.
     */
    boolean recording = true;
    /**
     * Set by stop and cleared in onTextureReady. While it is set, onFrameNotify encodes nothing.
     */
    boolean stopping = false;
    /**
     * Width over height of the screen at setup, which ConfigChangeReceiver compares against to
     * detect a rotation.
     */
    private float screenAspect;
    private ConfigChangeReceiver configReceiver;
    Recorder recorder;
    int videoWidth;
    int videoHeight;
    private RectF cropRect;
    private boolean muted = false;
    MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    MediaProjection projection;
    VirtualDisplay virtualDisplay;
    Surface displaySurface;
    SurfaceTexture displayTexture;
    int screenWidth;
    int screenHeight;
    int screenDpi;
    /**
     * Elapsed recording time is elapsedTime plus now minus startTime. pause adds the running span
     * to elapsedTime, and resume restarts startTime.
     */
    long startTime = 0;
    long elapsedTime = 0;
    StateListener stateListener;
    RecordCallback recordCallback;

    private AudioCaptureThread audioThread;

    Handler pushHandler;

    private Context context;

    /**
     * Real metrics include the system decorations, so screenWidth and screenHeight are the full
     * panel size used for the virtual display and the crop math.
     */
    public ScreenRecorder(Context context, final StateListener stateListener) {
        this.stateListener = stateListener;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDpi = metrics.densityDpi;

        LogUtil.i(TAG, "LLScreen: " + metrics);
    }


    private void unregisterConfigReceiver() {
        if (configReceiver != null) {
            context.getApplicationContext().unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }


    /**
     * Returns false when there is no audio thread, as before start or after a stop or an audio
     * failure has dropped it.
     */
    public boolean switchAudioSource(int audioSourceType) {
        if (audioThread != null) {
            audioThread.switchSource(audioSourceType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only while recording and not paused, and returns true only if pauseRecord returns 0.
     * E.g. with startTime at 1000 and a pause at 4000, 3000 ms are added to elapsedTime.
     */
    public boolean pause() {
        boolean ret = false;
        if (recorder != null && recorder.isRecording() && !recorder.isPaused()) {
            recorder.cancelFrameNotify();
            ret = recorder.pauseRecord() == 0;
            elapsedTime += System.currentTimeMillis() - startTime;
        }
        return ret;
    }

    public boolean resume() {
        boolean ret = false;
        // The audio thread waits while the Recorder is paused, so it has to be woken after
        // resumeRecord.
        if (recorder != null && recorder.isRecording() && recorder.isPaused()) {
            startTime = System.currentTimeMillis();
            recorder.requestFrameNotify();
            ret = recorder.resumeRecord() == 0;
            //恢复
            audioThread.wake();
        }
        return ret;
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * When projection is null, only the timers are reset and false is returned. Otherwise the
     * method configures the recorder, starts the audio and queues the start message.
     */
    public boolean start(CaptureInfo captureInfo, RecordCallback callback, MediaProjection projection) {
        elapsedTime = 0;
        startTime = System.currentTimeMillis();
        if (projection == null) {
            return false;
        }
        recordCallback = callback;
        this.projection = projection;
        setupRecorder(captureInfo);
        return true;
    }


    /**
     * The value is kept even when there is no recorder yet; setupRecorder later overwrites it from
     * CaptureInfo.
     */
    public void setAudioMute(boolean mute) {
        this.muted = mute;
        if (recorder != null && audioThread != null) {
            recorder.setAudioMute(mute);
        }
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
        if (recorder != null) {
            recorder.setMusicFilter(filterType);
        }
    }

    /**
     * Clip and show rects for the rotated orientation. updateCropRects fills them and the receiver
     * reuses them; both cover the full frame by default.
     */
    private RectF rotatedCrop = new RectF(0f, 0f, 1f, 1f);
    private RectF fittedRect = new RectF(0f, 0f, 1f, 1f);
    private RectF clipRect = null;
    boolean hasClip = false;

    /**
     * Order matters here: videoWidth and videoHeight are set from createVideoConfig before the
     * crop math uses them, and the audio starts last, once the recorder is fully configured.
     */
    private void setupRecorder(final CaptureInfo captureInfo) {
        LogUtil.i(TAG, "doPush: " + captureInfo);
        //音频
        pushHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (audioThread != null) {
                        audioThread.stopCapture();
                        audioThread = null;
                    }
                    return true;
                }
                return false;
            }
        });
        //视频
        recorder = new Recorder(context, 0, pushHandler);

        recorder.setListener(recorderListener);
        // The record type is 1 for paths starting with "rt" and 2 otherwise.
        recorder.setRecordType(captureInfo.getVideoPath().startsWith("rt") ? 1 : 2);
        recorder.configureAudio(createAudioConfig(captureInfo.getAudioSource()));
        EncodedSize encodedSize = NativeUtil.createVideoConfig(captureInfo);
        videoWidth = encodedSize.getVideoWidth();
        videoHeight = encodedSize.getVideoHeight();
        screenAspect = screenWidth / (float) screenHeight;
        recorder.setMode(0);
        recorder.setClipRect(clipRect = captureInfo.getClipRectF());
        // A null or empty clip means full-screen capture, with a full-frame show rect and no
        // rotation receiver.
        hasClip = !(clipRect == null || clipRect.isEmpty());
        if (hasClip) {
            //用于识别这种模式下的方向改变
            unregisterConfigReceiver();
            configReceiver = new ConfigChangeReceiver();
            context.getApplicationContext().registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
            // Converts the clip to pixels to get its aspect, e.g. a clip of (0,0,0.5,0.5) on
            // 1080×2400 is 540×1200, with aspect 0.45.
            RectF rect = new RectF(clipRect);
            rect.left *= screenWidth;
            rect.right *= screenWidth;
            rect.top *= screenHeight;
            rect.bottom *= screenHeight;
            // Precomputes the rects for the other orientation, so the receiver can swap them
            // without any math.
            updateCropRects(clipRect, screenWidth, screenHeight);
            float clipAspect = rect.width() / rect.height();
            cropRect = computeCropRect(videoWidth, videoHeight, clipAspect);
        } else {
            cropRect = new RectF(0f, 0f, 1f, 1f);
        }
        recorder.setShowRect(cropRect);

        recorder.setColorFormat(-1);

        recorder.prepareOutput(captureInfo.getVideoPath(), captureInfo.getSplitFileSize(), new ClipPathProvider() {
            @Override
            public String getClipPath() {
                if (stateListener != null) {
                    return stateListener.getClipPath();
                }
                return null;
            }
        });

        recorder.setWatermark(captureInfo.getWatermarkPath(), captureInfo.getWaterRectF());

        muted = captureInfo.isMuted();
        filterType = captureInfo.getFilterType();
        recorder.setRotation(captureInfo.getNsLevel());
        recorder.setAudioMute(muted);
        encodedSize.setVideoSize(videoWidth, videoHeight);
        recorder.configureVideo(encodedSize);

        startAudioCapture(captureInfo.getAudioSource());
    }

    /**
     * 计算屏幕方向改变后对应的裁剪区域和显示区域
     *
     * @param cropRect   裁剪区域
     * @param screenW    真实的水平分辨率
     * @param screenH    真实的竖直分辨率
     */
    private void updateCropRects(RectF cropRect, int screenW, int screenH) {
        RectF realRect = new RectF(cropRect);
        realRect.left *= screenW;
        realRect.right *= screenW;
        realRect.top *= screenH;
        realRect.bottom *= screenH;

        RectF rect = new RectF();
        Rect originRect = new Rect();
        // Maps the clip into the other orientation, where the rotated screen fits into a centred
        // band of height h = W²/H. E.g. 1080×2400 gives h = 486 and top = 957, and a clip of
        // (0,0,0.5,0.5) becomes x 0..540 and y 1200..1443, so rotatedCrop is (0, 0.5, 0.5,
        // 0.60125).
        if (screenH > screenW) {
            int h = (int) (screenW / (screenH / (float) screenW));
            int top = (screenH - h) / 2;
            rect.left = cropRect.top * screenW;
            rect.right = cropRect.bottom * screenW;
            rect.top = top + h * (1f - cropRect.right);
            rect.bottom = top + h * (1f - cropRect.left);
        } else {
            // The landscape counterpart: a centred column of width w = H²/W, with x and y swapped
            // the other way.
            int w = (int) (screenH / (float) screenW * screenH);
            int left = (screenW - w) / 2;
            rect.left = left + w * (1f - cropRect.bottom);
            rect.right = left + w * (1f - cropRect.top);
            rect.top = cropRect.left * screenH;
            rect.bottom = cropRect.right * screenH;
        }

        rotatedCrop.left = rect.left / screenW;
        rotatedCrop.right = rect.right / screenW;
        rotatedCrop.top = rect.top / screenH;
        rotatedCrop.bottom = rect.bottom / screenH;

        // Height over width, because the clip's sides swap after rotation, e.g. 540×1200 gives
        // 2.22 instead of 0.45.
        float clipAspect = realRect.height() / realRect.width();
        AspectFit.computeCropRect(clipAspect, videoWidth, videoHeight, originRect);
        fittedRect.left = originRect.left / (float) videoWidth;
        fittedRect.top = originRect.top / (float) videoHeight;
        fittedRect.right = originRect.right / (float) videoWidth;
        fittedRect.bottom = originRect.bottom / (float) videoHeight;
    }

    /**
     * Runs AspectFit.computeCropRect on the full video rect and returns the result as fractions
     * (0..1) of the width and height.
     */
    private RectF computeCropRect(int width, int height, float clipAspect) {
        Rect originRect = new Rect(0, 0, width, height);
        AspectFit.computeCropRect(clipAspect, width, height, originRect);

        return new RectF(originRect.left / (float) width,
                originRect.top / (float) height,
                originRect.right / (float) width,
                originRect.bottom / (float) height);
    }

    class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only clip mode reacts. The current real aspect is compared with the one recorded at
            // setup, within 0.01, to tell the original orientation from the rotated one.
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()) && hasClip) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                float w = metrics.widthPixels / (float) metrics.heightPixels;
                if (Math.abs(screenAspect - w) < 0.01) {
                    recorder.setClipRect(clipRect);
                    recorder.setShowRect(cropRect);
                } else {
                    recorder.setClipRect(rotatedCrop);
                    recorder.setShowRect(fittedRect);
                }
            }
        }
    }


    /**
     * recording is forwarded to requestStop, and the audio thread is stopped on pushHandler's
     * thread instead of here. Each release step checks for null and clears its field, so a
     * repeated call skips whatever is already gone.
     */
    public boolean stop(boolean flag, boolean isClearTask) {
        LogUtil.i(TAG, "stop: " + flag + " isClearTask:" + isClearTask + " > " + recording);
        // Set first, so that onFrameNotify stops encoding before the recorder is asked to stop.
        stopping = true;
        if (recorder != null) {
            recorder.cancelFrameNotify();
            recorder.requestStop(recording, isClearTask);
        }
        //通知释放audioThread
        if (pushHandler != null) {
            pushHandler.sendEmptyMessage(1);
        }

        unregisterConfigReceiver();
        LogUtil.i(TAG, "stop: " + this);
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (displaySurface != null) {
            displaySurface.release();
            displaySurface = null;
        }
        if (displayTexture != null) {
            displayTexture.release();
            displayTexture = null;
        }
        return true;
    }

    /**
     * Returns the same fixed values for every source type: 44100 Hz, 16-bit, one channel, bitrate
     * 65536.
     */
    private AudioConfig createAudioConfig(int audioSourceType) {
        AudioConfig config = new AudioConfig();
        int mSampleRate = 44100;
        config.reset();
        config.setSampleRate(mSampleRate);
        config.setBitDepth(16);
        config.setBitrate(65536);
        config.setChannels(1);
        return config;
    }

    private Recorder.RecordListener recorderListener = new Recorder.RecordListener() {
        SurfaceTexture surfaceTexture;
        private long startNanos;
        // Frame gate opened by the frame listener and reset for each new texture; transformMatrix
        // is reused and refreshed by each updateTexImage.
        boolean ready = false;
        float[] transformMatrix = new float[16];

        @Override
        public void onTextureReady(int textureId) {
            stopping = false;
            recording = true;
            surfaceTexture = new SurfaceTexture(textureId);
            displayTexture = surfaceTexture;
            recorder.setTextureId(textureId);
            int w = 0;
            int h = 0;
            // In clip mode the display is full-screen and the recorder crops it; otherwise it is
            // rendered directly at the video size.
            if (hasClip) {
                w = screenWidth;
                h = screenHeight;
            } else {
                w = videoWidth;
                h = videoHeight;
            }
            surfaceTexture.setDefaultBufferSize(w, h);
            ready = false;
            String cpuName = CpuInfoReader.getCpuName();
            int limit = 0;
            // For Kirin CPU names that contain neither kirin99 nor kirin82, the first 10 frames
            // are consumed without encoding. For every other CPU, the first frame opens the gate.
            if (cpuName != null && cpuName.toLowerCase().contains("kirin".toLowerCase())) {
                String lp=cpuName.toLowerCase();
                if (!lp.contains("kirin99".toLowerCase())
                && !lp.contains("kirin82".toLowerCase())) {
                    limit = 10;
                }
            }
            final int frameLimit = limit;
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

                int frameCount;

                @Override
                public void onFrameAvailable(SurfaceTexture texture) {

                    // Once the gate is open, each new frame only requests a frame notify; the
                    // texture itself is updated in onFrameNotify.
                    if (frameCount >= frameLimit) {
                        ready = true;
                        recorder.requestFrameNotify();
                    } else {
                        frameCount++;
                        //更新数据
                        surfaceTexture.updateTexImage();
                        surfaceTexture.getTransformMatrix(transformMatrix);
                    }
                }
            });
            // AUTO_MIRROR shows the default display's content on the Surface that wraps the
            // texture.
            virtualDisplay = projection.createVirtualDisplay("ScreenRecord",
                    w, h, screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                        , displaySurface = new Surface(surfaceTexture), null, null);

            if (virtualDisplay != null) {
                // startNanos is the zero point for the frame timestamps in onFrameNotify.
                startNanos = System.nanoTime();
                recorder.setRecording(true);
                recorder.requestFrameNotify();
            }
        }

        @Override
        public void onFrameNotify() {
            // Frames are encoded only after the gate has opened and before stop. Timestamps are
            // nanoseconds since the display was created.
            if (ready && !stopping) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                recorder.encodeTexture(System.nanoTime() - startNanos, transformMatrix);
                if (recordCallback != null && recorder.isRecording()) {
                    // Includes the time before any pauses, e.g. an elapsedTime of 3000 plus 2500
                    // ms since resume reports 5500.
                    long elapsedTimeMillis = elapsedTime + (System.currentTimeMillis() - startTime);
                    recordCallback.onGetRecordStatus((int) elapsedTimeMillis);
                }
            }
        }

        @Override
        public void onStarted() {
            LogUtil.i(TAG, "onRecordStart: " + this);
            // Restarts the span clock at the real start of recording.
            startTime = System.currentTimeMillis();
            recording = true;
            recorder.setMusicFilter(filterType);
            if (recordCallback != null) {
                recordCallback.onBegin();
            }
        }

        @Override
        public void onStopped() {
            if (stateListener != null) {
                stateListener.onSuccess(recorder.getPathList());
            }
        }

        @Override
        public void onRecordStatus(boolean isPause, int code, String msg) {
            Log.e(TAG, "onFailed: " + isPause + " code:" + code + " msg：" + msg);
            recording = false;
            //停止录制
            stop(true, false);
            if (isPause) {
                if (recordCallback != null) {
                    recordCallback.onPush();
                }
            } else {
                if (stateListener != null) {
                    pushHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateListener.onFailed(code, msg);
                        }
                    });
                }
            }
        }
    };
    /**
     * Runs on the main Looper. Message 100 starts the recorder. Messages -101 and -100 report
     * audio start and read failures: they stop the recorder, drop the audio thread, and report
     * code -3.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case 100: {
                    try {
                        startTime = System.currentTimeMillis();
                        recorder.startRecord();
                    } catch (NativeException e) {
                        e.printStackTrace();
                        if (stateListener != null) {
                            stateListener.onFailed(e.getErrorCode(), e.getMessage());
                        }
                    }
                }
                break;
                case -101: {//-101  录音启动失败，停止录屏
                    recorder.requestStop(false, false);
                    audioThread = null;
                    if (stateListener != null) {
                        stateListener.onFailed(-3, "Audio recorder start failed!");
                    }
                }
                break;
                case -100: {//-100  录音读取失败造成录音终止，停止录屏
                    recorder.requestStop(false, false);
                    audioThread = null;
                    if (stateListener != null) {
                        stateListener.onFailed(-3, "Audio recorder start failed!!");
                    }
                }
                break;
            }
        }
    };

    //开始后录音
    private void startAudioCapture(int audioSourceType) {
        // The start message is queued before the audio thread is built. If the setup fails, -101
        // is queued after it, so the stop request is handled after startRecord.
        mainHandler.sendEmptyMessage(100);
        try {
            audioThread = new AudioCaptureThread();
            audioThread.setRecorder(recorder);
            audioThread.setHandler(mainHandler);
            audioThread.prepare(createAudioConfig(audioSourceType), audioSourceType, projection);
            // When a source is set, this blocks until the capture loop has started.
            audioThread.startCapture();
        } catch (Exception e) {
            e.printStackTrace();
            audioThread = null;
            mainHandler.sendEmptyMessage(-101);
        }
    }
}
