package com.alvaza.recorder.api;

/**
 * Recorder life cycle events; result and info carry the status code and a description for each
 * stage.
 */
public interface IRecorderCallBack {

    /**
     * 相机开启失败
     * @param result
     * @param desc 异常信息
     */
     void onCamera(int result, String desc);
    /**
     * 录制已开启
     * @param result
     * @param info
     */
     void onRecordBegin( int result, String info);

    /**
     * 录制失败
     * @param result
     * @param info
     */
     void onRecordFailed(int  result, String info);

    /**
     * 录制结束
     * @param result
     * @param info
     */
     void onRecordEnd( int  result, String info);

    /**
     * 相机初始化完成
     * @param result
     * @param info 信息
     */
     void onPrepared( int  result, String info);

    /**
     * 定时获取状态
     * @param state
     * @param info
     */
     void onGetRecordStatus( int state, int info,int what);


    /**
     * 权限不足或相关异常
     */
    void onPermissionFailed(int result, String info);
}
