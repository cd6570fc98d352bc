package com.synerel.listener;

/**
 * Receives the billing response code of a feature-support check.
 */
public interface IGPlaySupport {
    void onClient(int code);
}
