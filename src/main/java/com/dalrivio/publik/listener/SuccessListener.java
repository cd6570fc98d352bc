package com.dalrivio.publik.listener;

/**
 * 是否完成回调
 */
public interface SuccessListener {
    /**
     * Takes no arguments; success is signalled only by the call.
     */
    void onSuccess();
}
