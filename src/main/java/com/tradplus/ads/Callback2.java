package com.tradplus.ads;

/**
 * A simple callback.
 */
interface Callback2 {

    /**
     * Execute the callback.
     */
    abstract void execute();

}
