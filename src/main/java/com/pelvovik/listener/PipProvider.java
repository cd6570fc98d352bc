/*
 * Gives access to an IPip and hears when its duration changes.
 */
package com.pelvovik.listener;

import com.pelvovik.model.IPip;

public interface PipProvider {

    void onPipChanged(int duration);

    public IPip getPip();
}
