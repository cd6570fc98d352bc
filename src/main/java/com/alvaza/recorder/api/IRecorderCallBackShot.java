package com.alvaza.recorder.api;

/**
 * Adds a screenshot result to the base recorder callbacks.
 */
public interface IRecorderCallBackShot extends IRecorderCallBack {

    /**
     * 截取当前回调信息
     * @param result
     * @param info
     */
     void onScreenShot( int result, String info);
}
