/*
 * Callback that receives progress updates as an integer.
 */
package com.tradplus.ads;

public interface ProgressListener {
    void onProgress(int nProgress);
}
