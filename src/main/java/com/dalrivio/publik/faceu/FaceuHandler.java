/*
 * Feeds recorder preview frames through the faceunity native library, applying a beauty item and
 * an optional sticker bundle chosen on a FaceuBeautyPanel. bindCallbacks registers the handler
 * with RecorderCore. Preview callbacks store the latest NV21 buffer, and onDrawFrame hands it with
 * the current texture to fuDualInputToTexture along with the itemHandles array. Item files are
 * read and created on a FUItemWorker handler thread, which hands each new handle back as a
 * Runnable in a synchronized task list; onDrawFrame drains that list, so handle slots change on
 * the drawing thread. A session runs start, then setPaused(false) or onCameraChanged to unpause,
 * and ends with suspend or release; an enabled panel gates setup and teardown.
 */
package com.dalrivio.publik.faceu;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.faceunity.wrapper.faceunity;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.Log;
import com.dalrivio.api.manager.FaceuConfig;
import com.dalrivio.api.manager.FaceuInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs the recorder's preview frames through FaceUnity beauty and sticker items.
 */
public class FaceuHandler implements IRecorderPreivewCallBack, IRecorderTextureCallBack {
    private final String logTag = "FaceuHandler";
    private Context context;
    private FaceuBeautyPanel panel;
    private FaceuConfig config;
    /**
     * autoLoadBeauty decides whether initWorker asks the worker to create the beauty item;
     * isBeautyLoaded is not read in this class.
     */
    private boolean autoLoadBeauty = true, isBeautyLoaded = false;
    private boolean isFaceDetected = false, isAnimojiDetected = false;
    private boolean forRecord = false;
    private int[] itemHandles;
    /**
     * Set true at the end of start even without an enabled panel; onDrawFrame asks the worker for
     * sticker loads only while it is set.
     */
    private boolean started = false;
    /**
     * True only between a completed native setup in start and the next destroyItems; while false,
     * onDrawFrame returns the input texture untouched.
     */
    private boolean ready = false;
    /**
     * Raised by the panel listener and by a freshly loaded beauty item, and cleared once
     * applyBeautyParams has pushed the four levels.
     */
    private boolean shouldUpdateParams;

    public boolean isBeautyReady() {
        return panel.isReady();
    }

    /**
     * Inputs to computeRotationMode, read once per initWorker call.
     */
    private int camera_type = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int sensor_orientation = 90;
    private int rotation_mode = 1;
    private int display_orientation = 270;
    /**
     * Any value other than 0 or 1, such as this -1, sends computeRotationMode into the sensor and
     * facing based branch.
     */
    private int cameraRotationMode = -1;
    private volatile int currentCameraRotation = 270;
    private volatile int backCameraOri = 270;
    private byte[] mImgNV21;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Created in initWorker; the worker and the queued setters add to it, and applyBeautyParams
     * removes from it, hence the synchronized wrapper.
     */
    private List<Runnable> tasks;
    private WorkerHandler workerHandler;
    /**
     * prevAniBundle holds the path last chosen on the panel and curAniBundle the path in effect on
     * the previous drawn frame; a difference between them makes onDrawFrame drop the loaded
     * sticker.
     */
    private String prevAniBundle = "";
    private String curAniBundle = "";
    private byte[] authKey;

    public FaceuHandler(Context context,
                        RadioGroup radioGroup,
                        View beautyView,
                        View beautyContainer,
                        byte[] authKey, FaceuConfig config,
                        LinearLayout llt0, LinearLayout llt1, LinearLayout llt2,
                        FaceuPanelConfig panelConfig) {
        this.context = context;
        // Slot 0 holds the beauty item, slot 1 the sticker and slot 3 the fxaa item; 0 marks an
        // empty slot, and the whole array goes to fuDualInputToTexture on each frame.
        itemHandles = new int[11];
        for (int i = 0, size = itemHandles.length; i < size; i++) itemHandles[i] = 0;
        this.config = config;
        this.authKey = authKey;
        // A non-empty key is the only test; without one the native library is never loaded, and
        // the panel receives false as its authorization flag.
        boolean haveAuthorized = authKey != null && authKey.length > 0;
        if (haveAuthorized)
            faceunity.loadLibrary();
        panel = new FaceuBeautyPanel(radioGroup, beautyView, beautyContainer,
                haveAuthorized, this.config,
                new ImageSelectListener() {
                    @Override
                    public void onBundleChanged(String path, int aniType) {
                        // Only the path is stored here; the next onDrawFrame notices the change
                        // against curAniBundle and replaces the sticker item.
                        prevAniBundle = path;
                    }
                },
                llt0, llt1, llt2, panelConfig,
                new FaceuBeautyPanel.PanelListener() {
                    @Override
                    public void onParamsChanged() {
                        // Read on the next drawn frame, where applyBeautyParams pushes all four
                        // panel levels at once.
                        shouldUpdateParams = true;
                    }
                });
    }

    private void initWorker() {
        // The list must exist before setMaxHumans2 below, because queueTask silently drops tasks
        // while it is null.
        tasks = Collections.synchronizedList(new ArrayList<Runnable>(16));
        HandlerThread thread = new HandlerThread("FUItemWorker");
        thread.start();
        workerHandler = new WorkerHandler(thread.getLooper());

        // With the field defaults (cameraRotationMode -1, display 270, front camera, sensor 90)
        // this yields 90 / 90 = 1, matching the initial rotation_mode.
        int rotationMode = computeRotationMode();
        faceunity.fuSetDefaultRotationMode(rotationMode);
        this.rotation_mode = rotationMode;

        setMaxHumans2(maxHumans);

        // The worker loads the beauty bundle and queues a task that puts its handle into slot 0.
        if (autoLoadBeauty)
            workerHandler.sendEmptyMessage(MSG_LOAD_BEAUTY);
    }

    public void start() {
        if (hasPanel()) {
            // Everything is reset and ready stays false during setup, so frames drawn meanwhile
            // pass through untouched; paused stays true until setPaused(false) or onCameraChanged.
            started = false;
            paused = true;
            m_frameId = 0;
            mImgNV21 = null;
            ready = false;
            faceunity.fuSetLogLevel(1);
            // Native setup runs before every other faceunity call in this block, including the
            // max-face setting and the AI model load.
            faceunity.fuSetup(new byte[0], authKey);
            // pre-set maxFaces
            faceunity.fuSetMaxFaces(maxFaces);
            loadAiModel("faceu/model/ai_face_processor.bundle", 1024);
            isLibraryInit();
            // Clears handles left from an earlier session before the worker starts filling slots
            // again.
            Arrays.fill(itemHandles, 0);
            initWorker();
            ready = true;
        }
        // Set even when no enabled panel exists, in which case no native setup has run and ready
        // stays false.
        started = true;
    }

    private void loadAiModel(String path, int type) {
        // When the file cannot be read nothing is loaded and nothing is logged here; the log only
        // reports whether the native call returned 1.
        byte[] buffer = readAsset(path);
        if (buffer != null) {
            int rlt = faceunity.fuLoadAIModelFromPackage(buffer, type);
            Log.d(logTag, "loadAiModel. type: " + type + ", isLoaded: " + (rlt == 1 ? "yes" : "no"));
        }
    }

    private boolean isLibraryInit() {
        return faceunity.fuIsLibraryInit() == 1;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, int width, int height) {
        // Only the buffer reference and its size are kept; the next onDrawFrame uses whichever
        // buffer arrived last.
        mImageWidth = width;
        mImageHeight = height;
        mImgNV21 = bytes;
    }

    /**
     * Reads the file from the assets, falling back to the file system.
     */
    private byte[] readAsset(String path) {
        // The path is first tried as an asset name and, if that open fails, as a file system path;
        // null comes back when both fail or reading fails.
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
        } catch (IOException e1) {
            android.util.Log.w(logTag, "readFile: e1", e1);
            try {
                is = new FileInputStream(path);
            } catch (IOException e2) {
                android.util.Log.w(logTag, "readFile: e2", e2);
            }
        }
        if (is == null)
            return null;
        try {
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException e) {
            android.util.Log.e(logTag, "readFile: e3", e);
        }
        return null;
    }

    private int loadItem(Context context, String bundlePath) {
        // Returns 0 for an empty path or an unreadable file, otherwise the handle from
        // fuCreateItemFromPackage; callers treat values of 0 or less as failure.
        int itemId = 0;
        if (!TextUtils.isEmpty(bundlePath)) {
            byte[] buffer = readAsset(bundlePath);
            if (buffer != null)
                itemId = faceunity.fuCreateItemFromPackage(buffer);
        }
        android.util.Log.d(logTag, "loadItem. bundlePath: " + bundlePath + ", itemHandle: " + itemId);
        return itemId;
    }

    private int loadItemFromPath(String bundlePath) {
        if (TextUtils.isEmpty(bundlePath))
            return 0;
        int itemId = 0;
        byte[] buffer = readAsset(bundlePath);
        if (buffer != null)
            itemId = faceunity.fuCreateItemFromPackage(buffer);
        return itemId;
    }

    /**
     * Both counts start at 1; maxFaces is sent during start and maxHumans through the task queued
     * in initWorker.
     */
    private int maxFaces = 1, maxHumans = 1;

    /**
     * Frame counter passed to fuDualInputToTexture; it is reset to 0 by start, suspend,
     * onCameraChanged and setPaused(false).
     */
    private int m_frameId = 0;
    private boolean paused = false;

    @Override
    public int onDrawFrame(int texId, float[] matrix, int textureType) {
        if (!ready)
            return texId;
        if (paused)
            return texId;
        // All three guards return the input texture unchanged, so the recorder keeps drawing
        // frames without effects.
        if (mImgNV21 == null)
            return texId;
        /**
         *  0-> face beautification item.
         *  1-> selected sticker bundle.
         *  3-> fxaa item.
         **/
        if (itemHandles[1] != 0 && !prevAniBundle.equals(curAniBundle)) {
            // The panel picked another bundle, so the old sticker is destroyed on this thread and
            // slot 1 is emptied for the new load.
            faceunity.fuDestroyItem(itemHandles[1]);
            itemHandles[1] = 0;
        }
        // From here on the chosen path counts as current, so the destroy above happens once per
        // change.
        curAniBundle = prevAniBundle;
        // load the selected bundle on the worker thread
        if (!TextUtils.isEmpty(prevAniBundle) && itemHandles[1] == 0 && started) {
            // While slot 1 stays 0 each frame sends a new request; removing the pending one first
            // keeps at most one queued load, always for the latest path.
            workerHandler.removeMessages(MSG_LOAD_ANIMOJI_2D);
            workerHandler.sendMessage(Message.obtain(workerHandler, MSG_LOAD_ANIMOJI_2D, prevAniBundle));
        }
        faceunity.fuItemSetParam(itemHandles[1], "isAndroid", 1.0);
        // Runs before the native call so that parameters and handles swapped in by queued tasks
        // take effect on this same frame.
        applyBeautyParams();
        // textureType equal to CAMERA_FACING_FRONT maps to flag 1 and anything else to 0; the
        // frame id is passed and then incremented, and the returned texture replaces the input
        // one.
        return faceunity.fuDualInputToTexture(
                mImgNV21, texId, textureType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0,
                mImageWidth, mImageHeight,
                m_frameId++, itemHandles);
    }

    private void applyBeautyParams() {
        int beautyHandle0 = itemHandles[0];
        // The flag stays raised until a beauty handle exists, so levels changed before the item
        // finished loading are still applied once it arrives.
        if (shouldUpdateParams && beautyHandle0 > 0) {
            faceunity.fuItemSetParam(beautyHandle0, "color_level", panel.getColorLevel());
            faceunity.fuItemSetParam(beautyHandle0, "blur_level", panel.getBlurLevel());
            faceunity.fuItemSetParam(beautyHandle0, "cheek_thinning", panel.getCheekThinning());
            faceunity.fuItemSetParam(beautyHandle0, "eye_enlarging", panel.getEyeEnlarging());
            shouldUpdateParams = false;
        }
        // run the tasks queued by the worker on the render thread
        while (!tasks.isEmpty()) {
            // Tasks run in the order they were queued, each removed from the head before running.
            tasks.remove(0).run();
        }
    }

    public void pause() {
        // Only stops processing; native items stay loaded, unlike suspend.
        paused = true;
    }

    /**
     * 相机变化时调用，切换前后摄像头。
     * */
    public void onCameraChanged(boolean isBackCamera) {
        // Native state is told about the switch only after setup completed; the frame counter
        // reset and unpause happen in every case.
        if (ready)
            faceunity.fuOnCameraChange();
        m_frameId = 0;
        paused = false;
        if (!hasPanel())
            return;
        faceunity.fuItemSetParam(itemHandles[1], "isAndroid", 1.0);
        // The sticker item gets 90 for the back camera and 270 for the front one.
        faceunity.fuItemSetParam(itemHandles[1], "rotationAngle", isBackCamera ? 90 : 270);
    }

    private boolean hasPanel() {
        // Null after release, so the guarded setup, teardown and callback binding become no-ops
        // from then on.
        return panel != null && panel.isEnabled();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Resuming restarts the frame count that goes to the native call.
            m_frameId = 0;
        }
    }

    public void suspend() {
        paused = true;
        if (hasPanel()) {
            m_frameId = 0;
            // After this, ready is false and the native library has been shut down, so frames pass
            // through until start runs again.
            destroyItems();
        }
    }

    /**
     * destroyItems runs before panel is nulled, so an enabled panel still gets its native cleanup.
     */
    public void release() {
        if (hasPanel()) {
            paused = true;
        }
        destroyItems();
        if (panel != null) {
            panel.release();
            panel = null;
        }
        mImgNV21 = null;
    }

    public void destroyItems() {
        // Cleared first so any draw arriving during teardown passes the texture through instead of
        // touching items being destroyed.
        ready = false;
        // Quitting the looper drops any load messages still pending; this happens even without an
        // enabled panel.
        if (workerHandler != null)
            workerHandler.getLooper().quit();
        if (hasPanel()) {
            // Teardown order: AI models, each positive handle, the handle array, all remaining
            // items, then fuDone and fuOnDeviceLost.
            releaseAllAiModels();
            for (int item : itemHandles) {
                if (item > 0)
                    faceunity.fuDestroyItem(item);
            }
            Arrays.fill(itemHandles, 0);
            faceunity.fuDestroyAllItems();
            faceunity.fuDone();
            faceunity.fuOnDeviceLost();
        }
    }

    public void bindCallbacks() {
        // The same object serves as both preview and texture callback; without an enabled panel
        // both are cleared so frames bypass this handler.
        if (hasPanel()) {
            RecorderCore.setPreviewCallBack(this);
            RecorderCore.setTextureCallBack(this);
        } else {
            unbindCallbacks();
        }
    }

    public void unbindCallbacks() {
        RecorderCore.setPreviewCallBack(null);
        RecorderCore.setTextureCallBack(null);
    }

    private boolean trackFace = false;

    public boolean getTrackingEnabled() {
        return trackFace;
    }

    public void setTrackingEnabled(boolean enabled) {
        // The local flag changes even without an enabled panel, but the panel is told only when it
        // is enabled.
        if (trackFace != enabled) {
            trackFace = enabled;
            if (hasPanel())
                panel.setTrackingEnabled(trackFace);
        }
    }


    public void applyPanelLevel(int level) {
        panel.applyLevel(level);
    }

    /**
     * Message codes handled by WorkerHandler; the load requests come from initWorker and
     * onDrawFrame.
     */
    final int MSG_LOAD_BEAUTY = 0, MSG_LOAD_ANIMOJI_2D = 1, MSG_LOAD_ANIMOJI_3D_AA = 3;

    /**
     * Runs on the FUItemWorker thread, doing file reads and item creation there and queuing the
     * slot assignment for the drawing thread.
     */
    class WorkerHandler extends Handler {

        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_BEAUTY: {
                    final int beauty = loadItem(FaceuHandler.this.context,
                            "faceu/graphics/face_beautification.bundle");
                    // On failure no task is queued, so slot 0 keeps whatever it held before.
                    if (beauty <= 0) {
                        android.util.Log.w(logTag, "create face beauty item failed: " + beauty);
                    } else {
                        queueTask(new Runnable() {
                            @Override
                            public void run() {
                                if (itemHandles[0] > 0) {
                                    faceunity.fuDestroyItem(itemHandles[0]);
                                    itemHandles[0] = 0;
                                }
                                itemHandles[0] = beauty;
                                // applyBeautyParams checks the flag before draining tasks, so the
                                // new item receives the panel levels on the frame after this task
                                // runs.
                                shouldUpdateParams = true;
                            }
                        });
                    }
                }
                break;
                case MSG_LOAD_ANIMOJI_2D: {
                    // A zero handle is queued as well; slot 1 then stays 0 and onDrawFrame
                    // requests the load again on a later frame.
                    final int aVal = loadItem(FaceuHandler.this.context, (String) msg.obj);
                    queueTask(new Runnable() {
                        @Override
                        public void run() {
                            if (itemHandles[1] > 0) {
                                faceunity.fuDestroyItem(itemHandles[1]);
                                itemHandles[1] = 0;
                            }
                            itemHandles[1] = aVal;
                        }
                    });
                }
                break;
                case MSG_LOAD_ANIMOJI_3D_AA: {
                    final int item = loadItemFromPath("faceu/graphics/fxaa.bundle");
                    // Here a failed load queues nothing and leaves slot 3 as it was.
                    if (item <= 0) {
                        Log.w(logTag, "create Animoji3D item failed: " + item);
                        return;
                    }
                    queueTask(new Runnable() {
                        @Override
                        public void run() {
                            if (itemHandles[3] > 0) {
                                faceunity.fuDestroyItem(itemHandles[3]);
                                itemHandles[3] = 0;
                            }
                            itemHandles[3] = item;
                        }
                    });
                }
                break;
            }
        }
    }

    public void queueTask(Runnable task) {
        // Tasks queued before the first start has created the list are dropped.
        if (tasks == null)
            return;
        tasks.add(task);
    }

    private void releaseAiModel(int faceTrack) {
        // Each listed model type is released only when the library reports it as loaded.
        if (faceunity.fuIsAIModelLoaded(faceTrack) == 1) {
            faceunity.fuReleaseAIModel(faceTrack);
        }
    }

    private void releaseAllAiModels() {
        releaseAiModel(2);
        releaseAiModel(4);
        releaseAiModel(8);
        releaseAiModel(32768);
    }

    public void putFaceuInfo(Intent intent) {
        FaceuInfo info = new FaceuInfo();
        // After release nothing is attached to the intent.
        if (panel != null) {
            info.setBlur_level(panel.getBlurLevel());
            info.setColor_level(panel.getColorLevel());
            info.setEye_enlarging(panel.getEyeEnlarging());
            info.setCheek_thinning(panel.getCheekThinning());

            // The four panel levels travel under the extra key intent_key_faceu.
            intent.putExtra("intent_key_faceu", info);
        }
    }

    public void setMaxHumans2(int maxHumans) {
        // Zero or negative counts are ignored and the stored value kept.
        if (maxHumans <= 0)
            return;
        this.maxHumans = maxHumans;
        queueTask(new Runnable() {
            @Override
            public void run() {
                android.util.Log.d(logTag, "setMaxHumans() called with: maxHumans = [" + maxHumans + "]");
                // Runs on the drawing thread at the next drained frame, not at the time of the
                // call.
                faceunity.fuHumanProcessorSetMaxHumans(maxHumans);

            }
        });
    }


    /**
     * 旋转顺序为顺时针
     * rotation_mode:
     * 0-> 0.
     * 1-> 90.
     * 2-> 180.
     * 3-> 270.
     */
    private int computeRotationMode() {
        int rotMode;
        // Mode 0 forces no rotation, mode 1 uses only the display orientation, and any other value
        // also looks at camera facing and sensor orientation.
        switch (cameraRotationMode) {
            case 0: {
                rotMode = 0;
            }
            break;
            case 1: {
                switch (display_orientation) {
                    case 90:
                        rotMode = 3;
                        break;
                    case 270:
                        rotMode = 1;
                        break;
                    default:
                        rotMode = 0;
                }
            }
            break;
            default: {
                switch (display_orientation) {
                    case 90:
                    {
                        // For example display 90 with the back camera and sensor 90 gives 3; with
                        // the front camera sensor 270 falls to the default and gives 1.
                        if (camera_type == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            switch (sensor_orientation) {
                                case 90:
                                    rotMode = 3;
                                    break;
                                case 270:
                                    rotMode = 1;
                                    break;
                                default:
                                    rotMode = sensor_orientation / 90;
                            }
                        } else {
                            switch (sensor_orientation) {
                                case 0:
                                    rotMode = 2;
                                    break;
                                case 90:
                                    rotMode = 3;
                                    break;
                                case 180:
                                    rotMode = 0;
                                    break;
                                default:
                                    rotMode = 1;
                            }
                        }
                    }
                    break;
                    case 270:
                    {
                        // For example a back camera with sensor 0 gives 2 while sensor 90 gives 90
                        // / 90 = 1.
                        if (camera_type != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            switch (sensor_orientation) {
                                case 0:
                                    rotMode = 2;
                                    break;
                                case 180:
                                    rotMode = 0;
                                    break;
                                default:
                                    rotMode = sensor_orientation / 90;
                            }
                        } else {
                            // Front camera: sensor 90 gives 1 and sensor 270 gives 3.
                            rotMode = sensor_orientation / 90;
                        }
                    }
                    break;
                    default: {
                        // Display orientations other than 90 and 270 give 0.
                        rotMode = 0;
                    }
                }
            }
            break;
        }
        return rotMode;
    }

}
