package com.pelvovik.demo.recorder.core.activity;

import android.os.Bundle;

/**
 * The bundle holds the capture result extras; it is null on denial or dismissal.
 */
public interface ResultCallback {
    /**
     * 接收结果
     *
     * @param bundle 授权结果，取消或失败时为 null
     */
    void onResult(Bundle bundle);
}
