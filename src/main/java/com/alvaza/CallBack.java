package com.alvaza;

/**
 * AudioRecord获取数据回调接口
 */
public interface CallBack {

    /**
     * 回调当前录制时长
     *
     * @param duration 录制时长
     */
    void onGetRecordStatus(int duration);

    /**
     * 录制开始回调
     */
    void onRecordStart();

    /**
     * 录制结束回调
     */
    void onRecordEnd();

    /**
     * MIC数据回调，可用于波形绘制，单位short
     *
     * @param length data[] 的长度
     */
    void onMICData(short[] data, int length);

    /**
     * APP数据回调，可用于波形绘制，单位short
     *
     * @param length data[] 的长度
     */
    void onAppData(short[] data, int length);

    /**
     * 异常回调
     *
     * @param status  错误码，如 ERROR_AUDIO_RECORD_START
     * @param message 错误描述
     */
    void onFailed(int status, String message);

    /**
     * Status passed to onFailed when the -100 start-failure message is handled. It is the only
     * code AudioRecord reports.
     */
    int ERROR_AUDIO_RECORD_START = -3;

}
