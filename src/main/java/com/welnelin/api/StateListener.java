/*
 * Receives capture events; CaptureManager invokes onFailed, onPushFailed, onRecordBegin and
 * onGetRecordStatus through its handler, and also hands the listener to ScreenRecorder.
 */
package com.welnelin.api;

import java.util.List;

public interface StateListener {
    /**
     * 获取接收的数据状态
     *
     * @param status 状态
     */
    void onGetRecordStatus(int status);

    void onSuccess(List<String> recordFiles);

    void onFailed(int err, String info);

    String getClipPath();

    /**
     * push到server失败
     */
    void onPushFailed();

    /**
     * 录制开始回调
     */
    void onRecordBegin();
}
