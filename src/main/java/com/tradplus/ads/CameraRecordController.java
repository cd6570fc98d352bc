/*
 * Declares what a camera recording screen must offer: start, pause, stop, reset and undo of
 * recorded clips, recording speed, preview and camera control, flash, countdown, touch forwarding,
 * and duration and state queries. Because it extends MusicSelectListener, every implementation
 * also receives that listener's music selection callbacks.
 */
package com.tradplus.ads;

import android.view.MotionEvent;

import com.dalrivio.camera.fragment.MusicSelectListener;
import com.dalrivio.camera.ui.GlTouchView;

/**
 * 拍摄管理
 */

public interface CameraRecordController extends MusicSelectListener {

    /*** 显示操作说明弹框 */
    void showRecordTip();

    /*** 开始录制*/
    void startRecord();

    /*** 停止录制 */
    void stopRecord();

    void pauseRecord();

    void setRecordSpeed(double speed);

    /*** 重置录制 */
    void resetRecord();

    /*** 撤销最后一段 */
    void undoLastClip();

    /*** 是否正在录制 */
    boolean isRecording();

    /*** 重新加载预览 */
    void refreshPreview();

    int getCurrentDuration();

    int getMaxDuration();

    /*** 隐藏底部 layout */
    void hideControls();

    GlTouchView getTouchView();

    boolean handleTouch(MotionEvent event);

    /*** 切换相机 */
    void switchCamera();

    void onCancel();

    void onComplete();

    void onDelete();

    void setCountdown(int second);

    void setFlashMode(int which);

    void startPreview();

    int getRecordState();
}
