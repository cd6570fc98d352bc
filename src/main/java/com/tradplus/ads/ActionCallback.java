/*
 * Declares one callback with no arguments, called when an action happens.
 */
package com.tradplus.ads;

/**
 * 动作回调接口
 *
 */

public interface ActionCallback {

    void onAction();
}
