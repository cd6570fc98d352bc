package com.alvaza.recorder.api;

import android.content.Context;
import android.view.SurfaceView;

import java.util.List;

/**
 * Camera preview contract; beauty, color and camera setters return this previewer so calls can be
 * chained.
 */
public interface ICameraPreviewer {

    /**
     * 初始化相机
     *
     * @param context
     * @param config
     * @param surfaceView
     */
    abstract void initialize(Context context,
                             PreviewerConfig config,
                             ICameraPreviewerCallback iCameraPreviewerCallback,
                             SurfaceView surfaceView);

    /**
     * 是否启用美肌。
     *
     * @param b The andEffect Enables beauty skin or not.
     * @return A ICameraPreviewer object.
     */
    abstract ICameraPreviewer enableBeautify(boolean b);

    /**
     * 美肌级别
     *
     * @param level The andEffect level of beauty skin.
     * @return A ICameraPreviewer object.
     */
    abstract ICameraPreviewer setBeautifyLevel(int level);

    /**
     * 是否启用美肌。
     *
     * @return the Enables beauty skin or not.
     */
    abstract boolean isBeautifyEnabled();

    /**
     * Preview needs initialize to have been called first with a surface view and a callback.
     */
    abstract void startPreview();

    abstract void stopPreview();

    /**
     * 设置颜色替换效果，参见mnvse.glfx
     *
     * @param colorFilter 颜色替换，nonandEffect表示不使用颜色替换，nonandEffect以外的效果使用脚本glfx配置。
     * @return A ICameraPreviewer object.
     */
    abstract ICameraPreviewer setColorEffect(String colorFilter);

    /**
     * 切换前后摄像头。
     *
     * @return 如果为true返回表示成功开启相关的前后摄像头，否则失败。
     */
    abstract boolean switchCamera();

    /**
     * 获取设置的曝光值。
     *
     * @return 曝光值
     */
    abstract int getExposureCompensation();

    /**
     * 获取最大曝光值
     *
     * @return
     */
    abstract int getMaxExposureCompensation();

    /**
     * 获取最小曝光值
     *
     * @return
     */
    abstract int getMinExposureCompensation();


    /**
     * 设置曝光值。
     *
     * @param value 曝光值
     *              {@link #getMinExposureCompensation()}
     *              {@link #getMaxExposureCompensation()}
     * @return
     */
    abstract boolean setExposureCompensation(int value);


    /**
     * Ends the previewer's lifetime; calling other methods afterwards has no defined behavior in
     * this contract.
     */
    abstract void onDestroy();

    /**
     * 判断当前是否是前置摄像头。
     *
     * @return 返回true表示前置摄像头打开，false表示后置摄像头打开。
     */
    abstract boolean isFacingFront();

    /**
     * 获取开启闪光灯是否成功
     *
     * @return 返回true，表闪光灯开启成功，false表示失败或闪光灯已关闭。
     */
    abstract boolean getFlashMode();

    /**
     * 设定是否开启闪光灯
     *
     * @param enableFlash true表示开启，false表示关闭
     * @return
     */
    abstract boolean setFlashMode(boolean enableFlash);


    /**
     * 该函数用于对焦
     */
    abstract void cameraAutoFocus();


    /**
     * 获AndEffect支持的效果。
     *
     * @return An array of mnvse.glfx.
     */
    abstract List<String> getSupportedColorEffects();

    /**
     * 获取当前颜色滤镜配置。
     *
     * @param colorFilter 当前颜色替换，地址
     *                    {@link #getSupportedColorEffects()  }
     * @param param       颜色滤镜特性    //支持三种特性 "Random","Abstract","Least"
     * @param f           颜色强度    //Random 0.1~1.0 //Abstract 0.1~100.0 //Least 0.1~2.0
     * @return
     */
    abstract ICameraPreviewer setColorEffect(String colorFilter,
                                             String param, double f);

    /**
     * Only one preview callback is held per previewer; setting a new one takes the place of the
     * old one.
     */
    abstract ICameraPreviewer setPreviewCallBack(IRecorderPreivewCallBack iMNVEPreviewCallBack);

    /**
     * The texture callback may return a different texture id, and that id is the one used for
     * recording.
     */
    abstract ICameraPreviewer setTextureCallBack(IRecorderTextureCallBack iRecorderTextureCallBack);

    abstract ICameraPreviewer setCameraZoomHandler(ICameraZoomHandler cameraZoomHandler);

    /**
     * Camera events reported to the caller; each callback receives the previewer so one handler
     * can serve several previewers.
     */
    interface ICameraPreviewerCallback {
        /**
         * 相机开启失败
         *
         * @param result
         * @param info   异常信息
         */
        abstract void onCamera(ICameraPreviewer cameraPreviewer, int result, String info);

        /**
         * 相机初始化完成
         *
         * @param result
         * @param info   信息
         */
        abstract void onPrepared(ICameraPreviewer cameraPreviewer, int result, String info);

        /**
         * Raw frame bytes come with the rotation needed to display them upright, plus the frame
         * width and height.
         */
        abstract void onPreviewFrame(ICameraPreviewer cameraPreviewer, int rotation, byte[] data, int width, int height);
    }

    /**
     * Mutable settings read by initialize; the setters return this so calls can be chained.
     */
    class PreviewerConfig {
        public int outputWidth;
        public int outputHeight;
        public boolean isEnableFront;
        public boolean enableAutoFocus;

        /**
         * Front camera and auto focus stay false unless set, because Java booleans default to
         * false.
         */
        public PreviewerConfig(int outputWidth, int outputHeight) {
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
        }

        public PreviewerConfig setEnableFront(boolean enable) {
            this.isEnableFront = enable;
            return this;
        }

        /**
         * 自动对焦，默认-false
         *
         * @param enable
         * @return
         */
        public PreviewerConfig setEnableAutoFocus(boolean enable) {
            this.enableAutoFocus = enable;
            return this;
        }
    }
}
