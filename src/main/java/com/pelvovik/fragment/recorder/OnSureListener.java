/*
 * Callback a host implements to close a panel when the user confirms.
 */
package com.pelvovik.fragment.recorder;

public interface OnSureListener {
    /**
     * 确认并退出当前页面时回调
     */
    void onSure();
}
